package br.com.melvovo.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.RegisterUser;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import app.base.ToolbarActivity;
import app.network.ApiClient;
import app.network.ResponseCallback;
import app.tracking.databinding.RegisterBaseBinding;
import app.util.UrlOpener;
import auth.AuthActivity;
import dialogs.DialogUtils;

/**
 * Sign-up screen, where the launcher sends users without a stored account. A created account is
 * signed in with the credentials just typed.
 */
public class RegisterActivity extends AuthActivity {
    public RegisterBaseBinding binding;

    /**
     * Presenter bound to the layout. The fields are filled by two-way binding, and canSubmit
     * enables the register button only while all three are valid as RegisterUser checks them.
     */
    public class RegisterPresenter {
        public RegisterUser registerUser = RegisterUser.newInstance();
        public ObservableBoolean canSubmit = new ObservableBoolean(false);
        public SpannableString textLink;

        public RegisterPresenter() {
            final String text = getString(R.string.register_link_text);
            final String link = getString(R.string.register_link_highlight);
            textLink = new SpannableString(text);
            final int start = text.indexOf(link);
            textLink.setSpan(new UnderlineSpan(), start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * An error stays while its field is invalid and goes once the field is valid.
         */
        public void showFieldError(final TextInputLayout layout, final boolean valid, final String message) {
            if (valid) {
                layout.setErrorEnabled(false);
            } else {
                layout.setErrorEnabled(true);
                layout.setError(message);
            }
        }

        /**
         * Username and email are checked on focus loss; after that, each change checks again a
         * field that shows an error.
         */
        public void onInputChanged() {
            if (binding.layoutUsername.isErrorEnabled()) {
                showFieldError(binding.layoutUsername, registerUser.isUsernameValid(), getString(R.string.register_error_username));
            }
            if (binding.layoutEmail.isErrorEnabled()) {
                showFieldError(binding.layoutEmail, registerUser.isEmailValid(), getString(R.string.register_error_email));
            }
            canSubmit.set(registerUser.isValid());
        }

        public void onPasswordChanged(final TextInputLayout passwordLayout) {
            showFieldError(passwordLayout, registerUser.isPasswordValid(), getString(R.string.register_error_password));
            canSubmit.set(registerUser.isValid());
        }

        public void onUsernameFocusChange(final boolean hasFocus, final TextInputLayout usernameLayout) {
            if (!hasFocus) {
                showFieldError(usernameLayout, registerUser.isUsernameValid(), getString(R.string.register_error_username));
            }
        }

        public void onEmailFocusChange(final boolean hasFocus, final TextInputLayout emailLayout) {
            if (!hasFocus) {
                showFieldError(emailLayout, registerUser.isEmailValid(), getString(R.string.register_error_email));
            }
        }

        /**
         * Done registers only when the form is valid. Returning false leaves the editor action
         * unconsumed, so default keyboard handling still runs.
         */
        public boolean onEditorAction(final int actionId, final MaterialButton registerButton) {
            if (actionId == EditorInfo.IME_ACTION_DONE && canSubmit.get()) {
                onRegisterClick(registerButton);
            }

            return false;
        }

        /**
         * The button stays disabled while the request runs and is enabled again on a failure. A
         * created account signs in at once with the typed username and password.
         */
        public void onRegisterClick(final MaterialButton registerButton) {
            ToolbarActivity.hideKeyboard(RegisterActivity.this, getApplicationContext());
            registerButton.setEnabled(false);

            ApiClient.getPublicApi().registerUser(registerUser).enqueue(new ResponseCallback(DialogUtils.progressWithMessage(RegisterActivity.this, "Criando sua conta...")) {
                @Override
                public void onFailure(String body, int statusCode, String message, Throwable t) {
                    registerButton.setEnabled(true);
                    String dialogMessage = "Não foi possível acessar...\nVerifique sua rede e tente novamente.";
                    if (t == null) {
                        dialogMessage = "Não foi possível criar sua conta, revise os dados e tente novamente.";
                        // The refusal's own message, {"mensagem": "..."}, when the body has one.
                        try {
                            dialogMessage = ApiClient.gson.fromJson(body, JsonObject.class).get("mensagem").getAsString();
                        } catch (JsonParseException | NullPointerException ignored) {
                        }
                    }

                    try {
                        DialogUtils.builder(RegisterActivity.this)
                                .setMessage(dialogMessage)
                                .setPositiveButton("Fechar", DialogUtils.dismissListener)
                                .show();
                    } catch (WindowManager.BadTokenException ex) {
                    }
                }

                @Override
                public void onHasBody(JsonObject jsonBody, int statusCode, String message) {
                    analytics.logSignUp("api");
                    onAuthenticated(jsonBody, registerUser.generateBasicAuth(), "api");
                }
            });
        }

        public void onLinkClick() {
            UrlOpener.openUrlInBrowser(getString(R.string.register_link_url), getPackageManager(), new UrlOpener.IntentCallback() {
                @Override
                public void onResolved(Intent intent) {
                    startActivity(intent);
                }
            }, null);
        }

        /**
         * For users who already have an account.
         */
        public void onSignUpClick() {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_register);
        binding.setPresenter(new RegisterPresenter());
    }
}
