/*
 * Gives typed access to the views of the activity_main layout: a close-button image, a login
 * header frame and a WebView. Each inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.activity_main, either under a parent or with no parent. The bind overloads wrap a view
 * that is already inflated. Overloads without a component pass
 * DataBindingUtil.getDefaultComponent(). ActivityMainBindingImpl is the concrete subclass that
 * maps the views and hands them to this constructor.
 */
package com.nordemex.knsh.knshebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.nordemex.knsh.knshebook.R;

public abstract class ActivityMainBinding extends ViewDataBinding {
    @NonNull
    public final ImageView closeBtn;
    @NonNull
    public final FrameLayout knshLoginHeader;
    @NonNull
    public final WebView webView;

    /**
     * _localFieldCount is the number of observed fields; the subclass passes 0. The three view
     * references are final and set once here, so they stay fixed for the life of the binding.
     */
    protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView closeBtn
            , FrameLayout knshLoginHeader, WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeBtn = closeBtn;
        this.knshLoginHeader = knshLoginHeader;
        this.webView = webView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the default component so that callers need not supply one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    //parent view
    @Deprecated
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // root may be null; attachToRoot tells the inflater whether the new layout is added to
        // root.
        return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
    }

    //No parent view
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller must place the returned
        // root view in a hierarchy itself.
        return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
        // The base bind call returns a generic ViewDataBinding, which is cast here to this
        // layout's type.
        return (ActivityMainBinding) bind(component, view, R.layout.activity_main);
    }

}
