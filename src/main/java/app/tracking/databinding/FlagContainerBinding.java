/*
 * Abstract binding for the view_tracking_item_placeholder layout that exposes its LinearLayout
 * container and a Boolean flag variable; the inflate overloads hand that layout id to
 * inflateInternal, and FlagContainerOnlyBinding in this package supplies the concrete constructor
 * that fills container.
 */
package app.tracking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.melvovo.android.R;

public abstract class FlagContainerBinding extends ViewDataBinding {
    /**
     * Set once by the constructor from the view the subclass mapped; being final, it is never
     * reassigned after construction.
     */
    public final LinearLayout container;
    public Boolean flag;

    public FlagContainerBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout container) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
    }

    public static FlagContainerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        DataBindingUtil.getDefaultComponent();
        return inflate(layoutInflater, viewGroup, attachToParent, null);
    }

    public static FlagContainerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent, Object bindingComponent) {
        return inflateInternal(layoutInflater, R.layout.view_tracking_item_placeholder, viewGroup, attachToParent, bindingComponent);
    }
}
