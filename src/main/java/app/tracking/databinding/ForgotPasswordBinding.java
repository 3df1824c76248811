/*
 * Holds the submit button and the email field layout of a password-reset screen, along with the
 * presenter variable that drives them. ForgotPasswordBindingImpl locates the email input itself
 * and implements setPresenter, which stores the presenter and requests a rebind.
 */
package app.tracking.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import br.com.melvovo.android.ui.activity.ForgotPasswordActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

public abstract class ForgotPasswordBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton submitButton;

  @NonNull
  public final TextInputLayout emailLayout;

  @Bindable
  public ForgotPasswordActivity.ForgotPasswordPresenter mPresenter;

  public ForgotPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton submitButton, TextInputLayout emailLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.submitButton = submitButton;
    this.emailLayout = emailLayout;
  }

  public abstract void setPresenter(
      @Nullable ForgotPasswordActivity.ForgotPasswordPresenter presenter);
}
