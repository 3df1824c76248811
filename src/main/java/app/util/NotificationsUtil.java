package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import br.com.melvovo.android.R;
import dialogs.DialogUtils;

/**
 * Utility class for managing notification permission and checking if the preferences link in
 * the options menu should be displayed.
 * <p>
 * The menu item is only shown on Android 13 (API level 33) or higher, when notifications are
 * disabled and the system would no longer show the permission rationale.
 * <p>
 * Usage:
 * - inflateMenu(), to be called in onCreateOptionsMenu() of an activity.
 * - onMenuItemSelected(), to be called in onOptionsItemSelected() of the same activity.
 * - shouldShowPrompt(), to check whether notifications or the "default" channel are disabled.
 * <p>
 * Selecting the menu item shows a dialog whose button either requests the notification
 * permission or opens the Android notification settings for the app.
 * <p>
 * The shared instance is returned by {@link #getInstance()}.
 */
public class NotificationsUtil {
    /**
     * Set on the first getInstance call.
     */
    public static NotificationsUtil instance;

    public static void requestPermission(final NotificationsUtil util, final Activity activity) {
        util.requestNotificationPermission(activity);
    }

    public static void openNotificationSettings(final NotificationsUtil util, final Activity activity) {
        util.openAppNotificationSettings(activity);
    }

    public static NotificationsUtil getInstance() {
        if (instance == null) {
            instance = new NotificationsUtil();
        }

        return instance;
    }

    public boolean areNotificationsEnabled(final Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /*
        NOTE: API level 26 is Android Oreo.
     */
    public boolean isPreOreo() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    /*
        NOTE: API level 33 is Android Tiramisu, which has the POST_NOTIFICATIONS
        runtime permission.
     */
    public boolean isPreTiramisu() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
    }

    // True when notifications are off and the system would not show the permission rationale
    public final boolean isPermissionPermanentlyDenied(final Activity activity) {
        if (isPreTiramisu()) {
            return false;
        }

        final boolean areNotificationsEnabled = areNotificationsEnabled(
                activity.getApplicationContext()
        );
        if (areNotificationsEnabled) {
            return false;
        }

        final boolean shouldShowRequestPermissionRationale =
                activity.shouldShowRequestPermissionRationale(
                        Manifest.permission.POST_NOTIFICATIONS
                );
        AppLog.logInfo(
                "NotificationsUtil",
                "shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale
        );

        return !shouldShowRequestPermissionRationale;
    }

    public boolean isChannelEnabled(final Context context, final String channelId) {
        // Always true below API 26, which has no channels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }

        // Only IMPORTANCE_NONE counts as disabled; any other importance counts as enabled.
        return ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE)
        ).getNotificationChannel(channelId)
                .getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    public final void openAppNotificationSettings(final Activity activity) {
        final Intent intent;

        // API 26+ opens the app's notification page by EXTRA_APP_PACKAGE. Older releases open the
        // app details page through a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }

        activity.startActivity(intent);
    }

    public final void requestNotificationPermission(final Activity activity) {
        // 101 is the request code passed back to onRequestPermissionsResult; a result handler must
        // match it.
        ActivityCompat.requestPermissions(
                activity,
                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                101
        );
    }

    /**
     * False below API 33. Otherwise true only when notifications are off and no rationale would be
     * shown.
     */
    public boolean shouldShowMenuItem(final Activity activity) {
        if (isPreTiramisu()) {
            return false;
        }

        AppLog.logInfo("NotificationsUtil", "passesMenuConditions");

        return isPermissionPermanentlyDenied(activity)
                && !areNotificationsEnabled(activity.getApplicationContext());
    }

    public final void showPreferencesDialog(final Activity activity) {
        // Decided once when the dialog is built; the button acts on this value, not on the state
        // at click time. A permanently denied permission is no longer asked for: the settings open.
        final boolean shouldRequest = !isPermissionPermanentlyDenied(activity);

        DialogUtils.builder(activity)
                .setTitle(R.string.analytics_not_explanation)
                .setMessage(R.string.dialog_message_notifications)
                .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (shouldRequest) {
                            requestPermission(NotificationsUtil.this, activity);
                        } else {
                            openNotificationSettings(NotificationsUtil.this, activity);
                        }
                    }
                })
                .show();
    }

    public void onPreferencesClicked(final Activity activity) {
        AppLog.logInfo("NotificationsUtil", "tryClickPreferencesSection=");

        showPreferencesDialog(activity);
    }

    public void inflateMenu(final Activity activity, final MenuInflater inflater, final Menu menu) {
        if (!shouldShowMenuItem(activity)) {
            return;
        }

        inflater.inflate(R.menu.menu_notifications_preferences, menu);
    }

    /**
     * Conditions are checked again since they may have changed after inflateMenu. A false return
     * lets the activity pass the item on.
     */
    public boolean onMenuItemSelected(final Activity activity, final int itemId) {
        if (!shouldShowMenuItem(activity)) {
            return false;
        }

        if (itemId != R.id.notifications_preferences) {
            return false;
        }

        showPreferencesDialog(activity);

        return true;
    }

    /**
     * Below API 26, prompt when notifications are off. From API 26, also prompt when the "default"
     * channel is blocked; the last two blocks apply the same test to API 26-32 and 33+.
     */
    public boolean shouldShowPrompt(final Activity activity) {
        final Context context = activity.getApplicationContext();
        boolean showPrompt = false;

        if (isPreOreo()) {
            showPrompt = !areNotificationsEnabled(context);
        }

        if (!isPreOreo()) {
            if (isPreTiramisu()) {
                showPrompt = !areNotificationsEnabled(context);

                if (!showPrompt) {
                    showPrompt = !isChannelEnabled(context, "default");
                }
            }
        }

        if (!isPreOreo()) {
            if (!isPreTiramisu()) {
                showPrompt = !areNotificationsEnabled(context);

                if (!showPrompt) {
                    showPrompt = !isChannelEnabled(context, "default");
                }
            }
        }

        return showPrompt;
    }
}
