/*
 * Binds one Tracking event to the date, time, status icon, location and situation views inside a
 * root container. setTracking stores the event, sets dirty bit 1 and requests a rebind, while
 * invalidateAll sets bit 2; executeBindings takes and clears the flags under the lock and, when
 * either bit is present, reads the event and writes the five content views.
 */
package app.tracking.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import br.com.melvovo.android.BR;
import br.com.melvovo.android.model.Package;
import br.com.melvovo.android.model.Tracking;

import java.util.Date;

import dates.DateFormatter;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class TrackingEventBinding extends TrackingBinding {
    /**
     * Bit 1 marks a new tracking and bit 2 an invalidateAll; the initial -1 keeps
     * hasPendingBindings true until the first pass.
     */
    public long mDirtyFlags = -1L;
    public final TextView mboundView1;
    public final TextView mboundView2;
    public final ImageView mboundView3;
    public static final SparseIntArray sViewsWithIds = null;

    public TrackingEventBinding(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 6, null, sViewsWithIds));
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Tracking tracking = this.tracking;
        // Visibility defaults to VISIBLE and switches only when the event has no timestamp.
        int timestampVisibility = View.VISIBLE;
        Date date = null;
        String dateText = null;
        long dirtyMask = dirtyFlags & 3;
        String locationText;
        String situationText;
        int statusIcon;
        String timeText;
        if (dirtyMask != 0) {
            // A null tracking leaves the date null as initialised above, so it takes the same path
            // as an event without a timestamp: date and time hidden, texts null, icon 0.
            if (tracking != null) {
                date = tracking.getTimestamp();
                locationText = tracking.getLocation();
                situationText = tracking.getSituation();
                statusIcon = tracking.getStatusIcon();
            } else {
                locationText = null;
                situationText = null;
                statusIcon = 0;
            }
            timeText = DateFormatter.formatTime(date);
            boolean dateMissing = date == null;
            dateText = DateFormatter.formatDate(date);
            if (dirtyMask != 0) {
                if (dateMissing) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }
            // GONE: a missing timestamp removes the date and time views from the
            // layout.
            if (dateMissing) {
                timestampVisibility = View.GONE;
            }
        } else {
            locationText = null;
            situationText = null;
            timeText = null;
            statusIcon = 0;
        }
        // Writes happen only for a snapshot with bit 1 or 2; for example setTracking on a bound
        // row gives 1 & 3 = 1 and rewrites all five views.
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, dateText);
            this.mboundView1.setVisibility(timestampVisibility);
            TextViewBindingAdapter.setText(this.mboundView2, timeText);
            this.mboundView2.setVisibility(timestampVisibility);
            Package.setImageViewResource(this.mboundView3, statusIcon);
            TextViewBindingAdapter.setText(this.location, locationText);
            TextViewBindingAdapter.setText(this.situation, situationText);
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

    public TrackingEventBinding(DataBindingComponent component, View view, Object[] bindings) {
        // Index order matters: bindings[5] is the location view and bindings[4] the situation
        // view, so swapping them would show each text in the other's place.
        super(component, view, 0, (LinearLayout) bindings[0], (TextView) bindings[5], (TextView) bindings[4]);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (ImageView) bindings[3];
        this.mboundView3.setTag(null);
        // Tags of the mapped views are cleared after capture, then setRootTag records the binding
        // on the root and invalidateAll queues the first pass.
        this.container.setTag(null);
        this.location.setTag(null);
        this.situation.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.tracking != variableId) {
            return false;
        }
        setTracking((Tracking) variable);
        return true;
    }

    /**
     * The field is set before the dirty bit under the lock, so the pass that sees bit 1 reads this
     * tracking; observers of the binding are notified before the rebind is requested.
     */
    public void setTracking(Tracking tracking) {
        this.tracking = tracking;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.tracking);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
