/*
 * Abstract binding for the view_tracking_item layout that exposes the container, location and
 * situation views and holds the Tracking being shown; the inflate overloads pass that layout id to
 * inflateInternal, and TrackingEventBinding in this package supplies the mapped views and the
 * binding logic.
 */
package app.tracking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.Tracking;

public abstract class TrackingBinding extends ViewDataBinding {
    public final LinearLayout container;
    public final TextView location;
    public final TextView situation;
    public Tracking tracking;

    /**
     * The three views arrive already mapped from the subclass, which chooses which array index
     * becomes location and which becomes situation.
     */
    public TrackingBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout container, TextView location, TextView situation) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
        this.location = location;
        this.situation = situation;
    }

    public static TrackingBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        DataBindingUtil.getDefaultComponent();
        return inflate(layoutInflater, viewGroup, attachToParent, null);
    }

    public static TrackingBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent, Object bindingComponent) {
        return inflateInternal(layoutInflater, R.layout.view_tracking_item, viewGroup, attachToParent, bindingComponent);
    }
}
