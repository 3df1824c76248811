/*
 * Drives the app's push side inside Robolectric. deliver builds an intent the way a messaging
 * event arrives and runs FirebaseMessageListenerService on it. The tests then read notifications
 * through the shadow NotificationManager and check server state through the TestDevice's own HTTP
 * calls. Work that the service or the list enqueues runs under the WorkManager that
 * TestApplication sets up, so tests poll with waitUntil until the server or User shows the result.
 */
package br.com.melvovo.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.User;
import br.com.melvovo.android.service.push.FirebaseMessageListenerService;
import br.com.melvovo.android.ui.activity.DetailPackageActivity;
import br.com.melvovo.android.ui.activity.ListPackageActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static br.com.melvovo.android.service.TestDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background side against the API server stand-in: push messages reach the service as the
 * messaging stand-in delivers them, "Marcar como visto" reaches the receiver, and the workers run
 * under WorkManager as the service and the list enqueue them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.PlayServicesInstalled.class)
public class PushTest {
    /**
     * Made with each test instance, so every test has a new account on the server and a stored
     * user before anything is delivered.
     */
    private final TestDevice device = new TestDevice();
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        notifications = shadowOf((NotificationManager) device.context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void deliver(String... keysAndValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments come in key, value pairs; an odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        // Tests read notifications right after this returns, so the message must be handled during
        // startCommand.
        Robolectric.buildService(FirebaseMessageListenerService.class, intent).create().startCommand(0, 1);
    }

    private void packageWithUpdate(String code) throws Exception {
        // Creating the package and then adding a carrier event leaves it with an update that the
        // user has not seen yet.
        device.createPackage(code, code, "livro");
        device.event(code, "Objeto postado", "Recife - PE", "blue");
    }

    @Test
    public void packageMessageShowsANotificationThatOpensTheDetail() throws Exception {
        deliver("pacote_codigo", "AB123456789BR", "pacote_nome", "Livro", "situacao", "Objeto saiu para entrega", "status", "yellow");

        // A package notification's id is the hash of its code, so a later message for the same
        // code replaces the earlier one.
        Notification notification = notifications.getNotification("AB123456789BR".hashCode());
        assertEquals("default", notification.getChannelId());
        assertEquals("Livro", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Objeto saiu para entrega", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ContextCompat.getColor(device.context, R.color.red_normal), notification.color);
        assertEquals(R.drawable.ic_notification_icon, notification.getSmallIcon().getResId());
        assertEquals("Marcar como visto", notification.actions[0].title.toString());
        // getSavedIntent reads the intent inside the PendingIntent, which is what a tap on the
        // notification would start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DetailPackageActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("FROM_NOTIFICATION", false));
        assertEquals("AB123456789BR", open.getStringExtra("PACKAGE_CODE"));
    }

    @Test
    public void testMessageShowsItsTitleAndNothingShowsWithNotificationsOff() {
        deliver("tipo", "TESTE", "title", "Teste", "message", "Notificações funcionando");
        // A test message is posted under id 0 rather than under a package hash.
        Notification notification = notifications.getNotification(0);
        assertEquals("Teste", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Notificações funcionando", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Clearing first makes the size check below count only what is posted after notifications
        // are turned off.
        NotificationManagerCompat.from(device.context).cancelAll();
        notifications.setNotificationsEnabled(false);
        deliver("pacote_codigo", "AB123456789BR", "situacao", "Objeto postado", "status", "blue");
        assertEquals(0, notifications.size());
    }

    @Test
    public void markAsSeenCancelsItsNotificationAndMarksItsOwnPackage() throws Exception {
        packageWithUpdate("CD123456789BR");
        packageWithUpdate("EF123456789BR");
        deliver("pacote_codigo", "CD123456789BR", "situacao", "Objeto postado", "status", "blue");
        deliver("pacote_codigo", "EF123456789BR", "situacao", "Objeto postado", "status", "blue");

        // The later notification's action must carry its own package, not the first one's.
        notifications.getNotification("EF123456789BR".hashCode()).actions[0].actionIntent.send();

        // The action's effect reaches the server from background work, so this polls until the
        // package reads as seen.
        waitUntil(() -> seen("EF123456789BR"));
        assertNull(notifications.getNotification("EF123456789BR".hashCode()));
        // The other package must stay unseen, and its notification must be the only one left.
        assertFalse(seen("CD123456789BR"));
        assertEquals(1, notifications.size());
    }

    private boolean seen(String code) {
        try {
            // A package counts as seen when the server's answer carries tem_atualizacoes false;
            // the match is on the compact JSON text.
            return device.request("GET", "pacotes/" + code + "/", null).contains("\"tem_atualizacoes\":false");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void newToken() {
        Intent newToken = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "novo");
        Robolectric.buildService(FirebaseMessageListenerService.class, newToken).create().startCommand(0, 1);
    }

    @Test
    public void newTokenRegistersTheDevice() throws Exception {
        newToken();

        // Registration runs as queued work, so this waits for User to report it done.
        waitUntil(User::isCloudRegistered);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The token compared is the one the messaging instance reports, not the intent's extra.
        assertTrue(device.request("GET", "usuario/", null).contains("\"token\":\"" + token + "\""));
        assertEquals(token, User.getCloudTypeAndToken().second);
    }

    @Test
    public void refusedRegistrationIsRetried() throws Exception {
        // A wrong Basic header makes the server refuse the token registration.
        User.setUser(new User(device.username, "Basic errada"));
        newToken();

        // retry(): back to ENQUEUED after a run, to be run again after the backoff.
        waitUntil(() -> {
            WorkInfo work = tokenWork();
            // An attempt count above zero together with ENQUEUED means a run already happened and
            // was rescheduled, not that the work still waits for its first run.
            return work != null && work.getRunAttemptCount() > 0 && work.getState() == WorkInfo.State.ENQUEUED;
        });
        // No cloud config is stored while registration keeps failing.
        assertFalse(User.hasCloudConfig());
    }

    private WorkInfo tokenWork() {
        try {
            // Only the first entry under this unique work name is read; an empty list gives null,
            // which the poll treats as not yet.
            List<WorkInfo> work = WorkManager.getInstance(device.context).getWorkInfosForUniqueWork("FirebaseMessagingTokenWorker").get();
            return work.isEmpty() ? null : work.get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void listStartRefreshesPremiumAndRegistersTheDevice() throws Exception {
        // Premium is set locally first, so seeing it turn false shows that the list fetched the
        // account's state from the server.
        User.setPremium(true);

        Robolectric.buildActivity(ListPackageActivity.class).setup();

        // Both jobs that the list starts are awaited in one condition.
        waitUntil(() -> !User.getUser().hasPremium() && User.isCloudRegistered());
    }
}
