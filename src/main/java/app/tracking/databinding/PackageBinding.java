/*
 * Abstract binding for the view_package_item layout, holding the Package shown by one card; static
 * inflate helpers pass that layout id to inflateInternal, and PackageCardBinding in this package
 * reads packageItem when it rebinds.
 */
package app.tracking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.Package;

public abstract class PackageBinding extends ViewDataBinding {
    /**
     * Written by the subclass's setPackage, which also marks the binding dirty so the next
     * executeBindings reads it.
     */
    public Package packageItem;

    public PackageBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public static PackageBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        DataBindingUtil.getDefaultComponent();
        return inflate(layoutInflater, viewGroup, attachToParent, null);
    }

    public static PackageBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent, Object bindingComponent) {
        return inflateInternal(layoutInflater, R.layout.view_package_item, viewGroup, attachToParent, bindingComponent);
    }
}
