/*
 * Concrete binding for the package placeholder layout: the single mapped view is the root
 * LinearLayout, kept as mboundView0, and the flag variable is stored but never read by
 * executeBindings, which only clears the pending state that invalidateAll sets.
 */
package app.tracking.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import br.com.melvovo.android.BR;

public class FlagLayoutBinding extends FlagBinding {
    public long mDirtyFlags = -1L;
    public final LinearLayout mboundView0;
    public static final SparseIntArray sViewsWithIds = null;

    public FlagLayoutBinding(DataBindingComponent component, View view) {
        // mapBindings walks the root and returns an array sized for one view; sViewsWithIds is
        // null, so no extra id-only views are collected.
        this(component, view, ViewDataBinding.mapBindings(component, view, 1, null, sViewsWithIds));
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    public FlagLayoutBinding(DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, 0);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.flag != variableId) {
            return false;
        }
        setFlag((Boolean) variable);
        return true;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }

    /**
     * Zero local fields were registered in the constructor's super call, so there is no observed
     * field to react to and the result is always false.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
