// Stand-in for androidx.databinding's runtime, which Maven Central does not serve.
package androidx.databinding;

import android.view.View;

/**
 * Gives the binding class of a layout id for its inflated root.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
