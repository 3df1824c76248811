/*
 * Abstract binding for the view_package_item_placeholder layout: it carries one Boolean variable,
 * flag, and its static inflate helpers pass that layout id to the library's inflateInternal, while
 * FlagLayoutBinding in this package extends it with the concrete binding logic.
 */
package app.tracking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.melvovo.android.R;

public abstract class FlagBinding extends ViewDataBinding {
    public Boolean flag;

    public FlagBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public static FlagBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        DataBindingUtil.getDefaultComponent();
        return inflate(layoutInflater, viewGroup, attachToParent, null);
    }

    /**
     * The layout id given here decides which XML is inflated; attachToParent follows
     * LayoutInflater semantics, and the binding component is handed on unchanged.
     */
    public static FlagBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent, Object bindingComponent) {
        return inflateInternal(layoutInflater, R.layout.view_package_item_placeholder, viewGroup, attachToParent, bindingComponent);
    }
}
