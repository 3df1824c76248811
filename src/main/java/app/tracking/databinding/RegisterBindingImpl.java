/*
 * Binds the registration form to a RegisterActivity.RegisterPresenter. It fills the username,
 * email, password and link texts from the presenter, writes each edit back into
 * presenter.registerUser, enables the register button from presenter.canSubmit, and forwards
 * focus, text, editor-action and click events. Only canSubmit is observed, as local field 0; the
 * presenter and registerUser are read when setPresenter or invalidateAll marks them dirty.
 * executeBindings consumes the bits 0x1 canSubmit, 0x2 presenter and 0x4 full rebind. Each
 * callback picks its presenter method by the source id given to its listener in the constructor.
 */
package app.tracking.databinding;

import android.text.Editable;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import br.com.melvovo.android.BR;
import br.com.melvovo.android.R;
import br.com.melvovo.android.model.RegisterUser;
import br.com.melvovo.android.ui.activity.RegisterActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * One instance handles all nine listeners. The source ids are: 1 username text, 2 username focus,
 * 3 email text, 4 email focus, 5 password text, 6 password editor action, 7 register button, 8
 * link, 9 sign-up button.
 */
public class RegisterBindingImpl extends RegisterBaseBinding implements callback.ClickListener.ClickHandler, callback.FocusChangeListener.FocusChangeHandler, callback.EditorActionListener.EditorActionHandler, callback.TextWatcherListener.AfterTextChangedHandler {

    /**
     * Slots 7 to 10 hold views that have ids but no expressions; the constructor passes them to
     * the base class.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.container_inputs, 7);
        sViewsWithIds.put(R.id.layout_username, 8);
        sViewsWithIds.put(R.id.layout_email, 9);
        sViewsWithIds.put(R.id.layout_password, 10);
    }

    // inverse binding: copies the edited text back into presenter.registerUser.username
    public InverseBindingListener usernameAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Runs from the text watcher's onTextChanged step, ahead of the afterTextChanged
            // handler, so presenter.onInputChanged already sees the new username. No dirty bit is
            // set because registerUser is not observed, so typing does not rebind the text.
            // Without a presenter or registerUser, the edit stays only in the view.
            String username = TextViewBindingAdapter.getTextString(editUsername);
            RegisterActivity.RegisterPresenter presenter = mPresenter;
            if (presenter != null) {
                RegisterUser presenterRegisterUser = presenter.registerUser;
                if (presenterRegisterUser != null) {
                    presenterRegisterUser.username = username;
                }
            }
        }
    };
    // inverse binding: copies the edited text back into presenter.registerUser.email
    public InverseBindingListener emailAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Same write-back for the email field, done before source id 3 reaches onInputChanged.
            String email = TextViewBindingAdapter.getTextString(editEmail);
            RegisterActivity.RegisterPresenter presenter = mPresenter;
            if (presenter != null) {
                RegisterUser presenterRegisterUser = presenter.registerUser;
                if (presenterRegisterUser != null) {
                    presenterRegisterUser.email = email;
                }
            }
        }
    };
    // inverse binding: copies the edited text back into presenter.registerUser.password
    public InverseBindingListener passwordAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Same write-back for the password field, done before onPasswordChanged runs.
            String password = TextViewBindingAdapter.getTextString(editPassword);
            RegisterActivity.RegisterPresenter presenter = mPresenter;
            if (presenter != null) {
                RegisterUser presenterRegisterUser = presenter.registerUser;
                if (presenterRegisterUser != null) {
                    presenterRegisterUser.password = password;
                }
            }
        }
    };
    /**
     * Starts as all ones, so the binding reads as pending until invalidateAll sets the full-rebind
     * bit.
     */
    public long mDirtyFlags = -1L;
    public final ScrollView scrollView;
    public final TextInputEditText editUsername;
    public final TextInputEditText editEmail;
    public final TextInputEditText editPassword;
    public final TextView textLink;
    public final Button buttonSignUp;
    public final View.OnClickListener buttonSignUpClickListener;
    public final View.OnClickListener submitClickListener;
    public final View.OnFocusChangeListener emailFocusListener;
    public final View.OnFocusChangeListener usernameFocusListener;
    public final View.OnClickListener linkClickListener;
    public final TextView.OnEditorActionListener editorActionListener;
    public final TextViewBindingAdapter.AfterTextChanged passwordTextWatcher;
    public final TextViewBindingAdapter.AfterTextChanged emailTextWatcher;
    public final TextViewBindingAdapter.AfterTextChanged usernameTextWatcher;

    /**
     * The only local field is 0, the ObservableBoolean from presenter.canSubmit. A true result
     * makes the base class schedule a rebind.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCanSubmit((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * A whole-value change marks 0x1, which reaches only the canSubmit read and the register
     * button's enabled state.
     */
    private boolean onChangeCanSubmit(ObservableBoolean canSubmit, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * The presenter is not registered as an observable. Replacing registerUser or textLink after
     * this call therefore shows only after the next setPresenter or invalidateAll.
     */
    @Override
    public void setPresenter(RegisterActivity.RegisterPresenter presenter) {

        this.mPresenter = presenter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    /**
     * Returns false for any id other than BR.presenter and leaves the binding unchanged.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {

        boolean variableSet = true;
        if (BR.presenter == variableId) {
            setPresenter((RegisterActivity.RegisterPresenter) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Bit 0x4 is included in every mask tested by executeBindings, so it alone re-reads everything
     * and reattaches all listeners.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }


    @Override
    public void executeBindings() {
        // Copies and clears the flags under the lock. Updates that arrive during the pass set new
        // bits and schedule another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // presenter.registerUser.password
        String presenterRegisterUserPassword = null;
        // presenter.canSubmit
        ObservableBoolean presenterCanSubmit = null;
        // presenter.registerUser.email
        String presenterRegisterUserEmail = null;
        // presenter.textLink
        SpannableString presenterTextLink = null;
        // presenter.canSubmit.get()
        boolean presenterCanSubmitGet = false;
        // presenter
        RegisterActivity.RegisterPresenter presenter = mPresenter;
        // presenter.registerUser
        RegisterUser presenterRegisterUser = null;
        // presenter.registerUser.username
        String presenterRegisterUserUsername = null;


        // Mask 0x7 matches any bit, so canSubmit is read on every pass. A null presenter or a null
        // canSubmit leaves the button disabled.
        if ((dirtyFlags & 0x7L) != 0) {

                    // read presenter.canSubmit
                    presenterCanSubmit = presenter != null ? presenter.canSubmit : null;
                    // Re-registering local field 0 on each pass moves the watch to the canSubmit
                    // of the current presenter.
                    updateRegistration(0, presenterCanSubmit);


                    if (presenterCanSubmit != null) {
                        // read presenter.canSubmit.get()
                        presenterCanSubmitGet = presenterCanSubmit.get();
                    }
                }
            // Runs only for a presenter change or a full rebind. A canSubmit change alone, dirty
            // 0x1, skips these reads and leaves the text fields untouched while the user types.
            if ((dirtyFlags & 0x6L) != 0) {

                    if (presenter != null) {
                        // read presenter.textLink
                        presenterTextLink = presenter.textLink;
                        // read presenter.registerUser
                        presenterRegisterUser = presenter.registerUser;
                    }


                    if (presenterRegisterUser != null) {
                        // read presenter.registerUser.password
                        presenterRegisterUserPassword = presenterRegisterUser.password;
                        // read presenter.registerUser.username
                        presenterRegisterUserUsername = presenterRegisterUser.username;
                        // read presenter.registerUser.email
                        presenterRegisterUserEmail = presenterRegisterUser.email;
                    }
                }
        // The watchers are installed with the inverse listeners as attribute-change callbacks,
        // which gives the fields their two-way text binding. Only the password field gets the
        // editor-action listener.
        if ((dirtyFlags & 0x4L) != 0) {
            this.editUsername.setOnFocusChangeListener(this.usernameFocusListener);
            TextViewBindingAdapter.setTextWatcher(this.editUsername, null, null, usernameTextWatcher, usernameAttrChanged);
            this.editEmail.setOnFocusChangeListener(this.emailFocusListener);
            TextViewBindingAdapter.setTextWatcher(this.editEmail, null, null, emailTextWatcher, emailAttrChanged);
            this.editPassword.setOnEditorActionListener(editorActionListener);
            TextViewBindingAdapter.setTextWatcher(this.editPassword, null, null, passwordTextWatcher, passwordAttrChanged);
            this.textLink.setOnClickListener(this.linkClickListener);
            this.buttonSignUp.setOnClickListener(this.buttonSignUpClickListener);
            this.buttonRegister.setOnClickListener(this.submitClickListener);
        }
        // Pushes registerUser's values into the fields. A null presenter or registerUser clears
        // all four texts.
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.editUsername, presenterRegisterUserUsername);
            TextViewBindingAdapter.setText(this.editEmail, presenterRegisterUserEmail);
            TextViewBindingAdapter.setText(this.editPassword, presenterRegisterUserPassword);
            TextViewBindingAdapter.setText(this.textLink, presenterTextLink);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // The button's enabled state follows canSubmit and is false when canSubmit is missing.
            this.buttonRegister.setEnabled(presenterCanSubmitGet);
        }
    }

    /**
     * Username and email edits (ids 1 and 3) both call onInputChanged, and password edits (id 5)
     * call onPasswordChanged with its layout. Nothing happens without a presenter.
     */
    @Override
    public final void afterTextChanged(int sourceId, Editable editable) {
        switch(sourceId) {
            case 1: {
                RegisterActivity.RegisterPresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onInputChanged();
                }
                break;
            }
            case 5: {
                RegisterActivity.RegisterPresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onPasswordChanged(layoutPassword);
                }
                break;
            }
            case 3: {
                RegisterActivity.RegisterPresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onInputChanged();
                }
                break;
            }
        }
    }
    /**
     * Passes the focus state along with the matching layout: id 4 for email, id 2 for username.
     */
    @Override
    public final void onFocusChange(int sourceId, View view, boolean hasFocus) {
        switch(sourceId) {
            case 4: {
                RegisterActivity.RegisterPresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onEmailFocusChange(hasFocus, layoutEmail);
                }
                break;
            }
            case 2: {
                RegisterActivity.RegisterPresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onUsernameFocusChange(hasFocus, layoutUsername);
                }
                break;
            }
        }
    }

    /**
     * Only the password field has this listener, so sourceId is not checked. Returning false
     * without a presenter lets the field apply its default action handling; otherwise the
     * presenter's result decides whether the action is consumed.
     */
    @Override
    public final boolean onEditorAction(int sourceId, TextView view, int actionId, KeyEvent event) {
        RegisterActivity.RegisterPresenter presenter = mPresenter;
        return presenter != null ? presenter.onEditorAction(actionId, buttonRegister) : false;
    }
    /**
     * Both the register click (id 7) and the editor action pass buttonRegister to the presenter.
     */
    @Override
    public final void onClick(int sourceId, View view) {
        switch(sourceId) {
            case 7: {
                RegisterActivity.RegisterPresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onRegisterClick(buttonRegister);
                }
                break;
            }
            case 8: {
                RegisterActivity.RegisterPresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onLinkClick();
                }
                break;
            }
            case 9: {
                RegisterActivity.RegisterPresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onSignUpClick();
                }
                break;
            }
        }
    }
    /**
     * Maps 11 slots from the inflated root: bound views take 0 to 6 and the id-only views take 7
     * to 10.
     */
    public RegisterBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
    }
    /**
     * Declares one local field, for canSubmit. buttonRegister in slot 4 is a bound view kept by
     * the base class, so its tag is cleared here along with those of the views this class keeps.
     */
    public RegisterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (LinearLayout) bindings[7]
            , (MaterialButton) bindings[4]
            , (TextInputLayout) bindings[9]
            , (TextInputLayout) bindings[10]
            , (TextInputLayout) bindings[8]
            );
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.editUsername = (TextInputEditText) bindings[1];
        this.editUsername.setTag(null);
        this.editEmail = (TextInputEditText) bindings[2];
        this.editEmail.setTag(null);
        this.editPassword = (TextInputEditText) bindings[3];
        this.editPassword.setTag(null);
        this.textLink = (TextView) bindings[5];
        this.textLink.setTag(null);
        this.buttonSignUp = (Button) bindings[6];
        this.buttonSignUp.setTag(null);
        this.buttonRegister.setTag(null);
        // Attaches this binding to the root view.
        setRootTag(root);
        // listeners
        this.buttonSignUpClickListener = new callback.ClickListener(this, 9);
        this.submitClickListener = new callback.ClickListener(this, 7);
        this.emailFocusListener = new callback.FocusChangeListener(this, 4);
        this.usernameFocusListener = new callback.FocusChangeListener(this, 2);
        this.linkClickListener = new callback.ClickListener(this, 8);
        this.editorActionListener = new callback.EditorActionListener(this, 6);
        this.passwordTextWatcher = new callback.TextWatcherListener(this, 5);
        this.emailTextWatcher = new callback.TextWatcherListener(this, 3);
        this.usernameTextWatcher = new callback.TextWatcherListener(this, 1);
        // The full invalidation makes the first pass attach all listeners and fill every field.
        invalidateAll();
    }

    /**
     * Any non-zero dirty value counts as pending, including the initial all-ones state.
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
