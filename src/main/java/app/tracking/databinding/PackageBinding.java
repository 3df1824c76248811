package app.tracking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.Package;

/**
 * Base for the package card layout: holds the Package that subclasses read in executeBindings and
 * exposes inflation of that layout.
 */
public abstract class PackageBinding extends ViewDataBinding {
    public Package packageItem;

    public PackageBinding(Object obj, View view, int i) {
        super(obj, view, i);
    }

    /**
     * Convenience overload that passes no binding component.
     */
    public static PackageBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        DataBindingUtil.getDefaultComponent();
        return inflate(layoutInflater, viewGroup, z, null);
    }

    /**
     * The int is the layout resource this binding class was generated for.
     */
    public static PackageBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z, Object obj) {
        return inflateInternal(layoutInflater, R.layout.view_package_item, viewGroup, z, obj);
    }
}
