/*
 * Binding for the activity_welcome layout. It exposes no view fields, so callers only get the root
 * view. The inflate overloads end in ViewDataBinding.inflateInternal with
 * R.layout.activity_welcome, either under a parent or with no parent. The bind overloads wrap a
 * view that is already inflated, and overloads without a component use
 * DataBindingUtil.getDefaultComponent().
 */
package com.nordemex.knsh.knshebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.nordemex.knsh.knshebook.R;

public abstract class ActivityWelcomeBinding extends ViewDataBinding {
    /**
     * Takes no view arguments because the layout has no views with ids; the concrete subclass
     * passes 0 observed fields.
     */
    protected ActivityWelcomeBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    //parent view
    @Deprecated
    @NonNull
    public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // root may be null; attachToRoot tells the inflater whether the new layout is added to
        // root.
        return ViewDataBinding.<ActivityWelcomeBinding>inflateInternal(inflater, R.layout.activity_welcome, root, attachToRoot, component);
    }

    //No parent view
    @NonNull
    public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so the returned root must be added to a
        // hierarchy by the caller.
        return ViewDataBinding.<ActivityWelcomeBinding>inflateInternal(inflater, R.layout.activity_welcome, null, false, component);
    }

    @NonNull
    public static ActivityWelcomeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityWelcomeBinding bind(@NonNull View view, @Nullable Object component) {
        // The base bind call returns a generic ViewDataBinding, which is cast here to the welcome
        // type.
        return (ActivityWelcomeBinding) bind(component, view, R.layout.activity_welcome);
    }

}
