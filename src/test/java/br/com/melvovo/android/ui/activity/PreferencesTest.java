/*
 * Drives the package list screen under Robolectric through three paths: opening the preferences
 * screen from the toolbar menu and turning cloud notifications off, logging out, and using the
 * notification menu item. TestDevice supplies the user, an Android context, a request helper that
 * reads the server's user data, and the waiting helpers. setUp registers a push token for that
 * user before each test, which is why the preferences switch starts enabled and checked.
 * openPreferences calls startList itself and then stores the list and the open request in fields
 * that the test bodies read afterwards.
 */
package br.com.melvovo.android.ui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.tracking.databinding.PreferencesBindingImpl;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.User;
import br.com.melvovo.android.service.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static br.com.melvovo.android.service.TestDevice.hasText;
import static br.com.melvovo.android.service.TestDevice.idle;
import static br.com.melvovo.android.service.TestDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The preferences screen and the list's notification item, from the list, against the API server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.PlayServicesInstalled.class)
public class PreferencesTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own device and
     * nothing carries over through this field.
     */
    private final TestDevice device = new TestDevice();
    /**
     * Assigned by startList; the tests later click its menu items, hand it results and read the
     * intents it started.
     */
    private ListPackageActivity list;
    private ShadowActivity.IntentForResult opened;

    @Before
    public void setUp() {
        // The token named after the user is what the logout test expects to disappear: once it is
        // dropped, the user data no longer contains "cloudConfig".
        device.registerToken("token-" + device.username);
    }

    private Menu startList() throws InterruptedException {
        // setup() takes the activity through create, start and resume, but the menu item is still
        // polled for below rather than assumed to be present.
        list = Robolectric.buildActivity(ListPackageActivity.class).setup().get();
        Menu menu = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu();
        // The item is looked up on the toolbar's own menu, so the wait ends only once that menu
        // has been filled.
        waitUntil(() -> menu.findItem(R.id.menu_preferences) != null);
        return menu;
    }

    private PreferencesBindingImpl openPreferences() throws InterruptedException {
        startList();
        shadowOf(list).clickMenuItem(R.id.menu_preferences);
        // The preferences screen must be started for a result; the cloud-switch test later hands
        // the result back to the list under this same request.
        opened = shadowOf(list).getNextStartedActivityForResult();
        // Request code 4 is the code the list is expected to use when it opens preferences.
        assertEquals(4, opened.requestCode);
        // Building the activity with the list's own intent gives it whatever extras the list put
        // there.
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, opened.intent).setup().get();
        // The cast exposes the generated binding's view fields, such as greetingText, cloudSwitch
        // and rowFour.
        return (PreferencesBindingImpl) preferences.binding;
    }

    @Test
    public void cloudSwitchTurnsPushOffOnTheServerAndTheListSaysSaved() throws Exception {
        PreferencesBindingImpl binding = openPreferences();
        assertEquals("Olá, " + device.username, binding.greetingText.getText().toString());
        assertTrue(binding.cloudSwitch.isEnabled() && binding.cloudSwitch.isChecked());

        // The switch starts checked, so one click turns it off.
        binding.cloudSwitch.performClick();

        // The result code is set only after the change has gone through, so polling it also waits
        // for the server call.
        waitUntil(() -> shadowOf((Activity) binding.getRoot().getContext()).getResultCode() == Activity.RESULT_OK);
        assertFalse(User.isCloudNotificationsEnabled());
        // The change is checked on both sides: the local flag above, and here the "habilitado"
        // value in the server's user data.
        assertTrue(device.request("GET", "usuario/", null).contains("\"habilitado\":false"));
        // The two activities were built separately, so the preferences result is passed to the
        // list by hand; the list then shows the saved-changes message.
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf((Activity) binding.getRoot().getContext()).getResultIntent());
        waitUntil(() -> hasText(list.getWindow().getDecorView(), "Alterações salvas com sucesso!"));
    }

    @Test
    public void logoutDropsTheTokenAndTheUserAndEndsOnRegister() throws Exception {
        PreferencesBindingImpl binding = openPreferences();
        Activity preferences = (Activity) binding.getRoot().getContext();

        // Judging by the assertions that follow, rowFour is the logout row.
        binding.rowFour.performClick();

        // Logout ends with preferences finishing, so the checks below wait for that.
        waitUntil(preferences::isFinishing);
        assertFalse(User.hasUser());
        // With no "cloudConfig" left in the user data, the push token has been removed on the
        // server as well.
        assertFalse(device.request("GET", "usuario/", null).contains("cloudConfig"));
        Intent launcher = shadowOf(preferences).getNextStartedActivity();
        assertEquals(ListPackageActivity.class.getName(), launcher.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the relaunched list start a new task, clearing the old
        // list and preferences screens.
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        ListPackageActivity restarted = Robolectric.buildActivity(ListPackageActivity.class, launcher).setup().get();
        // With no user stored, the relaunched list at once starts RegisterActivity.
        assertEquals(RegisterActivity.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationItemExplainsThenOpensTheSettings() throws Exception {
        // Turning system notifications off is what makes the notification menu item visible.
        shadowOf((NotificationManager) device.context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertTrue(startList().findItem(R.id.notifications_preferences).isVisible());
        shadowOf(list).clickMenuItem(R.id.notifications_preferences);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(hasText(dialog.getWindow().getDecorView(), list.getString(R.string.dialog_message_notifications)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks still queued on the main looper, so the work of the positive-button click
        // is done before the assertions.
        idle();

        // The item shows only when the system no longer asks: the app's notification settings open.
        assertNull(shadowOf(list).getLastRequestedPermission());
        Intent settings = shadowOf(list).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(list.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
