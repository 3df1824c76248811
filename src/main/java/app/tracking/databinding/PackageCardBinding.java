/*
 * Binds one Package to a card of ten mapped views. setPackage stores the item, sets dirty bit 1
 * and requests a rebind, while the constructor's invalidateAll sets bit 2; executeBindings takes
 * and clears mDirtyFlags under the lock and, when either bit is present, derives every display
 * value from the package and its last tracking, then writes all the views in one pass.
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
import br.com.melvovo.android.R;
import br.com.melvovo.android.model.Package;
import br.com.melvovo.android.model.Tracking;

import java.util.Date;
import java.util.List;

import dates.DateFormatter;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

public class PackageCardBinding extends PackageBinding {
    /**
     * Bit 1 means the package changed and bit 2 means invalidateAll ran; the initial -1 makes
     * hasPendingBindings true until the first pass.
     */
    public long mDirtyFlags = -1L;
    public final LinearLayout mboundView0;
    public final ImageView mboundView1;
    public final ImageView mboundView2;
    public final TextView mboundView3;
    public final TextView mboundView4;
    public final TextView mboundView5;
    public final TextView mboundView6;
    public final TextView mboundView7;
    public final LinearLayout mboundView8;
    public final TextView mboundView9;
    public static final SparseIntArray sViewsWithIds = null;

    public PackageCardBinding(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 10, null, sViewsWithIds));
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Read-and-clear happens under the lock, so a setPackage arriving after the snapshot sets
        // bit 1 again and leaves a pending rebind rather than being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Package packageValue = this.packageItem;
        // Only bits 1 and 2 decide whether anything is recomputed; right after construction the
        // snapshot is 2 and 2 & 3 = 2, and after setPackage on a bound card it is 1 and 1 & 3 = 1.
        long dirtyMask = dirtyFlags & 3;
        String daysFormatted;
        String nameOrCode;
        int lastTrackingIcon;
        List<String> tags;
        int updatesVisibility;
        String dateText;
        float bottomMargin;
        int backgroundColor;
        int tagsVisibility;
        int timestampVisibility;
        boolean situationMissing;
        String situation;
        String timeText;
        if (dirtyMask != 0) {
            Tracking lastTracking;
            boolean hasUpdates;
            // A null package yields null texts, icon 0, no tags and hasUpdates false, so the card
            // shows the plain background with the update marker and tags row hidden.
            if (packageValue != null) {
                lastTracking = packageValue.getLastTracking();
                daysFormatted = packageValue.getDaysFormatted();
                hasUpdates = packageValue.isHasUpdates();
                nameOrCode = packageValue.getNameOrCode();
                lastTrackingIcon = packageValue.getLastTrackingIcon();
                tags = packageValue.getTags();
            } else {
                tags = null;
                lastTracking = null;
                daysFormatted = null;
                hasUpdates = false;
                nameOrCode = null;
                lastTrackingIcon = 0;
            }
            if (dirtyMask != 0) {
                dirtyFlags |= hasUpdates ? 160 : 80;
            }
            Date timestamp;
            // Situation and timestamp come only from the last tracking; without one both stay
            // null, which hides the date and time and selects the fallback situation text.
            if (lastTracking != null) {
                timestamp = lastTracking.getTimestamp();
                situation = lastTracking.getSituation();
            } else {
                situation = null;
                timestamp = null;
            }
            // The colour is resolved against mboundView0; a card with updates gets the updated
            // background, any other card the normal one.
            backgroundColor = getColorFromResource(this.mboundView0, hasUpdates ? R.color.package_card_background_updated : R.color.package_card_background);
            // INVISIBLE keeps the marker's space when there are no updates.
            updatesVisibility = hasUpdates ? View.VISIBLE : View.INVISIBLE;
            int size = tags != null ? tags.size() : 0;
            boolean timestampMissing = timestamp == null;
            timeText = DateFormatter.formatTime(timestamp);
            dateText = DateFormatter.formatDate(timestamp);
            situationMissing = situation == null;
            boolean hasTags = size > 0;
            if ((dirtyFlags & 3) != 0) {
                dirtyFlags |= timestampMissing ? 512 : 256;
            }
            if ((dirtyFlags & 3) != 0) {
                dirtyFlags |= situationMissing ? 2048 : 1024;
            }
            if ((dirtyFlags & 3) != 0) {
                dirtyFlags |= hasTags ? 8200 : 4100;
            }
            // GONE: the date and time views take no space when the last tracking has
            // no timestamp.
            timestampVisibility = timestampMissing ? View.GONE : View.VISIBLE;
            // getDimension yields a pixel value; a card with at least one tag uses the
            // tags-specific bottom margin for the situation line, and any other card, including
            // one with a null tag list, the plain one.
            bottomMargin = hasTags ? this.mboundView7.getResources().getDimension(R.dimen.package_title_margin_bottom_tags) : this.mboundView7.getResources().getDimension(R.dimen.package_title_margin_bottom);
            tagsVisibility = hasTags ? View.VISIBLE : View.INVISIBLE;
        } else {
            // Defaults for a pass with neither bit set; none of them reach a view because the
            // write block below is skipped as well.
            bottomMargin = 0.0f;
            tags = null;
            timestampVisibility = 0;
            timeText = null;
            daysFormatted = null;
            tagsVisibility = 0;
            situationMissing = false;
            dateText = null;
            updatesVisibility = 0;
            nameOrCode = null;
            lastTrackingIcon = 0;
            backgroundColor = 0;
            situation = null;
        }
        long bindMask = dirtyFlags & 3;
        // With a pass due, a missing situation shows the fixed fallback text and a present one
        // shows as is; with no pass due the value is null and unused.
        String situationText = bindMask != 0 ? situationMissing ? "Sem Informa\u00e7\u00f5es" : situation : null;
        if (bindMask != 0) {
            ViewBindingAdapter.setBackground(this.mboundView0, Converters.convertColorToDrawable(backgroundColor));
            this.mboundView1.setVisibility(updatesVisibility);
            // Icon, margin and tag rendering go through static helpers on Package, so their
            // handling of 0, null or empty input is decided there.
            Package.setImageViewResource(this.mboundView2, lastTrackingIcon);
            TextViewBindingAdapter.setText(this.mboundView3, dateText);
            this.mboundView3.setVisibility(timestampVisibility);
            TextViewBindingAdapter.setText(this.mboundView4, timeText);
            this.mboundView4.setVisibility(timestampVisibility);
            TextViewBindingAdapter.setText(this.mboundView5, daysFormatted);
            TextViewBindingAdapter.setText(this.mboundView6, nameOrCode);
            Package.setBottomMargin(this.mboundView7, bottomMargin);
            TextViewBindingAdapter.setText(this.mboundView7, situationText);
            this.mboundView8.setVisibility(tagsVisibility);
            Package.populateTags(this.mboundView9, tags);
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
     * Array index decides each field: 0 root card, 1 update marker, 2 last-tracking icon, 3 and 4
     * date and time, 5 days text, 6 name or code, 7 situation line, 8 tags row, 9 tags text; each
     * tag is cleared once the view is captured.
     */
    public PackageCardBinding(DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, 0);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (LinearLayout) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (TextView) bindings[9];
        this.mboundView9.setTag(null);
        // setRootTag records this binding on the root view, and invalidateAll then schedules the
        // first full pass with bit 2.
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids other than BR._package are refused with false; a value of the wrong type for this id
        // throws ClassCastException at the cast below.
        if (BR._package != variableId) {
            return false;
        }
        setPackage((Package) variable);
        return true;
    }

    public void setPackage(Package item) {
        // The field is written before the dirty bit is set under the lock, so the pass that sees
        // bit 1 also sees the new package.
        this.packageItem = item;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR._package);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
