// Stand-in for androidx.activity, which Maven Central does not serve.
package androidx.activity.result;

/**
 * Starts the activity of a registered contract with its input.
 */
public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
