/*
 * Concrete binding for activity_main. A static table gives each view id a slot in the bindings
 * array. mapBindings fills that array from the root, and the private constructor passes slots 1 to
 * 3 to the parent class as the WebView, the header and the close button. A single dirty bit tracks
 * whether a rebind is pending. The layout has no variables or observed fields, so executeBindings
 * only clears that bit.
 */
package com.nordemex.knsh.knshebook.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.nordemex.knsh.knshebook.R;

public class ActivityMainBindingImpl extends ActivityMainBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps view ids to array slots, and mapBindings uses it to place each found view. Slot 0
        // is left for the root ConstraintLayout, which is why the lookup below asks for 4 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.webView, 1);
        sViewsWithIds.put(R.id.knsh_login_header, 2);
        sViewsWithIds.put(R.id.close_btn, 3);
    }

    // views
    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * Starts at -1 so every bit reads as dirty before the constructor runs invalidateAll. From
     * then on only bit 0x1 is used.
     */
    private long mDirtyFlags = -1L;

    public ActivityMainBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for 4 slots: the root at 0, plus the three ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The indexes must match sViewsWithIds: 3 is close_btn, 2 is knsh_login_header and 1 is
        // webView. If the table and these casts drift apart, a wrong view is cast and a
        // ClassCastException follows.
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[3]
                , (android.widget.FrameLayout) bindings[2]
                , (android.webkit.WebView) bindings[1]
        );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag, which mapBindings has already read.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Locks on this, like hasPendingBindings and executeBindings, so the flag is read and
            // written under one monitor.
            mDirtyFlags = 0x1L;
        }
        // requestRebind is called outside the lock.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value counts as pending, including the starting -1.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // There are no variables to assign, yet this reports success for any id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so no change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With nothing to bind, running the bindings only clears the dirty flag, after which
            // hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }

}
