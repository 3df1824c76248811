/*
 * Concrete binding for the container-only placeholder: it maps one view, the root container,
 * stores the flag variable without binding it to any view, and tracks only whether a rebind is
 * pending through mDirtyFlags, which invalidateAll sets to 2 and executeBindings clears.
 */
package app.tracking.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import br.com.melvovo.android.BR;

public class FlagContainerOnlyBinding extends FlagContainerBinding {
    /**
     * Starts at -1, all bits set, so hasPendingBindings reports true even before the constructor's
     * invalidateAll and until the first executeBindings.
     */
    public long mDirtyFlags = -1L;
    public static final SparseIntArray sViewsWithIds = null;

    public FlagContainerOnlyBinding(DataBindingComponent component, View view) {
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

    /**
     * bindings[0] is the container found by mapBindings; its tag is cleared after lookup, the
     * binding is recorded on the root view, and invalidateAll schedules the first pass.
     */
    public FlagContainerOnlyBinding(DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, 0, (LinearLayout) bindings[0]);
        this.container.setTag(null);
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

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
