/*
 * E-mail and password login screen. It checks that both trimmed fields are non-empty, builds a
 * Basic auth header, and calls the login endpoint through an API created for a User holding that
 * header. A response body is passed to the inherited onAuthenticated with the body, the header and
 * the source "api". Failures re-enable the button and show either an invalid-credentials or a
 * network message. Keyboard actions and focus changes scroll the form so the login button stays in
 * view, and two links open the register and forgot-password screens.
 */
package br.com.melvovo.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.User;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import auth.AuthActivity;
import app.base.ToolbarActivity;
import dialogs.DialogUtils;
import app.network.ApiClient;
import app.network.ResponseCallback;
import watcher.InputErrorWatcher;

import com.google.gson.JsonObject;

public class LoginActivity extends AuthActivity {
    public TextInputLayout emailLayout;
    public TextInputLayout passwordLayout;
    public TextInputEditText emailField;
    public TextInputEditText passwordField;
    public Button loginButton;
    public ScrollView scrollView;

    public final void scrollToBottom() {
            // Posted so the scroll runs after pending layout, when loginButton.getBottom() holds
            // its measured position.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, loginButton.getBottom());
                }
            });
    }

    public final View.OnClickListener createLoginClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ToolbarActivity.hideKeyboard(LoginActivity.this, getApplicationContext());
                // Tracks only the email check; the password check below ends the method by itself.
                boolean hasSuccess = true;
                Editable emailValue = emailField.getText();
                Editable passwordValue = passwordField.getText();

                // If either field has no Editable, the click does nothing.
                if (emailValue == null || passwordValue == null)
                    return;

                // Both values are trimmed, so a field holding only spaces counts as empty, and the
                // password sent has its outer spaces removed.
                final String email = emailValue.toString().trim();
                final String password = passwordValue.toString().trim();

                if (email.isEmpty()) {
                    emailLayout.setErrorEnabled(true);
                    emailLayout.setError("Preencha o seu nome de usuário");
                    emailField.requestFocus();
                    hasSuccess = false;
                }

                if (password.isEmpty()) {
                    passwordLayout.setErrorEnabled(true);
                    passwordLayout.setError("Preencha a sua senha");

                    // Focus moves to the password only when the email passed; with both fields
                    // empty, focus stays on the email field.
                    if (hasSuccess)
                        passwordField.requestFocus();

                    return;
                }

                if (hasSuccess) {
                    // Disabled while the request runs; onLoginFailed turns it back on, while a
                    // successful login leaves it off.
                    loginButton.setEnabled(false);

                    // The header is built from the trimmed values and kept for onAuthenticated, so
                    // the stored credentials match what was sent.
                    final String basicAuth = ApiClient.basicAuthHeader(email, password);
                    ApiClient.createApi(
                            new User(email, basicAuth)
                    ).login().enqueue(new ResponseCallback(DialogUtils.progressWithMessage(LoginActivity.this, "Acessando sua conta...")) {
                        @Override
                        public void onFailure(String body, int statusCode, String errMsg, Throwable t) {
                            onLoginFailed(body, t);
                        }

                        @Override
                        public void onHasBody(JsonObject jsonBody, int statusCode, String message) {
                            LoginActivity.this.onAuthenticated(jsonBody, basicAuth, "api");
                        }
                    });
                }
            }
        };
    }

    /**
     * A null Throwable means a response came back without success and is shown as bad credentials;
     * a Throwable means no response and is shown as a network problem.
     */
    public void onLoginFailed(String body, Throwable t) {
        loginButton.setEnabled(true);
        AlertDialog.Builder builder = DialogUtils.builder(LoginActivity.this)
                .setPositiveButton("Fechar", DialogUtils.dismissListener);
        if (t == null) {
            builder.setMessage("Usuário e/ou senha inválidos, revise e tente novamente.");
            builder.setPositiveButton("Fechar", DialogUtils.dismissListener);
        } else {
            builder.setMessage("Não foi possível acessar...\nVerifique sua rede e tente novamente.");
        }

        // show() throws BadTokenException if the activity window is gone by the time the callback
        // runs; the exception is ignored.
        try {
            builder.show();
        } catch (WindowManager.BadTokenException ex) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailLayout = findViewById(R.id.login_email_layout);
        passwordLayout = findViewById(R.id.login_password_layout);
        emailField = findViewById(R.id.login_email_field);
        passwordField = findViewById(R.id.login_password_field);
        loginButton = findViewById(R.id.login_button);
        scrollView = findViewById(R.id.login_scroll);

        // One watcher instance, built with both layouts, listens to both fields.
        TextWatcher textWatcher = new InputErrorWatcher(emailLayout, passwordLayout);
        emailField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);

        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns false so the default NEXT handling, moving focus to the password field,
                // still happens after the scroll starts.
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                    scrollToBottom();
                return false;
            }
        });

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // DONE goes through the same click listener as tapping the button, and
                    // returning true consumes the action.
                    loginButton.performClick();
                    return true;
                }

                return false;
            }
        });

        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Scrolls only when the password field gains focus, not when it loses it.
                if (hasFocus)
                    scrollToBottom();
            }
        });

        loginButton.setOnClickListener(createLoginClickListener());

        View registerButton = findViewById(R.id.login_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
                LoginActivity.this.startActivity(i);
            }
        });

        View forgotPasswordButton = findViewById(R.id.login_forgot_password);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
                LoginActivity.this.startActivity(i);
            }
        });

        // Uses the same task description values as the package list screen.
        ToolbarActivity.applyTaskDescription(this, R.string.app_name, R.mipmap.ic_launcher, R.color.primary);
    }
}
