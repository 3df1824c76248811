package br.com.melvovo.android.ui.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import apistub.ApiServer;

import app.network.ApiClient;

import br.com.melvovo.android.R;
import br.com.melvovo.android.TestApplication;
import br.com.melvovo.android.model.Package;
import br.com.melvovo.android.model.User;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The package detail screen, opened from a row of the list, against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class, shadows = DetailPackageTest.GeocoderByName.class)
public class DetailPackageTest {

    /** Robolectric's ShadowGeocoder answers only the listener form; the screen asks the blocking one. */
    @Implements(Geocoder.class)
    public static class GeocoderByName {
        static final List<Address> found = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            return new ArrayList<>(found.subList(0, Math.min(maxResults, found.size())));
        }
    }

    private static ApiServer server;
    private static int users;

    private String username;
    private String auth;
    private ListPackageActivity list;
    private ShadowActivity.IntentForResult opened;

    @Before
    public void setUp() throws IOException {
        if (server == null) server = ApiServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
        // The app may have made ApiClient before this test set the property.
        ApiClient.retrofitBuilder.baseUrl(server.baseUrl());
        // Robolectric creates no content providers: WorkManager is made as InitializationProvider would.
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        username = "detalhe" + ++users;
        auth = ApiClient.basicAuthHeader(username, "segredo1");
        send("POST", "usuario/criar/", "{\"username\": \"" + username + "\", \"email\": \"" + username + "@example.com\", \"password\": \"segredo1\"}");
        User.setUser(new User(username, auth));
        GeocoderByName.found.clear();
    }

    @Test
    public void loadShowsTitleTrackingMapAndCaches() throws Exception {
        createPackage("AB123456789BR", "Livro", "livro");
        server.addEvent(username, "AB123456789BR", "Objeto postado", "Porto Alegre - RS", "blue", "Porto Alegre, RS", null);
        Address address = new Address(Locale.ROOT);
        address.setLatitude(-30.03);
        address.setLongitude(-51.23);
        GeocoderByName.found.add(address);

        DetailPackageActivity detail = openFromList("Livro");

        assertEquals("Livro", detail.getToolbarTitleView().getText().toString());
        TextView subtitle = detail.findViewById(R.id.subtitle_view);
        assertEquals("AB123456789BR", subtitle.getText().toString());
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.summary_layout).getVisibility());
        RecyclerView trackings = detail.findViewById(R.id.tracking_recyclerview);
        waitUntil(() -> hasText(trackings, "Objeto postado") && hasText(trackings, "Porto Alegre - RS"));
        assertEquals(1, trackings.getAdapter().getItemCount());

        Marker marker = waitForMarker(detail);
        assertEquals(-30.03, marker.getPosition().latitude, 1e-9);
        assertEquals(-51.23, marker.getPosition().longitude, 1e-9);
        assertEquals("Porto Alegre - RS", marker.getTitle());
        assertTrue(detail.getSharedPreferences("PackageSharedPreferences", Context.MODE_PRIVATE).contains("AB123456789BR"));
    }

    @Test
    public void placeNotFoundMarksTheDefaultPoint() throws Exception {
        createPackage("ST123456789BR", "Joias", "joias");
        event("ST123456789BR", "Objeto postado", "Lugar Nenhum - XX", "blue");
        DetailPackageActivity detail = openFromList("Joias");

        Marker marker = waitForMarker(detail);
        assertEquals(-30.8897333, marker.getPosition().latitude, 1e-7);
        assertEquals(-54.0879737, marker.getPosition().longitude, 1e-7);
        waitUntil(() -> hasText(detail.findViewById(R.id.coordinator), "Não foi possível localizar o seu pacote no mapa..."));
    }

    @Test
    public void archiveConfirmedReturnsToTheArchivedTab() throws Exception {
        createPackage("CD123456789BR", "Tênis", "tenis");
        event("CD123456789BR", "Objeto entregue ao destinatário", "Recife - PE", "green");
        DetailPackageActivity detail = openFromList(1, "Tênis");

        shadowOf(detail).clickMenuItem(R.id.action_archive);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(hasText(confirm.getWindow().getDecorView(), "Arquivar o pacote?"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(detail::isFinishing);

        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(result.getBooleanExtra("ARCHIVED", false));
        assertEquals(2, result.getIntExtra("RETURN_TAB", -1));
        assertEquals("Tênis", result.getStringExtra("PACKAGE_TITLE"));
        assertTrue(get("pacotes/arquivados/").contains("CD123456789BR"));
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, result);
        waitUntil(() -> hasText(list.findViewById(R.id.coordinator), "Pacote \"Tênis\" arquivado com sucesso."));
    }

    @Test
    public void deleteConfirmedReturnsDeleted() throws Exception {
        createPackage("EF123456789BR", "Relógio", "relogio");
        event("EF123456789BR", "Objeto postado", "Curitiba - PR", "blue");
        DetailPackageActivity detail = openFromList("Relógio");

        shadowOf(detail).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(detail::isFinishing);

        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(result.getBooleanExtra("DELETED", false));
        assertEquals("Relógio", result.getStringExtra("PACKAGE_TITLE"));
        assertEquals(404, status("pacotes/EF123456789BR/"));
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, result);
        waitUntil(() -> hasText(list.findViewById(R.id.coordinator), "Pacote \"Relógio\" excluído com sucesso."));
    }

    @Test
    public void shareOffersSummaryOrCode() throws Exception {
        createPackage("GH123456789BR", "Perfume", "perfume");
        event("GH123456789BR", "Objeto em trânsito", "Cajamar - SP", "yellow");
        DetailPackageActivity detail = openFromList("Perfume");

        String summary = shareText(detail, 0);
        assertTrue(summary.startsWith("Pacote GH123456789BR") && summary.contains("Objeto em trânsito"));
        assertEquals("GH123456789BR", shareText(detail, 1));
    }

    @Test
    public void editOpensTheFormAndBackReturnsToTheList() throws Exception {
        createPackage("QR123456789BR", "Livro", "livro");
        event("QR123456789BR", "Objeto postado", "Cuiabá - MT", "blue");
        DetailPackageActivity detail = openFromList("Livro");

        shadowOf(detail).clickMenuItem(R.id.action_edit);
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CreateUpdatePackageActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("QR123456789BR", ((Package) edit.intent.getSerializableExtra("EXTRA_PACKAGE")).getCode());

        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        Intent result = shadowOf(detail).getResultIntent();
        assertTrue(result.getBooleanExtra("HAS_UPDATES_CHANGED", false));
        assertEquals(opened.intent.getIntExtra("PACKAGE_POSITION", -2), result.getIntExtra("PACKAGE_POSITION", -1));
    }

    @Test
    public void longPressOnTitleCopiesTheCode() throws Exception {
        createPackage("IJ123456789BR", "Bolsa", "bolsa");
        event("IJ123456789BR", "Objeto postado", "Manaus - AM", "blue");
        DetailPackageActivity detail = openFromList("Bolsa");

        assertTrue(detail.getToolbarTitleView().performLongClick());
        idle();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("IJ123456789BR", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(hasText(detail.findViewById(R.id.coordinator), "Código \"IJ123456789BR\" foi copiado."));
    }

    @Test
    public void packageGoneFromServerSaysSoAndCloses() throws Exception {
        createPackage("KL123456789BR", "Games", "games");
        event("KL123456789BR", "Objeto postado", "Natal - RN", "blue");
        startList();
        tapRow(0, "Games");
        send("DELETE", "pacotes/KL123456789BR/", null);
        DetailPackageActivity detail = Robolectric.buildActivity(DetailPackageActivity.class, opened.intent).setup().get();

        waitUntil(() -> hasText(detail.findViewById(R.id.coordinator), "Pacote não encontrado, saindo..."));
        waitUntil(detail::isFinishing);
    }

    @Test
    public void failureShowsTheCacheOrTheRetryView() throws Exception {
        createPackage("MN123456789BR", "Celular", "celular");
        event("MN123456789BR", "Objeto postado", "Belém - PA", "blue");
        DetailPackageActivity first = openFromList("Celular");
        Intent asTheRowDoes = new Intent(opened.intent);
        first.onBackPressed();

        // Refused credentials are a failure other than 404: the cached copy is shown.
        User.setUser(new User(username, ApiClient.basicAuthHeader(username, "errada")));
        DetailPackageActivity cached = Robolectric.buildActivity(DetailPackageActivity.class, asTheRowDoes).setup().get();
        RecyclerView trackings = cached.findViewById(R.id.tracking_recyclerview);
        waitUntil(() -> hasText(trackings, "Objeto postado"));

        // Nothing cached for this code: the error view, and "Tentar Novamente" reloads.
        createPackage("OP123456789BR", "Tablet", "tablet");
        event("OP123456789BR", "Objeto postado", "Macapá - AP", "blue");
        Intent uncachedIntent = new Intent(asTheRowDoes).putExtra("PACKAGE_CODE", "OP123456789BR").putExtra("PACKAGE_NAME", "Tablet");
        DetailPackageActivity uncached = Robolectric.buildActivity(DetailPackageActivity.class, uncachedIntent).setup().get();
        ViewFlipper flipper = uncached.findViewById(R.id.flipper);
        View coordinator = uncached.findViewById(R.id.coordinator);
        waitUntil(() -> flipper.getDisplayedChild() == 1 && hasText(coordinator, "Não foi possível rastrear o seu pacote."));
        assertTrue(hasText(coordinator, "Tentar Novamente"));

        User.setUser(new User(username, auth));
        uncached.findViewById(R.id.button).performClick();
        RecyclerView retried = uncached.findViewById(R.id.tracking_recyclerview);
        waitUntil(() -> flipper.getDisplayedChild() == 0 && hasText(retried, "Objeto postado"));
    }

    // The list, its row, and the detail screen the row opens

    private void startList() throws InterruptedException {
        list = Robolectric.buildActivity(ListPackageActivity.class).setup().get();
        idle();
    }

    private void tapRow(int tab, String name) throws InterruptedException {
        ((TabLayout) list.findViewById(R.id.tab_layout)).getTabAt(tab).select();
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
        assertEquals(DetailPackageActivity.class.getName(), opened.intent.getComponent().getClassName());
    }

    private DetailPackageActivity openFromList(String name) throws InterruptedException {
        return openFromList(0, name);
    }

    private DetailPackageActivity openFromList(int tab, String name) throws InterruptedException {
        startList();
        tapRow(tab, name);
        DetailPackageActivity detail = Robolectric.buildActivity(DetailPackageActivity.class, opened.intent).setup().get();
        // Loaded: the options menu is built only then.
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        waitUntil(() -> toolbar.getMenu().findItem(R.id.action_archive) != null);
        return detail;
    }

    private Marker waitForMarker(DetailPackageActivity detail) throws InterruptedException {
        SupportMapFragment fragment = (SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        fragment.getMapAsync(map::set);
        waitUntil(() -> !map.get().getMarkers().isEmpty());
        return map.get().getMarkers().get(0);
    }

    private String shareText(DetailPackageActivity detail, int choice) throws InterruptedException {
        shadowOf(detail).clickMenuItem(R.id.action_share);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, choice, choice);
        idle();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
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
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    // The stand-in's own API, as a client with this test's user

    /** The carrier's event; its place also goes to "map", as the carrier's events carry it. */
    private void event(String code, String situation, String place, String icon) {
        server.addEvent(username, code, situation, place, icon, place, null);
    }

    private void createPackage(String code, String name, String icon) throws IOException {
        send("POST", "pacotes/" + code + "/", "{\"nome\": \"" + name + "\", \"icone\": \"" + icon + "\", \"tags\": []}");
    }

    private String get(String path) throws IOException {
        HttpURLConnection connection = request("GET", path, null);
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private int status(String path) throws IOException {
        return request("GET", path, null).getResponseCode();
    }

    private void send(String method, String path, String body) throws IOException {
        assertTrue(request(method, path, body).getResponseCode() < 400);
    }

    private HttpURLConnection request(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", auth);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }
}
