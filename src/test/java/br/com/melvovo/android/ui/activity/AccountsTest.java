/*
 * Walks the account screens the way a user would. launch builds the launcher activity with no
 * stored user, and next follows each started intent by building and setting up its activity, so
 * every screen is reached from the one before. Text goes in through the material layouts' edit
 * texts. idle and waitUntil turn the main looper while requests to the test server run on other
 * threads. The server lives for the whole JVM, so names carry a counter suffix and no two tests
 * use the same account.
 */
package br.com.melvovo.android.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import app.network.ApiClient;
import app.tracking.databinding.ForgotPasswordBinding;
import app.tracking.databinding.RegisterBaseBinding;
import app.tracking.databinding.RegisterBindingImpl;
import br.com.melvovo.android.R;
import br.com.melvovo.android.model.User;

import static br.com.melvovo.android.service.TestDevice.createAccount;
import static br.com.melvovo.android.service.TestDevice.idle;
import static br.com.melvovo.android.service.TestDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts through the launcher, against the API server stand-in: with no stored user the launcher
 * hands over to register, and from there to log in and to the password reset.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Static, so the count carries across the new instance JUnit makes for each test.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    // ---- jobs

    @Test
    public void registerStoresTheUserAndOpensTheList() {
        String name = "ana" + SEQ.incrementAndGet();
        RegisterActivity register = launch();
        RegisterBaseBinding b = register.binding;
        type(b.layoutUsername, name);
        type(b.layoutEmail, name + "@mail.example");
        type(b.layoutPassword, "segredo");
        // Checked before the click, because a disabled button would let the click do nothing and
        // the wait below would only time out.
        assertTrue(b.buttonRegister.isEnabled());

        b.buttonRegister.performClick();
        // The answer arrives off the main thread; the screen finishing shows it was handled.
        waitUntil(register::isFinishing);

        // assertSignedIn also follows the started list, so register must have started it.
        assertSignedIn(register, name, "segredo");
    }

    @Test
    public void logInStoresTheUserAndOpensTheList() {
        String name = "bia" + SEQ.incrementAndGet();
        // The account is made directly on the server, so this log in is its first use on the
        // device.
        createAccount(name, "segredo");
        LoginActivity login = openLogin();
        // Log in takes the user name, typed into emailField.
        login.emailField.setText(name);
        login.passwordField.setText("segredo");

        login.loginButton.performClick();
        waitUntil(login::isFinishing);

        assertSignedIn(login, name, "segredo");
    }

    @Test
    public void forgotPasswordSendsTheResetAndReturnsToLogIn() {
        String name = "caio" + SEQ.incrementAndGet();
        createAccount(name, "segredo");
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_forgot_password).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        // The binding is looked up from the content view rather than read from an activity field.
        ForgotPasswordBinding b = forgotBinding(forgot);
        type(b.emailLayout, name + "@mail.example");
        assertTrue(b.submitButton.isEnabled());

        b.submitButton.performClick();
        waitUntil(AccountsTest::alertShowing);
        assertEquals("A recuperação de senha foi enviada para o e-mail deste usuário caso ele exista no sistema.", dialogMessage());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets anything the OK click posted run before the screen's state is checked.
        idle();
        assertTrue(forgot.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- the rules they rest on

    @Test
    public void registerShowsErrorsOnFocusLossAndEnablesOnlyWhenAllValid() {
        RegisterBaseBinding b = launch().binding;
        // The username error shows only on focus loss, so the next field takes focus and idle lets
        // the change run.
        b.layoutUsername.getEditText().requestFocus();
        type(b.layoutUsername, "ab");
        b.layoutEmail.getEditText().requestFocus();
        idle();
        assertEquals("O nome de usuário deve ter ao menos 3 caracteres.", String.valueOf(b.layoutUsername.getError()));

        type(b.layoutEmail, "ab@");
        b.layoutPassword.getEditText().requestFocus();
        idle();
        assertEquals("Preencha um e-mail válido.", String.valueOf(b.layoutEmail.getError()));

        // The password error shows while typing, with no focus change.
        type(b.layoutPassword, "12");
        assertEquals("A senha deve ter ao menos 3 caracteres.", String.valueOf(b.layoutPassword.getError()));
        assertFalse(b.buttonRegister.isEnabled());

        // Fixing one field clears its error, but the button stays off while another field is still
        // invalid.
        type(b.layoutUsername, "abc");
        assertNull(b.layoutUsername.getError());
        assertFalse(b.buttonRegister.isEnabled());
        type(b.layoutEmail, "ab@mail.example");
        type(b.layoutPassword, "123");
        assertNull(b.layoutEmail.getError());
        assertNull(b.layoutPassword.getError());
        assertTrue(b.buttonRegister.isEnabled());
    }

    @Test
    public void registerRefusalShowsTheServersMessage() {
        String name = "davi" + SEQ.incrementAndGet();
        // The name is already taken on the server, and the email differs, so only the user name
        // clash can cause the refusal.
        createAccount(name, "segredo");
        RegisterActivity register = launch();
        RegisterBaseBinding b = register.binding;
        type(b.layoutUsername, name);
        type(b.layoutEmail, "outro" + name + "@mail.example");
        type(b.layoutPassword, "segredo");

        b.buttonRegister.performClick();
        waitUntil(AccountsTest::alertShowing);

        assertEquals("Este nome de usuário já está em uso.", dialogMessage());
        // After a refusal the button is enabled again, the screen stays open and no user is
        // stored.
        assertTrue(b.buttonRegister.isEnabled());
        assertFalse(register.isFinishing());
        assertFalse(User.hasUser());
    }

    @Test
    public void logInChecksEmptyFieldsThenRejectsWrongCredentials() {
        String name = "eva" + SEQ.incrementAndGet();
        createAccount(name, "segredo");
        LoginActivity login = openLogin();

        // Both empty-field errors come straight from the click, with no request and no wait.
        login.loginButton.performClick();
        assertEquals("Preencha o seu nome de usuário", String.valueOf(login.emailLayout.getError()));
        assertEquals("Preencha a sua senha", String.valueOf(login.passwordLayout.getError()));

        login.emailField.setText(name);
        login.passwordField.setText("errada");
        login.loginButton.performClick();
        // Only the server can reject a wrong password, so this waits for the dialog with its
        // answer.
        waitUntil(AccountsTest::alertShowing);

        assertEquals("Usuário e/ou senha inválidos, revise e tente novamente.", dialogMessage());
        assertTrue(login.loginButton.isEnabled());
        assertFalse(User.hasUser());
    }

    @Test
    public void forgotPasswordRefusesAnInvalidEmail() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_forgot_password).performClick();
        ForgotPasswordBinding b = forgotBinding(next(login, ForgotPasswordActivity.class));
        TextView email = b.emailLayout.getEditText();

        // Done is pressed on the empty field and then on an address that fails validation; neither
        // press may submit.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        type(b.emailLayout, "a@b");
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();

        assertEquals("Preencha um e-mail válido.", String.valueOf(b.emailLayout.getError()));
        assertFalse(b.submitButton.isEnabled());
        // Not even a progress dialog showed, so no request went out.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---- helpers

    /** The launcher, with no stored user, finishes and opens register. */
    private static RegisterActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Using the manifest's launcher intent gives the list the same intent a real launch would.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity list = Robolectric.buildActivity(ListPackageActivity.class, launcher).setup().get();
        idle();
        assertTrue(list.isFinishing());
        return next(list, RegisterActivity.class);
    }

    private static LoginActivity openLogin() {
        RegisterActivity register = launch();
        ((RegisterBindingImpl) register.binding).buttonSignUp.performClick();
        return next(register, LoginActivity.class);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume and makes it visible, so the
        // screen is live before the test types into it.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void assertSignedIn(Activity from, String name, String password) {
        User user = User.getUser();
        assertEquals(name, user.getUsername());
        // The stored auth must be the Basic header built from this exact name and password.
        assertEquals(ApiClient.basicAuthHeader(name, password), user.getBasicAuth());
        // With a user stored, the list must stay open, unlike at launch with none.
        assertFalse(next(from, ListPackageActivity.class).isFinishing());
    }

    private static ForgotPasswordBinding forgotBinding(Activity forgot) {
        ViewGroup content = forgot.findViewById(android.R.id.content);
        // The layout's root is the content frame's first child, and data binding keeps the binding
        // on that view.
        return DataBindingUtil.getBinding(content.getChildAt(0));
    }

    private static void type(com.google.android.material.textfield.TextInputLayout layout, String text) {
        layout.getEditText().setText(text);
        // idle lets the validation that a text change posts run before the test checks errors or
        // the button.
        idle();
    }

    /** An answer's dialog, in front of the progress dialog that the request showed. */
    private static boolean alertShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is the view that holds the AlertDialog's message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
