/*
 * Holds typed references to the views of a form for creating or editing a package, plus two
 * bindable variables: the action listener and the package being edited. The constructor receives
 * the views already located by the subclass and hands the binding component, root view and
 * observed-field count to ViewDataBinding. CreateUpdatePackageBindingImpl supplies both setters,
 * and each one stores the value, marks it dirty and requests a rebind.
 */
package app.tracking.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import br.com.melvovo.android.model.Package;
import br.com.melvovo.android.ui.activity.CreateUpdatePackageActivity;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class CreateUpdatePackageBinding extends ViewDataBinding {
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ChipGroup categoryGroup;

  @NonNull
  public final FrameLayout progressContainer;

  @NonNull
  public final TextInputLayout codeLayout;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final TextInputLayout tagLayout;

  @NonNull
  public final MaterialAutoCompleteTextView categoryInput;

  @NonNull
  public final TextInputEditText codeInput;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final TextInputEditText tagInput;

  /**
   * The form's handlers read this at event time, so while it is null, clicks, focus changes, text
   * changes and editor actions on the form do nothing.
   */
  @Bindable
  public CreateUpdatePackageActivity.PackageActions mListener;

  /**
   * Supplies the code and name shown in their inputs and receives the user's edits to them; while
   * it is null, those edits are not stored anywhere.
   */
  @Bindable
  public Package mPackage;

  public CreateUpdatePackageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ScrollView scrollView, ImageButton backButton, ChipGroup categoryGroup,
      FrameLayout progressContainer, TextInputLayout codeLayout, TextInputLayout nameLayout,
      TextInputLayout tagLayout, MaterialAutoCompleteTextView categoryInput,
      TextInputEditText codeInput, TextInputEditText nameInput, TextInputEditText tagInput) {
    super(_bindingComponent, _root, _localFieldCount);
    this.scrollView = scrollView;
    this.backButton = backButton;
    this.categoryGroup = categoryGroup;
    this.progressContainer = progressContainer;
    this.codeLayout = codeLayout;
    this.nameLayout = nameLayout;
    this.tagLayout = tagLayout;
    this.categoryInput = categoryInput;
    this.codeInput = codeInput;
    this.nameInput = nameInput;
    this.tagInput = tagInput;
  }

  public abstract void setListener(
      @Nullable CreateUpdatePackageActivity.PackageActions listener);

  public abstract void setPackage(@Nullable Package package_);
}
