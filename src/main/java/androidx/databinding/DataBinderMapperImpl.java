/*
 * Maps a layout resource id to the binding class for an inflated view of that layout: the main
 * layout and the welcome layout each get their own binding implementation.
 */
package androidx.databinding;

import android.view.View;

import com.nordemex.knsh.knshebook.R;
import com.nordemex.knsh.knshebook.databinding.ActivityMainBindingImpl;
import com.nordemex.knsh.knshebook.databinding.ActivityWelcomeBindingImpl;

/**
 * The app's layout-to-binding map, as the data-binding compiler would generate it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_main) {
            return new ActivityMainBindingImpl(bindingComponent, view);
        }
        if (layoutId == R.layout.activity_welcome) {
            return new ActivityWelcomeBindingImpl(bindingComponent, view);
        }
        // Any other layout id yields null, meaning this mapper has no binding for it.
        return null;
    }
}
