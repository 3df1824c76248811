/*
 * Wires the two buttons to the presenter: a full binding pass attaches one click callback per
 * button, and onClick uses the callback's source id to call acceptSubscription for the first
 * button or declineSubscription for the second. The presenter is read at click time, so setting a
 * new one needs no view updates. mDirtyFlags uses 0x1 for a presenter change and 0x2 for the full
 * pass.
 */
package app.tracking.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import br.com.melvovo.android.BR;
import br.com.melvovo.android.R;
import br.com.melvovo.android.ui.activity.util.mock.MockActivity;
import callback.ClickListener;

public class MockActivityBindingImpl extends MockActivityBinding implements ClickListener.ClickHandler {

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  @NonNull
  public final ConstraintLayout mboundView0;

  @NonNull
  public final View.OnClickListener firstButtonClickListener;

  @Nullable
  public final View.OnClickListener secondButtonClickListener;

  public long mDirtyFlags = -1L;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.mock_message, 3);
  }

  public MockActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Four slots: 0 is the root, 1 and 2 are the tagged buttons, and 3 is the message view found
    // by id.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  public MockActivityBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 1
        , (Button) bindings[1]
        , (Button) bindings[2]
        , (TextView) bindings[3]
        );
    this.firstButton.setTag(null);
    this.secondButton.setTag(null);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // listeners
    this.firstButtonClickListener = new ClickListener(this, 1);
    this.secondButtonClickListener = new ClickListener(this, 2);
    // Schedules the first pass with flag 0x2, the only flag that executeBindings acts on.
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onPresenterChanged((MockActivity.PaywallActions) object, fieldId);
    }
    return false;
  }

  public final boolean onPresenterChanged(MockActivity.PaywallActions presenter, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
          mDirtyFlags |= 0x1L;
        }
        return true;
    }
    return false;
  }

  @Override
  public void setPresenter(@Nullable MockActivity.PaywallActions presenter) {
    // Slot 0 observes the presenter, so its _all notifications reach onPresenterChanged and
    // schedule a pass.
    updateRegistration(0, presenter);
    this.mPresenter = presenter;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.presenter);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    switch(variableId) {
        case BR.presenter :
            setPresenter((MockActivity.PaywallActions) variable);
            return true;
    }
    return false;
  }

  @Override
  public final void onClick(int sourceId, View view) {
    // The source ids match those given to the ClickListener objects in the constructor: 1 for
    // firstButton and 2 for secondButton; any other id does nothing.
    switch(sourceId) {
      case 1: {
        MockActivity.PaywallActions presenter = mPresenter;
        // A click before setPresenter, or after it is set to null, is ignored.
        if (presenter != null) {
          presenter.acceptSubscription();
        }
        break;
      }
      case 2: {
        MockActivity.PaywallActions presenter = mPresenter;
        if (presenter != null) {
          presenter.declineSubscription();
        }
        break;
      }
    }
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }

    // Example: setPresenter alone leaves the flags at 0x1, and 0x1 & 0x2 is zero, so the click
    // listeners are not attached again.
    if ((dirtyFlags & 0x2L) != 0) {
            this.firstButton.setOnClickListener(this.firstButtonClickListener);
            this.secondButton.setOnClickListener(this.secondButtonClickListener);
    }
  }
}
