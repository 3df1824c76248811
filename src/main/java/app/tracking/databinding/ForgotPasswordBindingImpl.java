/*
 * Binds the password-reset form to its presenter in both directions. Typed email text is copied
 * into presenter.email, and every edit calls presenter.onEmailChanged. The submit button's enabled
 * state follows the presenter's emailValid observable, which executeBindings registers again on
 * each pass. Bits in mDirtyFlags mark what to refresh: 0x1 for an emailValid change, 0x2 for a new
 * presenter and 0x4 for a full pass that also attaches the listeners.
 */
package app.tracking.databinding;

import android.text.Editable;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;

import androidx.databinding.adapters.TextViewBindingAdapter;
import br.com.melvovo.android.BR;
import br.com.melvovo.android.R;
import br.com.melvovo.android.ui.activity.ForgotPasswordActivity;
import callback.ClickListener;
import callback.EditorActionListener;
import callback.TextWatcherListener;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ForgotPasswordBindingImpl extends ForgotPasswordBinding implements ClickListener.ClickHandler, TextWatcherListener.AfterTextChangedHandler, EditorActionListener.EditorActionHandler {

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  @NonNull
  public final ScrollView mboundView0;

  /**
   * Held in this class rather than in ForgotPasswordBinding; it sits in slot 1 of the bindings
   * array and is found by its binding tag.
   */
  @NonNull
  public final TextInputEditText emailInput;

  @Nullable
  public final TextViewBindingAdapter.AfterTextChanged emailTextWatcher;

  @Nullable
  public final TextView.OnEditorActionListener emailEditorActionListener;

  @Nullable
  public final View.OnClickListener submitClickListener;

  // writes the email input's text back into the presenter
  public InverseBindingListener emailInputTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      String textCapture = TextViewBindingAdapter.getTextString(ForgotPasswordBindingImpl.this.emailInput);

      // This listener shares one text watcher with emailTextWatcher. The text-change callback runs
      // it before the after-text callback, so presenter.email already holds the new text when
      // onEmailChanged runs.
      ForgotPasswordActivity.ForgotPasswordPresenter presenter = mPresenter;

      if (presenter != null) {
        presenter.email = textCapture;
      }
    }
  };

  public long mDirtyFlags = -1L;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.email_layout, 3);
  }

  public ForgotPasswordBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Four slots: 0 is the root, 1 and 2 come from tagged views, and 3 is the email layout found
    // by id.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  public ForgotPasswordBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 1
        , (MaterialButton) bindings[2]
        , (TextInputLayout) bindings[3]
        );
    this.submitButton.setTag(null);
    this.mboundView0 = (ScrollView) bindings[0];
    this.mboundView0.setTag(null);
    this.emailInput = (TextInputEditText) bindings[1];
    this.emailInput.setTag(null);
    setRootTag(root);
    // listeners
    this.emailEditorActionListener = new EditorActionListener(this, 2);
    this.submitClickListener = new ClickListener(this, 3);
    this.emailTextWatcher = new TextWatcherListener(this, 1);
    // Schedules the first full pass, which attaches the three listeners and reads the presenter.
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x4L;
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
        return onPresenterEmailValidChanged((ObservableBoolean) object, fieldId);
    }
    return false;
  }

  /**
   * Slot 0 holds presenter.emailValid once executeBindings registers it. Only _all notifications
   * mark it dirty, and those are what an ObservableBoolean sends when it is set to a new value.
   */
  public final boolean onPresenterEmailValidChanged(ObservableBoolean presenterEmailValid, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
          mDirtyFlags |= 0x1L;
        }
        return true;
    }
    return false;
  }

  @Override
  public void setPresenter(@Nullable ForgotPasswordActivity.ForgotPasswordPresenter presenter) {
    // Only the presenter's emailValid is observed, not the presenter itself, so changing
    // presenter.email in code does not refresh the input until setPresenter is called again.
    this.mPresenter = presenter;
    synchronized(this) {
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.presenter);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    switch(variableId) {
        case BR.presenter :
            setPresenter((ForgotPasswordActivity.ForgotPasswordPresenter) variable);
            return true;
    }
    return false;
  }

  @Override
  public final boolean onEditorAction(int sourceId, TextView view, int actionId, KeyEvent event) {
    ForgotPasswordActivity.ForgotPasswordPresenter presenter = mPresenter;
    // presenter.onSubmitEditorAction(actionId, submitButton)
    boolean presenterOnSubmitEditorAction = false;
    // Returning false without a presenter leaves the editor action unconsumed, so the input keeps
    // its default behaviour.
    if (presenter != null) {
      presenterOnSubmitEditorAction = presenter.onSubmitEditorAction(actionId, submitButton);
    }
    return presenterOnSubmitEditorAction;
  }
  @Override
  public final void afterTextChanged(int sourceId, Editable editable) {
    ForgotPasswordActivity.ForgotPasswordPresenter presenter = mPresenter;
    if (presenter != null) {
      presenter.onEmailChanged(emailLayout);
    }
  }
  @Override
  public final void onClick(int sourceId, View view) {
    ForgotPasswordActivity.ForgotPasswordPresenter presenter = mPresenter;
    if (presenter != null) {
      presenter.onSubmitClick(submitButton);
    }
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // presenter.emailValid.get()
    boolean presenterEmailValidGet = false;
    // presenter.emailValid
    ObservableBoolean presenterEmailValid = null;
    // presenter.email
    java.lang.String presenterEmail = null;
    // local field: presenter
    ForgotPasswordActivity.ForgotPasswordPresenter presenter = mPresenter;

    if ((dirtyFlags & 0x7L) != 0) {
        // The email text is read only for a new presenter or a full pass; an emailValid change
        // alone (0x1) leaves the input's text as it is.
        if ((dirtyFlags & 0x6L) != 0 && presenter != null) {
            // read presenter.email
            presenterEmail = presenter.email;
        }
        if (presenter != null) {
            // read presenter.emailValid
            presenterEmailValid = presenter.emailValid;
        }
        // Registering on every pass moves observation to the current presenter's emailValid; a
        // null value drops the previous registration.
        updateRegistration(0, presenterEmailValid);
        if (presenterEmailValid != null) {
            // read presenter.emailValid.get()
            presenterEmailValidGet = presenterEmailValid.get();
        }
    }
    // Example: with no presenter, or with an emailValid holding false, presenterEmailValidGet
    // stays false and the submit button is disabled.
    if ((dirtyFlags & 0x7L) != 0) {
            this.submitButton.setEnabled(presenterEmailValidGet);
    }
    if ((dirtyFlags & 0x4L) != 0) {
            this.submitButton.setOnClickListener(this.submitClickListener);
            this.emailInput.setOnEditorActionListener(this.emailEditorActionListener);
            TextViewBindingAdapter.setTextWatcher(this.emailInput, null, null, this.emailTextWatcher, this.emailInputTextAttrChanged);
    }
    if ((dirtyFlags & 0x6L) != 0) {
        TextViewBindingAdapter.setText(this.emailInput, presenterEmail);
    }
  }
}
