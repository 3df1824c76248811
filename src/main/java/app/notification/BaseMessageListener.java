package app.notification;

import a0.k0_2;
import a0.m_2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.text.TextUtils;

import b0.d_2;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.Tracking;
import br.com.melvovo.android.service.MarcarComoLidoBroadcastReceiver;
import br.com.melvovo.android.ui.activity.DetailPackageActivity;

import java.util.Map;

import app.util.AppLog;

public abstract class BaseMessageListener {

	/**
	 * Shows a notification for a push payload. Package updates need pacote_codigo, situacao and
	 * status, and otherwise a tipo of TESTE shows a plain test notification. Any other payload is
	 * only logged.
	 */
	public static void handleMessage(Context context, Map data) {
		AppLog.logInfo("BaseMessageListener", "onMessageReceived");

		k0_2 notificationManagerCompat = k0_2.d(context);

		if (!notificationManagerCompat.a()){ // verifica se as notificacoes estão permitidas no sistema operacional
			return;
		}

		// All three keys must be present, and a tracking payload takes priority even when tipo is
		// TESTE.
		boolean isPackageTrackingMessage = data.containsKey("pacote_codigo") && data.containsKey("situacao") && data.containsKey("status");
		boolean isTestMessage = TextUtils.equals((CharSequence) data.get("tipo"), "TESTE");

		if (isPackageTrackingMessage) {
			AppLog.logInfo("BaseMessageListener", "onMessageReceived.isPackageTrackingMessage.true");

			// These values are cast to String, so a non-string value throws ClassCastException.
			String name = (String) data.get("pacote_nome");
			String code = (String) data.get("pacote_codigo");
			String trackingMessage = (String) data.get("situacao");

			Tracking codeTracking = Tracking.newInstance();
			codeTracking.setIcon((String) data.get("status"));

			Intent notificationIntent = new Intent(context, DetailPackageActivity.class);
			notificationIntent.putExtra("FROM_NOTIFICATION", true);
			notificationIntent.putExtra("PACKAGE_CODE", code);
			notificationIntent.putExtra("PACKAGE_NAME", name);

			// Opening from the notification clears any existing task, so the detail screen starts
			// as a fresh task.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			int notificationId = 0;

			// The same code always gives the same id, so a newer update replaces the older
			// notification. A null code falls back to 0, which test messages also use.
			if (code != null) {
				notificationId = code.hashCode();
			}

			Intent displayIntent = new Intent(context, MarcarComoLidoBroadcastReceiver.class);
			displayIntent.setAction("ACTION_HAS_UPDATES_UPDATE");
			displayIntent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
			displayIntent.putExtra("PACKAGE_CODE", code);

			int flags = 0;

			// FLAG_IMMUTABLE exists only from API 23, so older versions get no flags.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				flags = PendingIntent.FLAG_IMMUTABLE;
			}

			// The open action uses notificationId as its request code so each package gets its own
			// PendingIntent. Extras alone do not tell PendingIntents apart.
			notificationManagerCompat.f(
					notificationId,
					new m_2.e_2(context, "default")
							.k(TextUtils.isEmpty(name) ? code : name)
							.j(trackingMessage)
							.w(new m_2.c_2().h(trackingMessage))
							.u(R.drawable.ic_notification_icon)
							.o(BitmapFactory.decodeResource(context.getResources(), codeTracking.getStatusIcon()))
							.h(d_2.c(context, R.color.red_normal))
							.f(true)
							.a(2131165356, "Marcar como visto", PendingIntent.getBroadcast(context, 123, displayIntent, flags))
							.v(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
							.i(PendingIntent.getActivity(context, notificationId, notificationIntent, flags))
							.b()
			);
		} else if (isTestMessage) {
			AppLog.logDebug("BaseMessageListener", "onMessageReceived.isTestMessage.true");

			notificationManagerCompat.f(0,
					new m_2.e_2(context, "default")
							.k((CharSequence) data.get("title"))
							.j((CharSequence) data.get("message"))
							.w(new m_2.c_2().h((CharSequence) data.get("message")))
							.u(R.drawable.ic_notification_icon)
							.h(d_2.c(context, R.color.red_normal))
							.v(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
							.b()
			);

		} else {
			AppLog.logDebug("BaseMessageListener", "onMessageReceived.?");
		}
	}
}
