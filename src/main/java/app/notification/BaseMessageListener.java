/*
 * Turns a push message's data map into a system notification, and shows nothing when the app's
 * notifications are off. A map with a package code, situation and status gets a per-package
 * notification that opens the detail screen and offers a mark-as-seen action. A map with tipo
 * TESTE gets a plain title-and-message notification, and anything else is only logged.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.Tracking;
import br.com.melvovo.android.service.MarcarComoLidoBroadcastReceiver;
import br.com.melvovo.android.ui.activity.DetailPackageActivity;

import java.util.Map;

import app.util.AppLog;

public abstract class BaseMessageListener {

	public static void handleMessage(Context context, Map data) {
		AppLog.logInfo("BaseMessageListener", "onMessageReceived");

		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

		if (!notificationManagerCompat.areNotificationsEnabled()){ // verifica se as notificacoes estão permitidas no sistema operacional
			return;
		}

		// Only key presence is checked; because this test runs first, a map also tagged TESTE
		// still takes the package branch.
		boolean isPackageTrackingMessage = data.containsKey("pacote_codigo") && data.containsKey("situacao") && data.containsKey("status");
		boolean isTestMessage = TextUtils.equals((CharSequence) data.get("tipo"), "TESTE");

		if (isPackageTrackingMessage) {
			AppLog.logInfo("BaseMessageListener", "onMessageReceived.isPackageTrackingMessage.true");

			// pacote_nome may be absent; the notification title then falls back to the package
			// code.
			String name = (String) data.get("pacote_nome");
			String code = (String) data.get("pacote_codigo");
			String trackingMessage = (String) data.get("situacao");

			// The status string set on a fresh Tracking decides the large icon through
			// getStatusIcon.
			Tracking codeTracking = Tracking.newInstance();
			codeTracking.setIcon((String) data.get("status"));

			Intent notificationIntent = new Intent(context, DetailPackageActivity.class);
			notificationIntent.putExtra("FROM_NOTIFICATION", true);
			notificationIntent.putExtra("PACKAGE_CODE", code);
			notificationIntent.putExtra("PACKAGE_NAME", name);

			// CLEAR_TASK with NEW_TASK clears the existing task before the detail screen starts,
			// so Back does not lead to earlier screens.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			// Hashing the code lets a later update for the same package replace its notification;
			// code AB gives 65*31+66 = 2081, and a null code gives 0.
			int notificationId = 0;

			if (code != null) {
				notificationId = code.hashCode();
			}

			// The receiver gets the same id and the code, so the action can be tied to this
			// package's notification.
			Intent markAsSeenIntent = new Intent(context, MarcarComoLidoBroadcastReceiver.class);
			markAsSeenIntent.setAction("ACTION_HAS_UPDATES_UPDATE");
			markAsSeenIntent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
			markAsSeenIntent.putExtra("PACKAGE_CODE", code);

			// FLAG_IMMUTABLE exists from API 23 (M), so older devices get no flags.
			int flags = 0;

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				flags = PendingIntent.FLAG_IMMUTABLE;
			}

			// Both actions use notificationId as their request code so each package gets its own
			// PendingIntents. Extras alone do not tell PendingIntents apart.
			notificationManagerCompat.notify(
					notificationId,
					new NotificationCompat.Builder(context, "default")
							.setContentTitle(TextUtils.isEmpty(name) ? code : name)
							.setContentText(trackingMessage)
							.setStyle(new NotificationCompat.BigTextStyle().bigText(trackingMessage))
							.setSmallIcon(R.drawable.ic_notification_icon)
							.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), codeTracking.getStatusIcon()))
							.setColor(ContextCompat.getColor(context, R.color.red_normal))
							.setAutoCancel(true)
							.addAction(R.drawable.ic_action_seen, "Marcar como visto", PendingIntent.getBroadcast(context, notificationId, markAsSeenIntent, flags))
							.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
							.setContentIntent(PendingIntent.getActivity(context, notificationId, notificationIntent, flags))
							.build()
			);
		} else if (isTestMessage) {
			// Test notifications always use id 0, so each replaces the previous one, and they
			// share that id with package notifications whose code is null.
			AppLog.logDebug("BaseMessageListener", "onMessageReceived.isTestMessage.true");

			notificationManagerCompat.notify(0,
					new NotificationCompat.Builder(context, "default")
							.setContentTitle((CharSequence) data.get("title"))
							.setContentText((CharSequence) data.get("message"))
							.setStyle(new NotificationCompat.BigTextStyle().bigText((CharSequence) data.get("message")))
							.setSmallIcon(R.drawable.ic_notification_icon)
							.setColor(ContextCompat.getColor(context, R.color.red_normal))
							.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
							.build()
			);

		} else {
			AppLog.logDebug("BaseMessageListener", "onMessageReceived.?");
		}
	}
}
