// Stand-in for androidx.databinding's runtime, which Maven Central does not serve.
package androidx.databinding;

/**
 * The component that binding adapters would come from; the app's layouts use none.
 */
public interface DataBindingComponent {
}
