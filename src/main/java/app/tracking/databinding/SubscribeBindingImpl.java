/*
 * Binds the subscribe screen to a SubscribeActivity.SubscribePresenter. The only binding is the
 * back button's click, which is forwarded to presenter.onBackClick. The presenter is watched as
 * local field 0 and marks dirty bit 0x1, while invalidateAll sets 0x2. executeBindings consumes
 * both bits, but only 0x2 leads to a view update, attaching the click listener. The remaining
 * views are located by id and passed to the base class unchanged.
 */
package app.tracking.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import br.com.melvovo.android.BR;
import br.com.melvovo.android.R;
import br.com.melvovo.android.ui.activity.SubscribeActivity;

public class SubscribeBindingImpl extends SubscribeBaseBinding implements callback.ClickListener.ClickHandler {

    /**
     * Slots 2 to 19 are the id-only views stored by the base class. Slots 0 and 1 are the root
     * scroll view and the back button.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.text_price_lifetime, 2);
        sViewsWithIds.put(R.id.text_price_other, 3);
        sViewsWithIds.put(R.id.text_features, 4);
        sViewsWithIds.put(R.id.plan_flipper, 5);
        sViewsWithIds.put(R.id.container_plans, 6);
        sViewsWithIds.put(R.id.text_price_monthly, 7);
        sViewsWithIds.put(R.id.text_footer, 8);
        sViewsWithIds.put(R.id.text_price_yearly, 9);
        sViewsWithIds.put(R.id.image_logo, 10);
        sViewsWithIds.put(R.id.container_payment, 11);
        sViewsWithIds.put(R.id.text_discount, 12);
        sViewsWithIds.put(R.id.text_subtitle, 13);
        sViewsWithIds.put(R.id.text_terms, 14);
        sViewsWithIds.put(R.id.image_banner, 15);
        sViewsWithIds.put(R.id.button_subscribe, 16);
        sViewsWithIds.put(R.id.container_trial, 17);
        sViewsWithIds.put(R.id.progress_bar, 18);
        sViewsWithIds.put(R.id.text_title, 19);
    }

    public long mDirtyFlags = -1L;
    public final ScrollView scrollView;
    public final ImageButton buttonBack;
    public final View.OnClickListener backClickListener;

    /**
     * Local field 0 is the presenter itself. A true result makes the base class schedule a rebind.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePresenter((SubscribeActivity.SubscribePresenter) object, fieldId);
        }
        return false;
    }
    /**
     * Only whole-object changes (BR._all) mark 0x1. Notifications for named properties return
     * false and cause no rebind.
     */
    public final boolean onChangePresenter(SubscribeActivity.SubscribePresenter presenter, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setPresenter(SubscribeActivity.SubscribePresenter presenter) {
        // Registers before storing the field, so notifications from the new presenter reach
        // onChangePresenter.
        updateRegistration(0, presenter);
        this.mPresenter = presenter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    /**
     * Returns false for any id other than BR.presenter.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {

        boolean variableSet = true;
        if (BR.presenter == variableId) {
            setPresenter((SubscribeActivity.SubscribePresenter) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Bit 0x2 is the one executeBindings acts on, so this is what gets the back listener attached.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }


    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // The listener is attached only on a full rebind. A presenter change needs no rebind here
        // because onClick reads mPresenter when the click happens.
        if ((dirtyFlags & 0x2L) != 0) {
            this.buttonBack.setOnClickListener(this.backClickListener);
        }
    }

    /**
     * The back button's listener is the only one, so sourceId is ignored. Without a presenter the
     * click does nothing.
     */
    @Override
    public final void onClick(int sourceId, View view) {
        SubscribeActivity.SubscribePresenter presenter = mPresenter;
        if (presenter != null) {
            presenter.onBackClick();
        }
    }
    /**
     * Maps 20 slots from the inflated root.
     */
    public SubscribeBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, null, sViewsWithIds));
    }
    /**
     * Passes one local field and the eighteen id-only views to the base class, in the order its
     * constructor declares them.
     */
    public SubscribeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (ProgressBar) bindings[18]
            , (ImageView) bindings[10]
            , (ImageView) bindings[15]
            , (RelativeLayout) bindings[6]
            , (RelativeLayout) bindings[11]
            , (TextView) bindings[19]
            , (ViewFlipper) bindings[5]
            , (TextView) bindings[7]
            , (TextView) bindings[9]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (RelativeLayout) bindings[17]
            , (TextView) bindings[8]
            , (TextView) bindings[13]
            , (Button) bindings[16]
            , (TextView) bindings[12]
            , (TextView) bindings[14]
            );
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.buttonBack = (ImageButton) bindings[1];
        this.buttonBack.setTag(null);
        // Attaches this binding to the root view.
        setRootTag(root);
        // listeners
        this.backClickListener = new callback.ClickListener(this, 1);
        // The full invalidation makes the first pass attach the back listener.
        invalidateAll();
    }

    /**
     * Pending while any dirty bit is set, including the initial all-ones value.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
