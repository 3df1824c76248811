/*
 * Connects the package form to its listener and package: the constructor locates the views once,
 * the setters flag what changed, and executeBindings pushes the flagged values into the views.
 * Bits in mDirtyFlags track the work: 0x1 for the listener, 0x2 for the package and 0x4 for a full
 * pass that also attaches the event listeners. Each view event arrives through one of four
 * callback objects created with a source id and is forwarded to the current listener. Text typed
 * into the code and name inputs flows back into the package through inverse binding listeners.
 */
package app.tracking.databinding;

import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;

import androidx.databinding.adapters.TextViewBindingAdapter;
import br.com.melvovo.android.BR;
import br.com.melvovo.android.R;
import br.com.melvovo.android.model.Package;
import br.com.melvovo.android.ui.activity.CreateUpdatePackageActivity;
import callback.ClickListener;
import callback.EditorActionListener;
import callback.FocusChangeListener;
import callback.TextChangeListener;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CreateUpdatePackageBindingImpl extends CreateUpdatePackageBinding implements EditorActionListener.EditorActionHandler, FocusChangeListener.FocusChangeHandler, TextChangeListener.TextChangeHandler, ClickListener.ClickHandler {

  /**
   * Maps the layout ids of views found by id, rather than by binding tag, to their slot in the
   * bindings array; slots 0 to 6 are found by tag.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds;

  @NonNull
  public final RelativeLayout mboundView0;

  /**
   * The constructor creates these callback objects with source ids 3, 4, 2 and 1; the handler
   * methods below receive the id but do not branch on it.
   */
  @Nullable
  public final TextViewBindingAdapter.OnTextChanged categoryTextChangeListener;

  @Nullable
  public final TextView.OnEditorActionListener tagEditorActionListener;

  @Nullable
  public final View.OnFocusChangeListener codeFocusListener;

  @Nullable
  public final View.OnClickListener codeClickListener;

  // writes the code input's text back into the package
  public InverseBindingListener codeInputTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      String textCapture = TextViewBindingAdapter.getTextString(CreateUpdatePackageBindingImpl.this.codeInput);

      // The package is read from the field when the text changes, so edits go to whichever package
      // is set at that moment and are dropped while none is.
      Package package_ = mPackage;

      if (package_ != null) {
        package_.setCode(textCapture);
      }
    }
  };

  // writes the name input's text back into the package
  public InverseBindingListener nameInputTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      String textCapture = TextViewBindingAdapter.getTextString(CreateUpdatePackageBindingImpl.this.nameInput);

      Package package_ = mPackage;

      if (package_ != null) {
        package_.setName(textCapture);
      }
    }
  };

  /**
   * invalidateAll at the end of the constructor overwrites this with 0x4; 0x4 falls inside the
   * 0x5, 0x6 and 0x4 masks, so the first executeBindings pass runs every branch.
   */
  public long mDirtyFlags = -1L;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.package_progress, 7);
    sViewsWithIds.put(R.id.create_scroll_view, 8);
    sViewsWithIds.put(R.id.package_code_layout, 9);
    sViewsWithIds.put(R.id.package_tag_layout, 10);
    sViewsWithIds.put(R.id.package_tags_group, 11);
  }

  public CreateUpdatePackageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Twelve slots: index 0 is the root, 1 to 6 come from tagged views, and 7 to 11 come from the
    // ids in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
  }

  public CreateUpdatePackageBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 1
        , (ScrollView) bindings[8]
        , (ImageButton) bindings[3]
        , (ChipGroup) bindings[11]
        , (FrameLayout) bindings[7]
        , (TextInputLayout) bindings[9]
        , (TextInputLayout) bindings[1]
        , (TextInputLayout) bindings[10]
        , (MaterialAutoCompleteTextView) bindings[5]
        , (TextInputEditText) bindings[2]
        , (TextInputEditText) bindings[4]
        , (TextInputEditText) bindings[6]
        );
    // The binding tags were needed only to locate these views in mapBindings, and they are cleared
    // now that the fields hold the views.
    this.categoryInput.setTag(null);
    this.mboundView0 = (RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.backButton.setTag(null);
    this.codeInput.setTag(null);
    this.nameLayout.setTag(null);
    this.nameInput.setTag(null);
    this.tagInput.setTag(null);
    setRootTag(root);
    // listeners
    this.tagEditorActionListener = new EditorActionListener(this, 4);
    this.codeFocusListener = new FocusChangeListener(this, 2);
    this.categoryTextChangeListener = new TextChangeListener(this, 3);
    this.codeClickListener = new ClickListener(this, 1);
    // Schedules the first full binding pass; it must come after the listeners are created, because
    // that pass attaches them to the views.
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
        return onListenerChanged((CreateUpdatePackageActivity.PackageActions) object, fieldId);
    }
    return false;
  }

  public final boolean onListenerChanged(CreateUpdatePackageActivity.PackageActions listener, int fieldId) {
    // Only whole-object notifications mark the listener dirty; a change to a single property
    // returns false and schedules nothing.
    if (fieldId == BR._all) {
      synchronized (this) {
          mDirtyFlags |= 0x1L;
        }
        return true;
    }
    return false;
  }

  @Override
  public void setListener(@Nullable CreateUpdatePackageActivity.PackageActions listener) {
    // Registers slot 0 to observe the new listener, so its later _all notifications arrive through
    // onFieldChange; the package is not registered, so only replacing it with setPackage refreshes
    // the inputs.
    updateRegistration(0, listener);
    this.mListener = listener;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.listener);
    super.requestRebind();
  }

  @Override
  public void setPackage(@Nullable Package package_) {
    this.mPackage = package_;
    synchronized(this) {
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR._package);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    switch(variableId) {
        case BR.listener :
            setListener((CreateUpdatePackageActivity.PackageActions) variable);
            return true;
        case BR._package :
            setPackage((Package) variable);
            return true;
    }
    return false;
  }

  @Override
  public final void onFocusChange(int sourceId, View view, boolean hasFocus) {
    // hasFocus is not passed on, so gaining and losing focus on the code input both call
    // onCodeInputClick, the same action as a click.
    CreateUpdatePackageActivity.PackageActions presenter = mListener;

    if (presenter != null) {
      presenter.onCodeInputClick();
    }
  }
  @Override
  public final boolean onEditorAction(int sourceId, TextView view, int actionId, KeyEvent event) {
    CreateUpdatePackageActivity.PackageActions presenter = mListener;
    // presenter.onTagEditorAction(actionId, tagLayout)
    boolean presenterOnTagEditorAction = false;
    // Returning false when no listener is set leaves the action unconsumed, so the tag input keeps
    // its default editor-action behaviour.
    if (presenter != null) {
      presenterOnTagEditorAction = presenter.onTagEditorAction(actionId, tagLayout);
    }
    return presenterOnTagEditorAction;
  }
  @Override
  public final void onTextChanged(int sourceId, CharSequence s, int start, int before, int count) {
    CreateUpdatePackageActivity.PackageActions presenter = mListener;
    if (presenter != null) {
      presenter.onCategoryTextChanged(s);
    }
  }
  @Override
  public final void onClick(int sourceId, View view) {
    CreateUpdatePackageActivity.PackageActions presenter = mListener;
    if (presenter != null) {
      presenter.onCodeInputClick();
    }
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Copying and clearing the flags under the lock means a setter called during this pass flags a
    // new pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // local field: presenter
    CreateUpdatePackageActivity.PackageActions presenter = mListener;
    // _package.getCode()
    java.lang.String packageGetCode = null;
    // _package.getName()
    java.lang.String packageGetName = null;
    int backButtonVisibility = 0;
    ArrayAdapter presenterCategoryAdapter = null;
    boolean presenterInputEnabled = false;
    // _package
    Package package_ = mPackage;

    // Example: setListener alone leaves the flags at 0x1. 0x1 & 0x5 is nonzero, so the listener
    // values are read and applied, while 0x1 & 0x6 and 0x1 & 0x4 are zero, so the inputs' text and
    // event listeners are left as they are.
    if ((dirtyFlags & 0x5L) != 0) {

        if (presenter != null) {
            // read presenter.isInputEnabled()
            presenterInputEnabled = presenter.isInputEnabled();
            // read presenter.getCategoryAdapter()
            presenterCategoryAdapter = presenter.getCategoryAdapter();
        }
        if ((dirtyFlags & 0x5L) != 0) {
            if (presenterInputEnabled) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }
        // read presenterInputEnabled ? View.VISIBLE : View.GONE
        backButtonVisibility = presenterInputEnabled ? View.VISIBLE : View.GONE;
    }
    if ((dirtyFlags & 0x6L) != 0) {

        if (package_ != null) {
            // read package_.getCode()
            packageGetCode = package_.getCode();
            // read package_.getName()
            packageGetName = package_.getName();
        }
    }
    if ((dirtyFlags & 0x5L) != 0) {
        this.backButton.setVisibility(backButtonVisibility);
        this.nameLayout.setEnabled(presenterInputEnabled);
        this.categoryInput.setAdapter(presenterCategoryAdapter);
    }
    // Runs only on a full pass, so the event listeners and text watchers are attached once rather
    // than on every change.
    if ((dirtyFlags & 0x4L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.categoryInput, null, this.categoryTextChangeListener, null, null);
            this.codeInput.setOnClickListener(this.codeClickListener);
            this.codeInput.setOnFocusChangeListener(this.codeFocusListener);
            TextViewBindingAdapter.setTextWatcher(this.codeInput, null, null, null, this.codeInputTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.nameInput, null, null, null, this.nameInputTextAttrChanged);
            this.tagInput.setOnEditorActionListener(this.tagEditorActionListener);
    }
    // TextViewBindingAdapter.setText leaves the view untouched when the text already matches, so
    // text that the inverse listeners just copied into the package is not set again.
    if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.codeInput, packageGetCode);
            TextViewBindingAdapter.setText(this.nameInput, packageGetName);
    }
  }
}
