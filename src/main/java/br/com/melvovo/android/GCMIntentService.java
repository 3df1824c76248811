/*
 * Handles push messages for tracked packages. For each push it refreshes the package from the
 * tracking API, or falls back to the JSON carried in the push, saves it through SyncService, and
 * posts a notification for that package built from the user's settings in "Melvovo.prefs". The
 * registration and unregistration callbacks report the device's push id to the server through
 * sendPushId. Both network calls use HTTP Basic auth with the Username and Password stored in the
 * same preferences.
 */
package br.com.melvovo.android;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import br.com.melvovo.android.data.PackageInfo;
import br.com.melvovo.android.data.Usuario;
import br.com.melvovo.android.data.provider.util.DbUtils;
import br.com.melvovo.android.services.NotificationIgnoreService;
import br.com.melvovo.android.services.SyncService;
import br.com.melvovo.android.ui.Melvovo;
import br.com.melvovo.android.ui.PackageViewer;
import br.com.melvovo.android.ui.PackageViewerHC;
import br.com.melvovo.android.util.Util;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldebex.android.util.HttpUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class GCMIntentService extends GCMBaseIntentService {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Set at the start of each onMessage call and read later in that same call, so it is only
	 * valid inside onMessage.
	 */
	private SharedPreferences prefs;

	public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d("melvovo", "GCM Error: " + errorId);

	}

	@SuppressLint("NewApi")
	@Override
	protected void onMessage(Context context, Intent data) {

		//Log autom√°tico de tudo que vem
		Bundle b = data.getExtras();
		Set<String> keys = b.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next();
			// Throws a NullPointerException if any extra is present with a null value.
			Log.d("melvovo", "Received GCM: "+key+" -> "+b.get(key).toString());
		}
		
		
		prefs = getSharedPreferences("Melvovo.prefs", 0);
		String pack = data.getStringExtra("data");

		// The collapse_key extra is used as the package code. A successful fetch from the API
		// takes priority over the push payload, and the "data" JSON is parsed only when the fetch
		// returns null.
		PackageInfo r = syncSinglePackage(data.getStringExtra("collapse_key"));
		if (r == null) {
			try {
				// The payload's dates must match "dd/MM/yyyy HH:mm". Any parse failure is logged
				// to Crashlytics and ends the call without a notification.
				r = new GsonBuilder().setDateFormat("dd/MM/yyyy HH:mm")
						                             .create().fromJson(
								pack, PackageInfo.class);
			} catch (Exception e) {
				Log.d("melvovo","Could not sync package: "+pack);
				Crashlytics.logException(e);
				
				/* TODO: Investigar os push que vem aqui */
				Crashlytics.log(Log.WARN, "melvovo", "Could not parse GCM data: " + pack);
				return;
			}
		}

		// Analytics, the LastSync time and the notification happen only when SyncService reports
		// the package was updated. Otherwise only a log line is written.
		if (r != null && SyncService.updatePackage(context, r)) {
			
			EasyTracker.getInstance().setContext(context);
			if (r.getLast_tracking() != null) {
				if (r.getLast_tracking().getStatus() != null) {
					EasyTracker.getTracker().sendEvent("ui_action", "notification", r.getLast_tracking().getStatus(), 0L);
				} else {
					EasyTracker.getTracker().sendEvent("ui_action", "notification", "indisponivel", 0L);
				}
			} else {
				EasyTracker.getTracker().sendEvent("ui_action", "notification", "indisponivel", 0L);
			}
			Log.d("melvovo","GCM package synced: "+r);
			// LastSync is recorded before the NOTIFICATION_ENABLED check, so it is still updated
			// when the user has turned notifications off.
			getSharedPreferences("Melvovo.prefs", 0).edit().putLong("LastSync", System.currentTimeMillis()).commit();

			// Creating Intent
			if (this.prefs.getBoolean("NOTIFICATION_ENABLED", true) == false)
				return;

			Intent intent0 = new Intent(Intent.ACTION_SYNC, null, context,
					SyncService.class);
			// Tapping the "Arquivar" action runs SyncService with method 4, the package code and
			// the GCM flag.
			intent0.putExtra("SYNC_METHOD", 4);
			intent0.putExtra("br.com.melvovo.android.extra.PACKAGE", r.getCode());
			intent0.putExtra("br.com.melvovo.android.extra.GCM", true);

			// Creating PendingIntents
			PendingIntent pendingIntent0 = PendingIntent.getService(context, r
					.getCode().hashCode(), intent0, 0);

			// A missing last tracking entry shows as "indisponivel", as in the event above.
			String status = r.getLast_tracking() != null ? r.getLast_tracking().getStatus() : "indisponivel";
			// With no last tracking entry, the place is an empty string. For code "AB123", status
			// "Entregue" and place "X", the ticker reads "AB123 - Entregue - X".
			String place = r.getLast_tracking() != null ? r.getLast_tracking().getPlace() : "";
			String tipoDescription =   r.getCode() + " - " + status
					+ " - " + place;
			// Creating Notification
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					context);

			notificationBuilder.setSmallIcon(R.drawable.ic_notification_bar);
			notificationBuilder.setTicker(tipoDescription);
			notificationBuilder.setContentTitle(r.getCode());
			notificationBuilder.setContentText(status);
			notificationBuilder.setAutoCancel(true);

			// Falls back to the system default notification sound URI when the user has not picked
			// a ringtone.
			notificationBuilder.setSound(Uri.parse(prefs.getString("NOTIFICATION_RINGTONE",
							"content://settings/system/notification_sound")));

			// The color is stored as a decimal string and parsed as a Long before being narrowed
			// to int. This lets an ARGB value such as 4294901760 (0xFFFF0000) parse and become
			// -65536. A non-numeric string throws NumberFormatException. The LED blinks 600 ms on
			// and 600 ms off.
			notificationBuilder.setLights(
					Long.valueOf(prefs.getString("NOTIFICATION_COLOR",
									getString(R.string.default_color_value))).intValue(),
					600, 600);

			if (prefs.getBoolean("NOTIFICATION_VIBRATE", false)) {
				// No initial delay, then one vibration of 1000 ms.
				long[] vibrate = { 0l, 1000l };
				notificationBuilder.setVibrate(vibrate);
			}

			// add simple acoes
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
					&& r.isDelivered() || r.isForce_delivered()) {
				// This branch runs when the API level is at least Jelly Bean and the package is
				// delivered, and also whenever force_delivered is true, because && binds tighter
				// than ||.
				notificationBuilder.addAction(R.drawable.ic_ab_archive,
						"Arquivar", pendingIntent0);
			}

			PendingIntent pendingIntent1 = null;

			// Large and extra-large layouts open the main Melvovo activity directly. Smaller
			// screens open a package viewer with a synthetic back stack.
			if (getResources().getBoolean(R.bool.large_layout)
					|| getResources().getBoolean(R.bool.extra_large_layout)) {
				Intent intent1 = null;
				intent1 = new Intent(context, Melvovo.class);
				intent1.setAction("android.intent.action.VIEW");
				intent1.putExtra("PACKAGE", r.getCode());
				intent1.setData(Uri.parse("custom://" + r.getCode()));
				pendingIntent1 = PendingIntent.getActivity(context, r
						.getCode().hashCode(), intent1, 0);
			}
			else {
				Intent intent1 = null;
				if(Util.isHoneycomb()) {
					intent1 = new Intent(context, PackageViewerHC.class);
				}
				else
					intent1 = new Intent(context, PackageViewer.class);
			
				intent1.putExtra("PACKAGE", r.getCode());
				intent1.setData(Uri.parse("custom://" + r.getCode()));

				TaskStackBuilder builder = TaskStackBuilder.create(this);
				// The back stack is built from PackageViewer's declared parents, even when the
				// Honeycomb viewer is the one being launched.
				builder.addParentStack(PackageViewer.class);
				builder.addNextIntent(intent1);
				// The root intent of the stack also gets the package code, so navigating up still
				// knows which package was open.
				builder.editIntentAt(0).putExtra("PACKAGE", r.getCode());
				pendingIntent1 = builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

			}

			notificationBuilder.setContentIntent(pendingIntent1);

			// intent ao descartar a notificacao
			Intent deleteIntent = new Intent(context,
					NotificationIgnoreService.class);
			// Runs NotificationIgnoreService when the user dismisses the notification. It shares
			// the hashCode request code but targets a different component, so it stays a separate
			// PendingIntent.
			deleteIntent.putExtra("br.com.melvovo.android.extra.PACKAGE", r.getCode());
			PendingIntent pendingIntent2 = PendingIntent.getService(context, r
					.getCode().hashCode(), deleteIntent, 0);

			notificationBuilder.setDeleteIntent(pendingIntent2);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(
						notificationBuilder);

				bigTextStyle.setBigContentTitle(r.getCode());
				// The expanded text repeats status and place, and adds the package tags on a
				// second line when any exist.
				String mensagem = status + " - "
						+ place;
				if (r.getTags() != null && r.getTags().length > 0)
					mensagem += "\n" + DbUtils.getTags(r);
				bigTextStyle.bigText(mensagem);
				notificationBuilder.setStyle(bigTextStyle);
			}

			// Notifying user
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification id is the code's hashCode, so a later push for the same package
			// replaces the earlier notification instead of adding another.
			notificationManager.notify(r.getCode().hashCode(),
					notificationBuilder.build());
		}
		else {
			Log.d("melvovo","Could not sync package: "+pack);
		}

	}

	@Override
	protected void onRegistered(Context context, String id) {
		Log.d("melvovo", "GCM Registered: " + id);
		// Reports the new registration id so the server can send pushes to this device.
		sendPushId(this, id);
	}

	@Override
	protected void onUnregistered(Context context, String id) {
		Log.d("melvovo", "GCM Unregistered: " + id);
		// Passing null clears the push id on the server and turns Android notifications off for
		// the user.
		sendPushId(this, null);
	}

	/**
	 * Sends the user record to the server with an HTTP PUT. A null or empty pushId sets
	 * notificar_android to false and android_push to "". Any other value enables notifications
	 * with that id. Failures are only printed, and nothing is returned.
	 */
	public static void sendPushId(Context c, String pushId) {
		SharedPreferences prefs = c.getSharedPreferences("Melvovo.prefs",
				0);
		String username = prefs.getString("Username", "");
		String password = prefs.getString("Password", "");

		Usuario u = new Usuario();
		u.setUsername(username);
		if (!TextUtils.isEmpty(pushId)) {
			u.setNotificar_android(true);
			u.setAndroid_push(pushId);
		} else {
			u.setNotificar_android(false);
			u.setAndroid_push("");
		}

		HttpPut get = new HttpPut("https://tracking-service.example/api/v2//usuario/");

		DefaultHttpClient client = (DefaultHttpClient) HttpUtil.getHttpClient(c);
		get.addHeader("content-type", "application/json");
		try {

			// Username e password
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username,
					password);
			get.addHeader(new BasicScheme().authenticate(creds, get));

			// Colocando JSON na entidade
			StringEntity jsonobjstringEntity = new StringEntity(new Gson()
					.toJson(u, Usuario.class));
			get.setEntity(jsonobjstringEntity);

			HttpResponse response = client.execute(get);

			// Reads the response body to the end and discards it; the result is not checked.
			EntityUtils.toString(response.getEntity());

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AuthenticationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one package by code with an authenticated GET and turns the body into a PackageInfo
	 * through SyncService.parsePackage. Returns null when one of the caught network, auth or JSON
	 * exceptions occurs.
	 */
	private PackageInfo syncSinglePackage(String code) {
		Log.d("melvovo", "Syncing package from push: "+code);
		HttpGet get = new HttpGet("https://tracking-service.example/api/v2/pacotes/" + code);
		String result = null;

		SharedPreferences prefs = getSharedPreferences("Melvovo.prefs", 0);
		String username = prefs.getString("Username", "");
		String password = prefs.getString("Password", "");
		
		DefaultHttpClient client = (DefaultHttpClient) HttpUtil.getHttpClient(this);
		try {
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username,
					password);
			get.addHeader(new BasicScheme().authenticate(creds, get));

			HttpResponse response = client.execute(get);
			result = EntityUtils.toString(response.getEntity());

			PackageInfo p = SyncService.parsePackage(code, result);

			return p;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (AuthenticationException e) {
			e.printStackTrace();
		}

		return null;
	}
}
