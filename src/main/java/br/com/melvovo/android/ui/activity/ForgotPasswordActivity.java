/*
 * Lets a user ask for a password-recovery e-mail. The activity binds a ForgotPasswordPresenter to
 * its layout. The presenter holds the typed e-mail, checks it on each change and keeps an
 * observable validity flag in step with it. On submit it posts {"email": ...} to the public API's
 * forgotPassword call. A response body and a failure without a Throwable both end in the same
 * non-cancelable notice, whose button leads back to LoginActivity.
 */
package br.com.melvovo.android.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import br.com.melvovo.android.R;

import app.base.ToolbarActivity;
import app.tracking.databinding.ForgotPasswordBinding;
import dialogs.DialogUtils;
import app.network.ApiClient;
import app.network.ResponseCallback;

public class ForgotPasswordActivity extends AppCompatActivity {

    public class ForgotPasswordPresenter {
        /**
         * Observable copy of isEmailValid for data binding; it changes only when updateButtonState
         * runs, so email must be updated before that call.
         */
        public ObservableBoolean emailValid = new ObservableBoolean(false);
        /**
         * Starts empty, so a new presenter is invalid and the flag starts false.
         */
        public String email = "";

        public void updateButtonState() {
            if (isEmailValid()) {
                emailValid.set(true);
            } else {
                emailValid.set(false);
            }
        }

        public boolean isEmailValid() {
            return email.contains("@") && email.length() >= 5;
        }

        public void onEmailChanged(final TextInputLayout emailInputLayout) {

            // Error text and flag are both derived from the same check, so the message and the
            // flag never disagree after this call.
            if (!isEmailValid()) {
                emailInputLayout.setErrorEnabled(true);
                emailInputLayout.setError("Preencha um e-mail válido.");
            } else {
                emailInputLayout.setErrorEnabled(false);
            }

            updateButtonState();

        }

        public boolean onSubmitEditorAction(int actionId, Button emailConfirmButton) {

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (isEmailValid()) {
                    onSubmitClick(emailConfirmButton);
                }
            }

            // Always false, so the editor's default handling of the action still runs even after a
            // submit.
            return false;
        }

        public void onSubmitClick(final Button emailConfirmButton) {
            ToolbarActivity.hideKeyboard(ForgotPasswordActivity.this, getApplicationContext());

            // Blocks repeat submits while the request runs; only the network-failure branch turns
            // it back on, so after the success notice it stays off.
            emailConfirmButton.setEnabled(false);

            JsonObject body = new JsonObject();
            body.addProperty("email", email);

            ApiClient.getPublicApi().forgotPassword(body).enqueue(new ResponseCallback(DialogUtils.progress(ForgotPasswordActivity.this)) {
                @Override
                public void onFailure(String body, int statusCode, String errMsg, Throwable t) {
                    // A Throwable means no response arrived. Any other failure shows the same
                    // notice as success, so the screen looks the same whether or not the address
                    // exists.
                    if (t != null) {
                        // show() throws BadTokenException if the activity window is gone when the
                        // callback runs; the exception is ignored.
                        try {
                            DialogUtils.builder(ForgotPasswordActivity.this)
                                    .setMessage("Não foi possível acessar...\nVerifique sua rede e tente novamente.")
                                    .setPositiveButton("Fechar", DialogUtils.dismissListener).show();
                        } catch (WindowManager.BadTokenException ex) {
                        }
                        emailConfirmButton.setEnabled(true);
                    } else {
                        showSuccessDialog();
                    }
                }

                @Override
                public void onHasBody(JsonObject jsonBody, int statusCode, String message) {
                    showSuccessDialog();
                }

                public final void showSuccessDialog() {
                    try {
                        // Not cancelable, so the only way out is Voltar, which goes through
                        // onBackPressed to LoginActivity.
                        DialogUtils.builder(ForgotPasswordActivity.this)
                                .setMessage("A recuperação de senha foi enviada para o e-mail deste usuário caso ele exista no sistema.")
                                .setCancelable(false)
                                .setPositiveButton("Voltar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ForgotPasswordActivity.this.onBackPressed();
                                    }
                                })
                                .show();
                    } catch (WindowManager.BadTokenException ex) {
                    }
                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        // Back opens a new LoginActivity and finishes this screen, rather than just popping the
        // task stack.
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ForgotPasswordBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_forgot_password);
        // A fresh presenter is created on every onCreate, so its email and flag start over as
        // empty and false.
        binding.setPresenter(new ForgotPasswordPresenter());
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
