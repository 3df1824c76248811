/*
 * These Robolectric tests cover DetailPackageActivity opened from a list row. Each test seeds
 * packages and carrier events on the server through TestDevice and starts the list once through
 * startList. It then opens a row to obtain the detail's intent, builds the detail from that
 * intent, and waits for its menu as the sign that loading finished. Assertions cover the toolbar,
 * the tracking rows, the map marker, the cached copy in shared preferences, and the result intents
 * handed back to the list through receiveResult. A Geocoder shadow registered on the class answers
 * place lookups from a static list, which is cleared before each test so every test decides what a
 * lookup finds.
 */
package br.com.melvovo.android.ui.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.network.ApiClient;

import br.com.melvovo.android.R;
import br.com.melvovo.android.TestApplication;
import br.com.melvovo.android.model.Package;
import br.com.melvovo.android.model.User;
import br.com.melvovo.android.service.TestDevice;

import pager.PackagePagerAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import static br.com.melvovo.android.service.TestDevice.hasText;
import static br.com.melvovo.android.service.TestDevice.idle;
import static br.com.melvovo.android.service.TestDevice.openRow;
import static br.com.melvovo.android.service.TestDevice.selectTab;
import static br.com.melvovo.android.service.TestDevice.swipeToRefresh;
import static br.com.melvovo.android.service.TestDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The package detail screen, opened from a row of the list, against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DetailPackageTest.GeocoderByName.class)
public class DetailPackageTest {

    /** Robolectric's ShadowGeocoder answers only the listener form; the screen asks the blocking one. */
    @Implements(Geocoder.class)
    public static class GeocoderByName {
        /**
         * Static because Robolectric creates the shadow instances itself. It is cleared in setUp
         * so one test's addresses never reach the next.
         */
        static final List<Address> found = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Returns the first maxResults addresses, or all of them if there are fewer, as a new
            // list. With one address and maxResults 1 it returns that address; with none it
            // returns an empty list.
            return new ArrayList<>(found.subList(0, Math.min(maxResults, found.size())));
        }
    }

    private final TestDevice device = new TestDevice();
    private ListPackageActivity list;
    /**
     * The row's start-for-result record. Its intent builds the detail, and the list later receives
     * the detail's result under it.
     */
    private ShadowActivity.IntentForResult opened;

    @Before
    public void setUp() {
        // An empty list makes every place lookup find nothing unless a test adds an address.
        GeocoderByName.found.clear();
    }

    @Test
    public void loadShowsTitleTrackingMapAndCaches() throws Exception {
        device.createPackage("AB123456789BR", "Livro", "livro");
        // The event is added through the server directly, with more fields than device.event
        // takes.
        TestApplication.server().addEvent(device.username, "AB123456789BR", "Objeto postado", "Porto Alegre - RS", "blue", "Porto Alegre, RS", null);
        Address address = new Address(Locale.ROOT);
        address.setLatitude(-30.03);
        address.setLongitude(-51.23);
        // This single address answers every lookup: latitude -30.03, longitude -51.23, which the
        // marker must carry.
        GeocoderByName.found.add(address);

        DetailPackageActivity detail = openFromList("Livro");

        assertEquals("Livro", detail.getToolbarTitleView().getText().toString());
        TextView subtitle = detail.findViewById(R.id.subtitle_view);
        assertEquals("AB123456789BR", subtitle.getText().toString());
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.summary_layout).getVisibility());
        RecyclerView trackings = detail.findViewById(R.id.tracking_recyclerview);
        waitUntil(() -> hasText(trackings, "Objeto postado") && hasText(trackings, "Porto Alegre - RS"));
        // One seeded event gives exactly one tracking row.
        assertEquals(1, trackings.getAdapter().getItemCount());

        Marker marker = waitForMarker(detail);
        assertEquals(-30.03, marker.getPosition().latitude, 1e-9);
        assertEquals(-51.23, marker.getPosition().longitude, 1e-9);
        assertEquals("Porto Alegre - RS", marker.getTitle());
        // The detail caches the loaded package in the "PackageSharedPreferences" file under its
        // code.
        assertTrue(detail.getSharedPreferences("PackageSharedPreferences", Context.MODE_PRIVATE).contains("AB123456789BR"));

        // A swipe after new events marks the newest place.
        device.event("AB123456789BR", "Objeto em trânsito", "Curitiba - PR", "blue");
        device.event("AB123456789BR", "Objeto em trânsito", "São Paulo - SP", "blue");
        swipeToRefresh(detail.findViewById(R.id.swipe_refresh));
        // Three rows means the first event plus the two just added.
        waitUntil(() -> trackings.getAdapter().getItemCount() == 3);
        waitUntil(() -> "São Paulo - SP".equals(lastMarker(detail).getTitle()));
    }

    @Test
    public void placeNotFoundMarksTheDefaultPoint() throws Exception {
        device.createPackage("ST123456789BR", "Joias", "joias");
        // No address is seeded, so the lookup finds nothing. The marker falls back to the fixed
        // point asserted below, and a snackbar says the package could not be placed.
        device.event("ST123456789BR", "Objeto postado", "Lugar Nenhum - XX", "blue");
        DetailPackageActivity detail = openFromList("Joias");

        Marker marker = waitForMarker(detail);
        assertEquals(-30.8897333, marker.getPosition().latitude, 1e-7);
        assertEquals(-54.0879737, marker.getPosition().longitude, 1e-7);
        waitUntil(() -> hasText(detail.findViewById(R.id.coordinator), "Não foi possível localizar o seu pacote no mapa..."));
    }

    @Test
    public void archiveConfirmedReturnsToTheArchivedTab() throws Exception {
        device.createPackage("CD123456789BR", "Tênis", "tenis");
        device.createPackage("CE123456789BR", "Relógio", "relogio");
        device.createPackage("CF123456789BR", "Bolsa", "bolsa");
        // Every package gets a delivered event, so all three can be archived.
        for (String code : new String[] {"CD123456789BR", "CE123456789BR", "CF123456789BR"})
            device.event(code, "Objeto entregue ao destinatário", "Recife - PE", "green");
        // CF is archived before the list starts, so the archived tab already shows Bolsa.
        device.request("PUT", "pacotes/CF123456789BR/arquivar/", null);
        // Arquivados is shown once before the archive, as a user would have seen it.
        startList();
        selectTab(list, 2);
        waitUntil(() -> shows(2, "Bolsa"));
        // Tênis is opened from tab 1, the tab it leaves once archived.
        DetailPackageActivity detail = openFromList(1, "Tênis");

        shadowOf(detail).clickMenuItem(R.id.action_archive);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(hasText(confirm.getWindow().getDecorView(), "Arquivar o pacote?"));
        // Only the positive button actually archives; the dialog alone changes nothing.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(detail::isFinishing);

        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(result.getBooleanExtra("ARCHIVED", false));
        // Tab 2 is where the list must return, the same tab that showed Bolsa above.
        assertEquals(2, result.getIntExtra("RETURN_TAB", -1));
        assertEquals("Tênis", result.getStringExtra("PACKAGE_TITLE"));
        assertTrue(device.request("GET", "pacotes/arquivados/", null).contains("CD123456789BR"));
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, result);
        waitUntil(() -> hasText(list.findViewById(R.id.coordinator), "Pacote \"Tênis\" arquivado com sucesso."));

        // Both lists follow the server with no pull: the one in front, then the one it left.
        waitUntil(() -> shows(2, "Tênis") && shows(2, "Bolsa"));
        selectTab(list, 1);
        waitUntil(() -> shows(1, "Relógio") && !shows(1, "Tênis"));
    }

    @Test
    public void deleteConfirmedReturnsDeleted() throws Exception {
        device.createPackage("EF123456789BR", "Relógio", "relogio");
        device.event("EF123456789BR", "Objeto postado", "Curitiba - PR", "blue");
        DetailPackageActivity detail = openFromList("Relógio");

        shadowOf(detail).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(detail::isFinishing);

        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(result.getBooleanExtra("DELETED", false));
        assertEquals("Relógio", result.getStringExtra("PACKAGE_TITLE"));
        // After the delete the server no longer has the code, so it answers 404.
        assertEquals(404, device.status("pacotes/EF123456789BR/"));
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, result);
        waitUntil(() -> hasText(list.findViewById(R.id.coordinator), "Pacote \"Relógio\" excluído com sucesso."));
    }

    @Test
    public void shareOffersSummaryOrCode() throws Exception {
        device.createPackage("GH123456789BR", "Perfume", "perfume");
        device.event("GH123456789BR", "Objeto em trânsito", "Cajamar - SP", "yellow");
        DetailPackageActivity detail = openFromList("Perfume");

        // Choice 0 shares a summary that starts with the code and includes the latest event;
        // choice 1 shares only the code.
        String summary = shareText(detail, 0);
        assertTrue(summary.startsWith("Pacote GH123456789BR") && summary.contains("Objeto em trânsito"));
        assertEquals("GH123456789BR", shareText(detail, 1));
    }

    @Test
    public void editOpensTheFormAndBackReturnsToTheList() throws Exception {
        device.createPackage("QR123456789BR", "Livro", "livro");
        device.event("QR123456789BR", "Objeto postado", "Cuiabá - MT", "blue");
        DetailPackageActivity detail = openFromList("Livro");

        shadowOf(detail).clickMenuItem(R.id.action_edit);
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CreateUpdatePackageActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The form receives the whole package as a serializable extra, not only its code.
        assertEquals("QR123456789BR", ((Package) edit.intent.getSerializableExtra("EXTRA_PACKAGE")).getCode());

        detail.onBackPressed();
        // Back finishes the detail at once, with a result marked as changed.
        assertTrue(detail.isFinishing());
        Intent result = shadowOf(detail).getResultIntent();
        assertTrue(result.getBooleanExtra("HAS_UPDATES_CHANGED", false));
        // The two defaults differ, -2 and -1, so a position missing on either side makes the check
        // fail.
        assertEquals(opened.intent.getIntExtra("PACKAGE_POSITION", -2), result.getIntExtra("PACKAGE_POSITION", -1));
    }

    @Test
    public void longPressOnTitleCopiesTheCode() throws Exception {
        device.createPackage("IJ123456789BR", "Bolsa", "bolsa");
        device.event("IJ123456789BR", "Objeto postado", "Manaus - AM", "blue");
        DetailPackageActivity detail = openFromList("Bolsa");

        // performLongClick returns true only when a listener handled it, so this also proves a
        // long-press listener is set.
        assertTrue(detail.getToolbarTitleView().performLongClick());
        idle();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("IJ123456789BR", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(hasText(detail.findViewById(R.id.coordinator), "Código \"IJ123456789BR\" foi copiado."));
    }

    @Test
    public void packageGoneFromServerSaysSoAndCloses() throws Exception {
        device.createPackage("KL123456789BR", "Games", "games");
        device.event("KL123456789BR", "Objeto postado", "Natal - RN", "blue");
        startList();
        opened = openRow(list, 0, "Games");
        // The package is deleted after its row was opened but before the detail is built, so the
        // detail's load finds it gone.
        device.request("DELETE", "pacotes/KL123456789BR/", null);
        DetailPackageActivity detail = Robolectric.buildActivity(DetailPackageActivity.class, opened.intent).setup().get();

        waitUntil(() -> hasText(detail.findViewById(R.id.coordinator), "Pacote não encontrado, saindo..."));
        waitUntil(detail::isFinishing);
    }

    @Test
    public void failureShowsTheCacheOrTheRetryView() throws Exception {
        device.createPackage("MN123456789BR", "Celular", "celular");
        device.event("MN123456789BR", "Objeto postado", "Belém - PA", "blue");
        DetailPackageActivity first = openFromList("Celular");
        // A copy of the row's intent, kept so later detail screens can be opened as the row would
        // open them, after the first one closes.
        Intent asTheRowDoes = new Intent(opened.intent);
        first.onBackPressed();

        // Refused credentials are a failure other than 404: the cached copy is shown.
        User.setUser(new User(device.username, ApiClient.basicAuthHeader(device.username, "errada")));
        // Built with the wrong password, so the tracking rows can only come from the copy cached
        // by the first opening.
        DetailPackageActivity cached = Robolectric.buildActivity(DetailPackageActivity.class, asTheRowDoes).setup().get();
        RecyclerView trackings = cached.findViewById(R.id.tracking_recyclerview);
        waitUntil(() -> hasText(trackings, "Objeto postado"));

        // Nothing cached for this code: the error view, and "Tentar Novamente" reloads.
        device.createPackage("OP123456789BR", "Tablet", "tablet");
        device.event("OP123456789BR", "Objeto postado", "Macapá - AP", "blue");
        // The same intent with a code and name that were never opened, so nothing is cached for
        // them.
        Intent uncachedIntent = new Intent(asTheRowDoes).putExtra("PACKAGE_CODE", "OP123456789BR").putExtra("PACKAGE_NAME", "Tablet");
        DetailPackageActivity uncached = Robolectric.buildActivity(DetailPackageActivity.class, uncachedIntent).setup().get();
        ViewFlipper flipper = uncached.findViewById(R.id.flipper);
        View coordinator = uncached.findViewById(R.id.coordinator);
        // Flipper child 1 is the error view shown when loading fails and there is no cache.
        waitUntil(() -> flipper.getDisplayedChild() == 1 && hasText(coordinator, "Não foi possível rastrear o seu pacote."));
        assertTrue(hasText(coordinator, "Tentar Novamente"));

        // The right credentials are restored before the retry, so the reload succeeds and the
        // flipper returns to child 0.
        User.setUser(new User(device.username, device.auth));
        uncached.findViewById(R.id.button).performClick();
        RecyclerView retried = uncached.findViewById(R.id.tracking_recyclerview);
        waitUntil(() -> flipper.getDisplayedChild() == 0 && hasText(retried, "Objeto postado"));
    }

    // The list, its row, and the detail screen the row opens

    private void startList() {
        // The list is started once per test; later calls reuse it, so results reach the same
        // instance.
        if (list != null) return;
        list = Robolectric.buildActivity(ListPackageActivity.class).setup().get();
        idle();
    }

    /** Whether the list on the tab shows a row with the name. */
    private boolean shows(int tab, String name) {
        // Reaches each tab's page through the pager adapter's fragments list and searches that
        // page's recycler for the name.
        PackagePagerAdapter pages = (PackagePagerAdapter) ListPackageActivity.getViewPager(list).getAdapter();
        return hasText(pages.fragments.get(tab).getView().findViewById(R.id.pacotes_recycler), name);
    }

    private DetailPackageActivity openFromList(String name) {
        // Tab 0 is the default for tests that don't name a tab.
        return openFromList(0, name);
    }

    private DetailPackageActivity openFromList(int tab, String name) {
        startList();
        opened = openRow(list, tab, name);
        DetailPackageActivity detail = Robolectric.buildActivity(DetailPackageActivity.class, opened.intent).setup().get();
        // Loaded: the options menu is built only then.
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        // Waiting for the archive item stands in for waiting on the load, since the menu is built
        // only after loading.
        waitUntil(() -> toolbar.getMenu().findItem(R.id.action_archive) != null);
        return detail;
    }

    private Marker waitForMarker(DetailPackageActivity detail) {
        waitUntil(() -> lastMarker(detail) != null);
        return lastMarker(detail);
    }

    private static Marker lastMarker(DetailPackageActivity detail) {
        SupportMapFragment fragment = (SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        // map.get() is read straight after getMapAsync, so this relies on the callback having
        // already run.
        fragment.getMapAsync(map::set);
        List<Marker> markers = map.get().getMarkers();
        // Returns the last marker in the list, or null when there is none, which is what
        // waitForMarker polls for.
        return markers.isEmpty() ? null : markers.get(markers.size() - 1);
    }

    private String shareText(DetailPackageActivity detail, int choice) {
        shadowOf(detail).clickMenuItem(R.id.action_share);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking list item choice picks which share form is sent.
        dialog.getListView().performItemClick(null, choice, choice);
        idle();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The chooser wraps an ACTION_SEND intent, and its text extra is what the user would
        // share.
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
