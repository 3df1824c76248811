/*
 * Binds the preferences screen to a User and a PreferencesActivity.PreferencesPresenter. It shows
 * a greeting built from the user's name, shows or hides rows and dividers from the presenter's
 * sync flag and status, mirrors the presenter's cloud flag on the switch, and forwards row clicks
 * and switch changes to the presenter. Setters and observable callbacks only set bits in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * lock and updates just the views whose inputs changed. The presenter and its two
 * ObservableBoolean values are watched as local fields 2, 0 and 1, so their changes come back
 * through onFieldChange.
 */
package app.tracking.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import br.com.melvovo.android.BR;
import br.com.melvovo.android.R;
import br.com.melvovo.android.model.User;
import br.com.melvovo.android.ui.activity.PreferencesActivity;

/**
 * One instance is the target of every listener built in the constructor. Each listener carries a
 * fixed source id, which onClick uses to pick the presenter method to call.
 */
public class PreferencesBindingImpl extends PreferencesBinding implements callback.ClickListener.ClickHandler, callback.CheckedChangeListener.CheckedChangeHandler {

    /**
     * Maps a layout id to its slot in the bindings array for a view that has an id but no binding
     * expression. Here layout_header lands in slot 14, which the constructor passes to the base
     * class.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.layout_header, 14);
    }

    public final LinearLayout layoutRoot;
    public final LinearLayout rowOne;
    public final LinearLayout rowTwo;
    public final View dividerTwo;
    public final LinearLayout rowThree;
    public final LinearLayout rowFour;
    public final TextView greetingText;
    public final View dividerOne;
    public final LinearLayout rowFive;
    public final View dividerThree;
    public final LinearLayout containerSwitch;
    public final TextView statusText;
    public final SwitchCompat cloudSwitch;
    public final View dividerFour;
    /**
     * The five click listeners are created once in the constructor with fixed source ids: rowOne
     * 1, rowFive 2, rowTwo 4, rowThree 5 and rowFour 6. They are attached to the rows only during
     * a full rebind.
     */
    public final View.OnClickListener rowFourClickListener;
    public final View.OnClickListener rowTwoClickListener;
    public final View.OnClickListener rowFiveClickListener;
    public final View.OnClickListener rowOneClickListener;
    public final View.OnClickListener rowThreeClickListener;
    /**
     * Uses source id 3. onCheckedChanged ignores the id because this is the only checked-change
     * listener.
     */
    public final CompoundButton.OnCheckedChangeListener cloudSwitchCheckListener;
    // dirty bits: 0x1 cloudEnabled, 0x2 syncEnabled, 0x4 presenter, 0x8 user, 0x10 everything
    public long mDirtyFlags = -1L;

    /**
     * Routes a change from a watched object to its handler by the local field id it was registered
     * under. A true result tells the base class that the change matters and a rebind should
     * follow; an unknown id is ignored.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCloudEnabled((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeSyncEnabled((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangePresenter((PreferencesActivity.PreferencesPresenter) object, fieldId);
        }
        return false;
    }
    /**
     * A whole-object change marks only the presenter bit, and every presenter-dependent mask
     * includes that bit. Named changes mark just the bit of that value: a BR.syncEnabled
     * notification sets 0x2, which re-reads the sync flag and row visibility but leaves the switch
     * and status text alone.
     */
    public final boolean onChangePresenter(PreferencesActivity.PreferencesPresenter presenter, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    this.mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.cloudEnabled) {
            synchronized(this) {
                    this.mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.syncEnabled) {
            synchronized(this) {
                    this.mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Handles local field 0, the ObservableBoolean last obtained from presenter.getCloudEnabled().
     * A whole-value change marks 0x1; any other field id is ignored.
     */
    public final boolean onChangeCloudEnabled(ObservableBoolean cloudEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    this.mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Works like the cloud handler but for local field 1, marking 0x2 so that only the
     * sync-dependent views are refreshed.
     */
    public final boolean onChangeSyncEnabled(ObservableBoolean syncEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    this.mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * The user is stored without updateRegistration, so changes inside the User object are not
     * observed. Only calling this setter again marks 0x8 and refreshes the greeting.
     */
    @Override
    public void setUser(User user) {
        this.user = user;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.user);
        super.requestRebind();
    }
    @Override
    public void setPresenter(PreferencesActivity.PreferencesPresenter presenter) {
        // Registering the presenter as local field 2 makes its property notifications reach
        // onChangePresenter. Passing a new presenter replaces the object watched under that id.
        updateRegistration(2, presenter);
        this.presenter = presenter;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    /**
     * Generic entry point keyed by BR ids. It returns false for any variable this layout does not
     * declare, so the caller can tell the value was not applied; a value of the wrong type fails
     * the cast.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {

        switch (variableId) {
            case BR.user :
                setUser((User) variable);
                break;
            case BR.presenter :
                setPresenter((PreferencesActivity.PreferencesPresenter) variable);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Overwrites the flags instead of ORing them. Bit 0x10 is part of every mask tested in
     * executeBindings, so it alone forces every value to be re-read and every view to be set.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }


    @Override
    public void executeBindings() {
        // Copies and clears the flags under the lock, so changes arriving while the views update
        // set fresh bits and lead to another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        User user = this.user;
        PreferencesActivity.PreferencesPresenter presenter = this.presenter;
        // The switch's enabled state comes from a static User call made only on a full rebind. It
        // is therefore read after invalidateAll and not when the user or presenter changes.
        boolean hasModelCloudConfig = (dirtyFlags & 0x10L) != 0 ? User.hasCloudConfig() : false;
        // Rebuilt when the user bit 0x8 or a full rebind is set. With a null user, Java string
        // concatenation appends the word null after the comma.
        String textGreeting = (dirtyFlags & 0x18L) != 0 ? "Olá, " + (user != null ? user.getUsername() : null) : null;
        boolean cloudEnabledGet = false;
        // visible when sync is enabled
        int syncVisibility = 0;
        // visible when sync is disabled
        int noSyncVisibility = 0;
        // visible when the status is ongoing
        int ongoingVisibility = 0;
        // visible when the status is not ongoing
        int notOngoingVisibility = 0;
        String presenterStatusInfo = null;
        // Mask 0x17 covers the cloud, sync, presenter and full-rebind bits, and each read inside
        // is narrowed further. For example, dirty 0x2 from a syncEnabled change passes 0x16 but
        // neither 0x15 nor 0x14, so only the sync flag is re-read.
        if ((dirtyFlags & 0x17L) != 0) {
                if ((dirtyFlags & 0x15L) != 0) {
                        ObservableBoolean cloudEnabled = presenter != null ? presenter.getCloudEnabled() : null;
                        // Re-registers local field 0 on whatever ObservableBoolean the current
                        // presenter returns, so a later set() on it comes back through
                        // onChangeCloudEnabled. A null presenter or value leaves cloudEnabledGet
                        // false and the switch unchecked.
                        updateRegistration(0, cloudEnabled);

                        if (cloudEnabled != null) {
                            cloudEnabledGet = cloudEnabled.get();
                        }
                }
                if ((dirtyFlags & 0x16L) != 0) {
                        ObservableBoolean syncEnabled = presenter != null ? presenter.getSyncEnabled() : null;
                        // Same registration for local field 1. A null presenter or value counts as
                        // sync disabled, which hides rowTwo and dividerFour and shows dividerTwo
                        // and rowThree.
                        updateRegistration(1, syncEnabled);

                        boolean syncEnabledGet = false;
                        if (syncEnabled != null) {
                            syncEnabledGet = syncEnabled.get();
                        }

                        if (syncEnabledGet) {
                                dirtyFlags |= 0x440L;
                        }
                        else {
                                dirtyFlags |= 0x220L;
                        }

                        syncVisibility = syncEnabledGet ? View.VISIBLE : View.GONE;
                        noSyncVisibility = syncEnabledGet ? View.GONE : View.VISIBLE;
                }
                if ((dirtyFlags & 0x14L) != 0) {
                    boolean statusOngoing = false;
                    // The status text and ongoing flag come from plain getters, not observables,
                    // so they refresh only when the presenter bit or a full rebind is set. With no
                    // presenter, the status text is cleared, dividerOne and rowFive are hidden,
                    // and dividerThree and containerSwitch are shown.
                    if (presenter != null) {
                        presenterStatusInfo = presenter.getStatusInfo();
                        statusOngoing = presenter.isStatusOngoing();
                    }
                    if (statusOngoing) {
                            dirtyFlags |= 0x1100L;
                    }
                    else {
                            dirtyFlags |= 0x880L;
                    }

                    notOngoingVisibility = statusOngoing ? View.GONE : View.VISIBLE;
                    ongoingVisibility = statusOngoing ? View.VISIBLE : View.GONE;
                }
        }

        // The checked-change listener is attached with a null inverse listener, so toggling the
        // switch does not write back into cloudEnabled. The presenter learns of the change only
        // through onCheckedChanged.
        if ((dirtyFlags & 0x10L) != 0) {
            this.rowOne.setOnClickListener(this.rowOneClickListener);
            this.rowTwo.setOnClickListener(this.rowTwoClickListener);
            this.rowThree.setOnClickListener(this.rowThreeClickListener);
            this.rowFour.setOnClickListener(this.rowFourClickListener);
            this.rowFive.setOnClickListener(this.rowFiveClickListener);
            this.cloudSwitch.setEnabled(hasModelCloudConfig);
            CompoundButtonBindingAdapter.setListeners(this.cloudSwitch, this.cloudSwitchCheckListener, null);
        }
        if ((dirtyFlags & 0x16L) != 0) {
            this.rowTwo.setVisibility(syncVisibility);
            this.dividerTwo.setVisibility(noSyncVisibility);
            this.rowThree.setVisibility(noSyncVisibility);
            this.dividerFour.setVisibility(syncVisibility);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            TextViewBindingAdapter.setText(this.greetingText, textGreeting);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            this.dividerOne.setVisibility(ongoingVisibility);
            this.rowFive.setVisibility(ongoingVisibility);
            this.dividerThree.setVisibility(notOngoingVisibility);
            this.containerSwitch.setVisibility(notOngoingVisibility);
            TextViewBindingAdapter.setText(this.statusText, presenterStatusInfo);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            // On a full rebind this runs after the listener above was attached. A change of
            // checked state here therefore also fires onCheckedChanged and calls
            // presenter.onCloudSwitchChanged, while the adapter skips the call when the state
            // already matches.
            CompoundButtonBindingAdapter.setChecked(this.cloudSwitch, cloudEnabledGet);
        }
    }

    /**
     * Maps each listener's source id to a presenter method; id 3 belongs to the switch and never
     * arrives here. The presenter is read at click time, so a click made while it is null does
     * nothing.
     */
    @Override
    public final void onClick(int sourceId, View view) {
        switch (sourceId) {
            case 1: {
                PreferencesActivity.PreferencesPresenter presenter = this.presenter;
                if (presenter != null) {
                    presenter.onRowOneClick();
                }
                break;
            }
            case 2: {
                PreferencesActivity.PreferencesPresenter presenter = this.presenter;
                if (presenter != null) {
                    presenter.onRowFiveClick();
                }
                break;
            }
            case 4: {
                PreferencesActivity.PreferencesPresenter presenter = this.presenter;
                if (presenter != null) {
                    presenter.onRowTwoClick();
                }
                break;
            }
            case 5: {
                PreferencesActivity.PreferencesPresenter presenter = this.presenter;
                if (presenter != null) {
                    presenter.onRowThreeClick();
                }
                break;
            }
            case 6: {
                PreferencesActivity.PreferencesPresenter presenter = this.presenter;
                if (presenter != null) {
                    presenter.onRowFourClick();
                }
                break;
            }
        }
    }

    /**
     * Forwards only the new checked state to the presenter, and only when a presenter is set.
     */
    @Override
    public final void onCheckedChanged(int sourceId, CompoundButton buttonView, boolean checked) {
        PreferencesActivity.PreferencesPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onCloudSwitchChanged(checked);
        }
    }

    /**
     * Collects 15 slots from the inflated root: the bound views and the id-only header in slot 14.
     */
    public PreferencesBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, null, sViewsWithIds));
    }

    /**
     * Declares 3 local fields for the base class, matching ids 0 to 2 in onFieldChange. The header
     * goes to the base class and the remaining slots become this class's fields.
     */
    public PreferencesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3
            , (LinearLayout) bindings[14]
            );
        this.layoutRoot = (LinearLayout) bindings[0];
        this.layoutRoot.setTag(null);
        this.rowOne = (LinearLayout) bindings[1];
        this.rowOne.setTag(null);
        this.rowTwo = (LinearLayout) bindings[10];
        this.rowTwo.setTag(null);
        this.dividerTwo = (View) bindings[11];
        this.dividerTwo.setTag(null);
        this.rowThree = (LinearLayout) bindings[12];
        this.rowThree.setTag(null);
        this.rowFour = (LinearLayout) bindings[13];
        this.rowFour.setTag(null);
        this.greetingText = (TextView) bindings[2];
        this.greetingText.setTag(null);
        this.dividerOne = (View) bindings[3];
        this.dividerOne.setTag(null);
        this.rowFive = (LinearLayout) bindings[4];
        this.rowFive.setTag(null);
        this.dividerThree = (View) bindings[5];
        this.dividerThree.setTag(null);
        this.containerSwitch = (LinearLayout) bindings[6];
        this.containerSwitch.setTag(null);
        this.statusText = (TextView) bindings[7];
        this.statusText.setTag(null);
        this.cloudSwitch = (SwitchCompat) bindings[8];
        this.cloudSwitch.setTag(null);
        this.dividerFour = (View) bindings[9];
        this.dividerFour.setTag(null);
        // Attaches this binding to the root view so it can be looked up from that view.
        setRootTag(root);
        // listeners
        this.rowFourClickListener = new callback.ClickListener(this, 6);
        this.rowTwoClickListener = new callback.ClickListener(this, 4);
        this.rowFiveClickListener = new callback.ClickListener(this, 2);
        this.rowOneClickListener = new callback.ClickListener(this, 1);
        this.rowThreeClickListener = new callback.ClickListener(this, 5);
        this.cloudSwitchCheckListener = new callback.CheckedChangeListener(this, 3);
        // Ends with a full invalidation so the first executeBindings attaches the listeners and
        // reads every value.
        invalidateAll();
    }

    /**
     * Reports only this binding's own dirty bits. Any non-zero value, including the initial
     * all-ones value, counts as pending.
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
