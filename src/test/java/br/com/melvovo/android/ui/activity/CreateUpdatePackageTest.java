package br.com.melvovo.android.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import apistub.ApiServer;

import app.network.ApiClient;
import app.packages.SafeBarcodeFragment;
import app.tracking.databinding.CreateUpdatePackageBinding;
import app.util.PreferencesHolder;

import br.com.melvovo.android.R;
import br.com.melvovo.android.TestApplication;
import br.com.melvovo.android.model.Category;
import br.com.melvovo.android.model.Package;
import br.com.melvovo.android.model.User;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating and editing a package, from the list, against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class CreateUpdatePackageTest {
    private static ApiServer server;
    private static int users;

    private String auth;
    private ListPackageActivity list;
    private ShadowActivity.IntentForResult opened;
    private ActivityController<CreateUpdatePackageActivity> controller;
    private CreateUpdatePackageActivity screen;
    private CreateUpdatePackageBinding b;

    @Before
    public void setUp() throws IOException {
        // Robolectric creates no content providers: WorkManager is made as InitializationProvider would.
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        if (server == null) server = ApiServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
        // The app may have made ApiClient before this test set the property.
        ApiClient.retrofitBuilder.baseUrl(server.baseUrl());
        String username = "criar" + ++users;
        request("POST", "usuario/criar/", "{\"username\": \"" + username + "\", \"email\": \"" + username + "@example.com\", \"password\": \"segredo1\"}");
        auth = ApiClient.basicAuthHeader(username, "segredo1");
        User.setUser(new User(username, auth));
    }

    @Test
    public void createFromTheListPostsTheFormAndReturnsTheTitle() throws Exception {
        openCreate();
        ListAdapter categories = b.categoryInput.getAdapter();
        assertEquals(Category.getCategories().size() + 1, categories.getCount());
        assertEquals("sem categoria", categories.getItem(0).toString());
        View row = categories.getView(1, null, new FrameLayout(screen));
        assertEquals(categories.getItem(1).toString(), ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());

        b.codeInput.setText("ab123456789br");
        assertEquals("AB123456789BR", b.codeInput.getText().toString());
        b.nameInput.setText("Livro");
        b.categoryInput.setText("livro");
        addTag("presente");
        addTag("sebo");
        ChipGroup chips = screen.findViewById(R.id.package_tags_group);
        ((Chip) chips.getChildAt(1)).performCloseIconClick();
        assertEquals(1, chips.getChildCount());

        save();
        waitUntil(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Livro", result.getStringExtra("PACKAGE_TITLE"));
        String stored = get("pacotes/AB123456789BR/");
        assertTrue(stored, stored.contains("\"Livro\"") && stored.contains("\"presente\"") && !stored.contains("sebo") && stored.contains("\"livro\""));
        assertEquals(1, PreferencesHolder.getPreferences().getInt("USER_PACKAGE_QUANTITY", 0));

        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, result);
        waitUntil(() -> hasText(list.findViewById(R.id.coordinator), "Pacote \"Livro\" adicionado com sucesso."));
    }

    @Test
    public void editFromTheDetailFillsTheFormAndPuts() throws Exception {
        request("POST", "pacotes/CD123456789BR/", "{\"nome\": \"Tênis\", \"icone\": \"tenis\", \"tags\": [\"corrida\"]}");
        server.addEvent(username(), "CD123456789BR", "Objeto postado", "Recife - PE", "blue");
        list = Robolectric.buildActivity(ListPackageActivity.class).setup().get();
        tapRow("Tênis");
        DetailPackageActivity detail = Robolectric.buildActivity(DetailPackageActivity.class, opened.intent).setup().get();
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        waitUntil(() -> toolbar.getMenu().findItem(R.id.action_edit) != null);
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        start(shadowOf(detail).getNextStartedActivityForResult().intent);

        assertEquals("CD123456789BR", b.codeInput.getText().toString());
        assertFalse(b.codeInput.isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.package_scan_button).getVisibility());
        assertEquals("Tênis", b.nameInput.getText().toString());
        assertEquals("tenis", b.categoryInput.getText().toString());
        assertTrue(hasText(screen.findViewById(R.id.package_tags_group), "corrida"));

        b.nameInput.setText("Tênis de corrida");
        save();
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Tênis de corrida", shadowOf(screen).getResultIntent().getStringExtra("PACKAGE_TITLE"));
        assertTrue(get("pacotes/CD123456789BR/").contains("\"Tênis de corrida\""));
    }

    @Test
    public void invalidCodeOrTagIsRefusedOnTheField() throws Exception {
        openCreate();
        TextInputLayout codeLayout = screen.findViewById(R.id.package_code_layout);
        save();
        assertEquals("Código é obrigatório.", codeLayout.getError().toString());

        b.codeInput.setText("AB123");
        b.nameInput.requestFocus();
        assertEquals("Código não é válido.", codeLayout.getError().toString());
        save();
        assertEquals("Código não é válido.", codeLayout.getError().toString());
        idle();
        assertFalse(screen.isFinishing());
        assertEquals(404, status("pacotes/AB123/"));

        addTag("");
        TextInputLayout tagLayout = screen.findViewById(R.id.package_price_layout);
        assertEquals(screen.getString(R.string.validation_package_code_error), tagLayout.getError().toString());
        assertEquals(0, ((ChipGroup) screen.findViewById(R.id.package_tags_group)).getChildCount());
    }

    @Test
    public void codeAlreadyOnTheAccountIsShownOnTheField() throws Exception {
        request("POST", "pacotes/EF123456789BR/", "{\"nome\": \"Relógio\"}");
        openCreate();
        b.codeInput.setText("EF123456789BR");
        save();
        TextInputLayout codeLayout = screen.findViewById(R.id.package_code_layout);
        waitUntil(() -> codeLayout.getError() != null);
        assertEquals("Este código já está cadastrado na sua conta.", codeLayout.getError().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void paywallOpensOnTheTriggerCountAndSavingGoesOnWhenItCloses() throws Exception {
        PreferencesHolder.getPreferences().edit().putInt("USER_PACKAGE_QUANTITY", 1).commit();
        openCreate();
        b.codeInput.setText("GH123456789BR");
        save();
        idle();
        Intent paywall = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals("package_add", paywall.getStringExtra("extra_paywall_context"));
        assertEquals(404, status("pacotes/GH123456789BR/"));

        controller.pause().resume();
        waitUntil(screen::isFinishing);
        assertEquals(200, status("pacotes/GH123456789BR/"));
        assertEquals(2, PreferencesHolder.getPreferences().getInt("USER_PACKAGE_QUANTITY", 0));

        // A user without ads skips the paywall on the same count.
        PreferencesHolder.getPreferences().edit().putInt("USER_PACKAGE_QUANTITY", 1).commit();
        User.setPremium(true);
        openCreate();
        b.codeInput.setText("IJ123456789BR");
        save();
        waitUntil(screen::isFinishing);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(200, status("pacotes/IJ123456789BR/"));
    }

    @Test
    public void scannerNeedsTheCameraAndFillsAValidCode() throws Exception {
        openCreate();
        View scan = screen.findViewById(R.id.package_scan_button);
        scan.performClick();
        idle();
        View alterar = findText(screen.findViewById(R.id.coordinator), "Alterar");
        assertNotNull(alterar);
        alterar.performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.pause().resume();
        scan.performClick();
        idle();
        SafeBarcodeFragment scanner = (SafeBarcodeFragment) screen.getSupportFragmentManager().findFragmentByTag("SCANNER");
        assertFalse(scanner.isHidden());
        scanner.deliverBarcode(barcode("nada a ver"));
        idle();
        assertEquals("", b.codeInput.getText().toString());
        scanner.deliverBarcode(barcode("LP12345678901234"));
        idle();
        assertEquals("LP12345678901234", b.codeInput.getText().toString());
        assertTrue(scanner.isHidden());
    }

    @Test
    public void copiedCodeFillsANewPackageWithUndo() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("código", " KL123456789BR "));
        openCreate();
        controller.windowFocusChanged(true);
        idle();
        assertEquals("KL123456789BR", b.codeInput.getText().toString());
        findText(screen.findViewById(R.id.coordinator), "Desfazer").performClick();
        assertEquals("", b.codeInput.getText().toString());
    }

    // The list's create button and row, and the screen they open

    private void openCreate() throws InterruptedException {
        waitUntil(() -> Package.getCodeValidationList() != null);
        if (list == null) list = Robolectric.buildActivity(ListPackageActivity.class).setup().get();
        list.findViewById(R.id.fab_create_package).performClick();
        opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(2, opened.requestCode);
        start(opened.intent);
    }

    private void start(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(CreateUpdatePackageActivity.class, intent).setup();
        screen = controller.get();
        idle();
        // What the screens before it started is not this screen's.
        shadowOf(screen).clearNextStartedActivities();
        b = DataBindingUtil.getBinding(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
    }

    private void tapRow(String name) throws InterruptedException {
        AtomicReference<View> row = new AtomicReference<>();
        waitUntil(() -> {
            for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
                RecyclerView recycler = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.pacotes_recycler);
                for (int i = 0; recycler != null && i < recycler.getChildCount(); i++) {
                    if (hasText(recycler.getChildAt(i), name)) row.set(recycler.getChildAt(i));
                }
            }
            return row.get() != null;
        });
        row.get().performClick();
        opened = shadowOf(list).getNextStartedActivityForResult();
    }

    private void addTag(String tag) {
        b.priceInput.setText(tag);
        b.priceInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private void save() {
        shadowOf(screen).clickMenuItem(R.id.action_save);
    }

    private String username() {
        return User.getUser().getUsername();
    }

    private static Barcode barcode(String value) {
        Barcode barcode = new Barcode();
        barcode.rawValue = value;
        return barcode;
    }

    // Waiting on the main looper while the stand-in and the app's threads work

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private static boolean hasText(View view, String text) {
        return findText(view, text) != null;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    // The stand-in's own API, as a client with this test's user

    private String get(String path) throws IOException {
        return new String(request("GET", path, null).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private int status(String path) throws IOException {
        return request("GET", path, null).getResponseCode();
    }

    private HttpURLConnection request(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (auth != null) connection.setRequestProperty("Authorization", auth);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertFalse(connection.getResponseCode() >= 500);
        return connection;
    }
}
