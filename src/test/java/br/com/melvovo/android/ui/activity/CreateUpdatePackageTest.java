/*
 * These Robolectric tests drive the package form (CreateUpdatePackageActivity) the way a user
 * reaches it: the list's create button or a detail screen's edit item starts it for a result. Each
 * test fills fields through the form's data binding, clicks save, and then checks two things: the
 * result intent handed back, and what the server now holds according to TestDevice requests. The
 * fields carry state between helpers. openCreate, or the list and row steps, must run before
 * start, because start sets controller, screen and b, which every form check reads. Tests about
 * the paywall, the camera permission and the clipboard then pause and resume the controller, or
 * give it window focus, to make the form react.
 */
package br.com.melvovo.android.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import app.network.ApiClient;
import app.packages.SafeBarcodeFragment;
import app.tracking.databinding.CreateUpdatePackageBinding;
import app.util.PreferencesHolder;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.Category;
import br.com.melvovo.android.model.Package;
import br.com.melvovo.android.model.User;
import br.com.melvovo.android.service.TestDevice;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static br.com.melvovo.android.service.TestDevice.findText;
import static br.com.melvovo.android.service.TestDevice.hasText;
import static br.com.melvovo.android.service.TestDevice.idle;
import static br.com.melvovo.android.service.TestDevice.openRow;
import static br.com.melvovo.android.service.TestDevice.waitUntil;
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
public class CreateUpdatePackageTest {
    /**
     * One device per test instance. Its request, event and status calls reach the server as the
     * test user, so the tests can seed packages and read back what the form sent.
     */
    private final TestDevice device = new TestDevice();
    private ListPackageActivity list;
    /**
     * The list's start-for-result record. Its intent is reused later to feed a result back to the
     * list through receiveResult.
     */
    private ShadowActivity.IntentForResult opened;
    /**
     * Kept after setup so tests can pause, resume or refocus the same form instance.
     */
    private ActivityController<CreateUpdatePackageActivity> controller;
    private CreateUpdatePackageActivity screen;
    /**
     * Null until start has run, so any field access before openCreate or start fails.
     */
    private CreateUpdatePackageBinding b;

    @Test
    public void createFromTheListPostsTheFormAndReturnsTheTitle() throws Exception {
        startListAndLetItsSnackbarPass();
        openCreate();
        ListAdapter categories = b.categoryInput.getAdapter();
        // There is one row more than the categories because "sem categoria" comes first at index
        // 0, so row 1 is the first real category.
        assertEquals(Category.getCategories().size() + 1, categories.getCount());
        assertEquals("sem categoria", categories.getItem(0).toString());
        // Inflating a row with a throwaway parent checks that the adapter's row layout binds both
        // the text and the icon.
        View row = categories.getView(1, null, new FrameLayout(screen));
        assertEquals(categories.getItem(1).toString(), ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());

        b.codeInput.setText("ab123456789br");
        // The field upper-cases typed text, so the code posted and later fetched is
        // "AB123456789BR".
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
        // Reading the package back confirms that the POST carried the name, the remaining tag and
        // the category, and that "sebo" is absent.
        String stored = device.request("GET", "pacotes/AB123456789BR/", null);
        assertTrue(stored, stored.contains("\"Livro\"") && stored.contains("\"presente\"") && !stored.contains("sebo") && stored.contains("\"livro\""));
        // The added-package counter starts at 0 in this test and reads 1 after one create.
        assertEquals(1, PreferencesHolder.getPreferences().getInt("USER_PACKAGE_QUANTITY", 0));
        // The POST leaves the clients built after it retrying their GETs.
        assertTrue(ApiClient.getHttpClientBuilder().build().retryOnConnectionFailure());

        // Handing the form's result to the list, as if the form had returned, is what makes the
        // list show its success snackbar.
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, result);
        waitUntil(() -> hasText(list.findViewById(R.id.coordinator), "Pacote \"Livro\" adicionado com sucesso."));
    }

    @Test
    public void editFromTheDetailFillsTheFormAndPuts() throws Exception {
        // The package is seeded on the server with one carrier event, so the list has a row for it
        // at position 0.
        device.request("POST", "pacotes/CD123456789BR/", "{\"nome\": \"Tênis\", \"icone\": \"tenis\", \"tags\": [\"corrida\"]}");
        device.event("CD123456789BR", "Objeto postado", "Recife - PE", "blue");
        list = Robolectric.buildActivity(ListPackageActivity.class).setup().get();
        opened = openRow(list, 0, "Tênis");
        // The detail screen is built from the exact intent the row started.
        DetailPackageActivity detail = Robolectric.buildActivity(DetailPackageActivity.class, opened.intent).setup().get();
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        // The edit item exists only once the detail has loaded, so clicking before this wait would
        // hit a missing item.
        waitUntil(() -> toolbar.getMenu().findItem(R.id.action_edit) != null);
        // The carrier's event left the row's update mark, so the row sent its position.
        assertTrue(opened.intent.hasExtra("PACKAGE_POSITION"));
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        start(edit.intent);

        assertEquals("CD123456789BR", b.codeInput.getText().toString());
        // In edit mode the code cannot change: the field is disabled and the scan button is gone.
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
        assertTrue(device.request("GET", "pacotes/CD123456789BR/", null).contains("\"Tênis de corrida\""));

        // Back on the list, the row shows the new name.
        shadowOf(detail).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // Going back from the detail produces the result the list reads. The test passes it on so
        // the list refreshes the row.
        detail.onBackPressed();
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        waitUntil(() -> hasText(list.findViewById(R.id.coordinator), "Tênis de corrida"));
    }

    @Test
    public void invalidCodeOrTagIsRefusedOnTheField() throws Exception {
        openCreate();
        TextInputLayout codeLayout = screen.findViewById(R.id.package_code_layout);
        // Saving with an empty code sets the required-code error on the layout.
        save();
        assertEquals("Código é obrigatório.", codeLayout.getError().toString());

        b.codeInput.setText("AB123");
        // Moving focus away validates the code on the field itself, before any save.
        b.nameInput.requestFocus();
        assertEquals("Código não é válido.", codeLayout.getError().toString());
        save();
        assertEquals("Código não é válido.", codeLayout.getError().toString());
        idle();
        assertFalse(screen.isFinishing());
        // After pending work has run, the form is still open and the server never received the
        // short code, so the GET answers 404.
        assertEquals(404, device.status("pacotes/AB123/"));

        // An empty tag is refused with the string resource asserted below, and no chip is added.
        addTag("");
        TextInputLayout tagLayout = screen.findViewById(R.id.package_tag_layout);
        assertEquals(screen.getString(R.string.validation_package_code_error), tagLayout.getError().toString());
        assertEquals(0, ((ChipGroup) screen.findViewById(R.id.package_tags_group)).getChildCount());
    }

    @Test
    public void codeAlreadyOnTheAccountIsShownOnTheField() throws Exception {
        // The code is already on the account before the form opens, so the save must be rejected.
        device.request("POST", "pacotes/EF123456789BR/", "{\"nome\": \"Relógio\"}");
        openCreate();
        b.codeInput.setText("EF123456789BR");
        save();
        TextInputLayout codeLayout = screen.findViewById(R.id.package_code_layout);
        // The server's refusal arrives asynchronously, so the test waits for the field error
        // before reading it.
        waitUntil(() -> codeLayout.getError() != null);
        assertEquals("Este código já está cadastrado na sua conta.", codeLayout.getError().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void paywallOpensOnTheTriggerCountAndSavingGoesOnWhenItCloses() throws Exception {
        // With the counter at 1, saving opens the paywall instead of posting. The code still
        // answers 404 until the paywall closes.
        PreferencesHolder.getPreferences().edit().putInt("USER_PACKAGE_QUANTITY", 1).commit();
        openCreate();
        b.codeInput.setText("GH123456789BR");
        save();
        idle();
        Intent paywall = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals("package_add", paywall.getStringExtra("extra_paywall_context"));
        assertEquals(404, device.status("pacotes/GH123456789BR/"));

        // Pausing and resuming stands in for returning from SubscribeActivity. The held save then
        // posts, and the counter goes from 1 to 2.
        controller.pause().resume();
        waitUntil(screen::isFinishing);
        assertEquals(200, device.status("pacotes/GH123456789BR/"));
        assertEquals(2, PreferencesHolder.getPreferences().getInt("USER_PACKAGE_QUANTITY", 0));

        // A user without ads skips the paywall on the same count.
        PreferencesHolder.getPreferences().edit().putInt("USER_PACKAGE_QUANTITY", 1).commit();
        // A premium user hits the same count of 1, but no activity is started and the POST goes
        // through directly.
        User.setPremium(true);
        openCreate();
        b.codeInput.setText("IJ123456789BR");
        save();
        waitUntil(screen::isFinishing);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(200, device.status("pacotes/IJ123456789BR/"));
    }

    @Test
    public void scannerNeedsTheCameraAndFillsAValidCode() throws Exception {
        openCreate();
        View scan = screen.findViewById(R.id.package_scan_button);
        // Without the camera permission, the scan button shows a snackbar whose "Alterar" action
        // opens the app's details settings.
        scan.performClick();
        idle();
        View alterar = findText(screen.findViewById(R.id.coordinator), "Alterar");
        assertNotNull(alterar);
        alterar.performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted first, then the form is paused and resumed so it sees the
        // permission before the next scan.
        controller.pause().resume();
        scan.performClick();
        idle();
        SafeBarcodeFragment scanner = (SafeBarcodeFragment) screen.getSupportFragmentManager().findFragmentByTag("SCANNER");
        assertFalse(scanner.isHidden());
        // A value that is not a valid code leaves the field empty and the scanner still shown. The
        // valid code fills the field and hides the scanner.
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
        // The clip has spaces around the code, and the field is expected to hold it trimmed.
        clipboard.setPrimaryClip(ClipData.newPlainText("código", " KL123456789BR "));
        startListAndLetItsSnackbarPass();
        openCreate();
        // The form is given window focus, which is the moment the test expects the clipboard to be
        // read.
        controller.windowFocusChanged(true);
        idle();
        assertEquals("KL123456789BR", b.codeInput.getText().toString());
        waitUntil(() -> hasText(screen.findViewById(R.id.coordinator), "Desfazer"));
        // The snackbar's undo action empties the field that the clipboard filled.
        findText(screen.findViewById(R.id.coordinator), "Desfazer").performClick();
        assertEquals("", b.codeInput.getText().toString());
    }

    // The list's create button and row, and the screen they open

    /**
     * The list's own snackbar comes and goes first. Shown later, it would take the place of the
     * test's one; queued behind it, the test's one is held only weakly and can be collected unseen.
     */
    private void startListAndLetItsSnackbarPass() {
        list = Robolectric.buildActivity(ListPackageActivity.class).setup().get();
        String text = list.getString(R.string.play_services_unavailable);
        waitUntil(() -> hasText(list.findViewById(R.id.coordinator), text));
        waitUntil(() -> !hasText(list.findViewById(R.id.coordinator), text));
    }

    private void openCreate() {
        // Waits until Package's code validation list is non-null, so the form's code checks run
        // against a loaded list.
        waitUntil(() -> Package.getCodeValidationList() != null);
        // Reuses a list started earlier, for example by startListAndLetItsSnackbarPass, so that
        // results can be handed back to it.
        if (list == null) list = Robolectric.buildActivity(ListPackageActivity.class).setup().get();
        list.findViewById(R.id.fab_create_package).performClick();
        opened = shadowOf(list).getNextStartedActivityForResult();
        // The create button must start the form for request code 2.
        assertEquals(2, opened.requestCode);
        start(opened.intent);
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(CreateUpdatePackageActivity.class, intent).setup();
        screen = controller.get();
        // Lets the work that setup queued run before any field is read.
        idle();
        // What the screens before it started is not this screen's.
        shadowOf(screen).clearNextStartedActivities();
        // The first child of the content view is the layout's root, and getBinding returns the
        // binding attached to it when it was inflated.
        b = DataBindingUtil.getBinding(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
    }

    private void addTag(String tag) {
        b.tagInput.setText(tag);
        // Simulates the keyboard's "done" action, which is how the field turns its text into a
        // chip.
        b.tagInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private void save() {
        // Save is an options menu item, so it is clicked through the activity's shadow.
        shadowOf(screen).clickMenuItem(R.id.action_save);
    }

    /**
     * Only rawValue is set, which is the value the scanner is expected to read.
     */
    private static Barcode barcode(String value) {
        Barcode barcode = new Barcode();
        barcode.rawValue = value;
        return barcode;
    }
}
