package br.com.melvovo.android.service;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.network.ApiClient;

import br.com.melvovo.android.R;
import br.com.melvovo.android.TestApplication;
import br.com.melvovo.android.model.User;
import br.com.melvovo.android.ui.activity.DetailPackageActivity;
import br.com.melvovo.android.ui.activity.ListPackageActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a device whose stored user is new on the API server stand-in,
 * that user's own calls to the stand-in, and waiting on the main looper while the app's threads
 * work.
 */
public final class TestDevice {
    /** A device with Google Play Services, which push delivery needs; Robolectric has none. */
    @Implements(GoogleApiAvailabilityLight.class)
    public static class PlayServicesInstalled {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    private static int users;

    public final Context context = RuntimeEnvironment.getApplication();
    public final String username;
    public final String auth;

    public TestDevice() {
        username = "conta" + ++users;
        auth = ApiClient.basicAuthHeader(username, "segredo1");
        createAccount(username, "segredo1");
        User.setUser(new User(username, auth));
    }

    // The stand-in's own API, as a client of its own

    /** The call's status, and its body when it succeeded. */
    private static Map.Entry<Integer, String> call(String auth, String method, String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(TestApplication.server().baseUrl() + path).openConnection();
            connection.setRequestMethod(method);
            if (auth != null) connection.setRequestProperty("Authorization", auth);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            return Map.entry(status, status < 300 ? new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** An account made on the stand-in by another device. */
    public static void createAccount(String name, String password) {
        assertEquals(201, (int) call(null, "POST", "usuario/criar/", "{\"username\": \"" + name + "\", \"email\": \"" + name
                + "@mail.example\", \"password\": \"" + password + "\"}").getKey());
    }

    /** The stand-in's answer to this test's user; a refused call fails the test. */
    public String request(String method, String path, String body) {
        Map.Entry<Integer, String> answer = call(auth, method, path, body);
        assertTrue(method + " " + path + " -> " + answer.getKey(), answer.getKey() < 300);
        return answer.getValue();
    }

    public int status(String path) {
        return call(auth, "GET", path, null).getKey();
    }

    public void createPackage(String code, String name, String icon) {
        request("POST", "pacotes/" + code + "/", "{\"nome\": \"" + name + "\", \"icone\": \"" + icon + "\", \"tags\": []}");
    }

    /** The carrier's event on this user's package; its place also goes to "map", as the carrier's events carry it. */
    public void event(String code, String situation, String place, String icon) {
        TestApplication.server().addEvent(username, code, situation, place, icon, place, null);
    }

    /** This device's push token registered on the server and stored on the User, as the token worker leaves it. */
    public void registerToken(String token) {
        request("POST", "usuario/token/criar/", "{\"tipo\": \"android\", \"token\": \"" + token + "\", \"habilitado\": true}");
        User.setCloudConfig(User.newCloudInstance(token, username));
    }

    // The list's row that opens a package's detail

    /** Taps the row showing the name on the list's tab, and returns the detail screen it asks for. */
    public static ShadowActivity.IntentForResult openRow(ListPackageActivity list, int tab, String name) {
        selectTab(list, tab);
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
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(DetailPackageActivity.class.getName(), opened.intent.getComponent().getClassName());
        return opened;
    }

    public static void selectTab(ListPackageActivity list, int tab) {
        ((TabLayout) list.findViewById(R.id.tab_layout)).getTabAt(tab).select();
    }

    /** A pull on the layout, which calls the listener that the screen set on it. */
    public static void swipeToRefresh(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // Waiting on the main looper while the stand-in and the app's threads work

    public static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(5);
        }
    }

    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static boolean hasText(View view, String text) {
        return findText(view, text) != null;
    }

    /** The view under this one that shows the text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
