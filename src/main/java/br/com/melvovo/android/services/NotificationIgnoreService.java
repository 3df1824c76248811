/*
 * Logs the package named in an incoming intent and reports a notification dismiss event to Google
 * Analytics.
 */
package br.com.melvovo.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;

public class NotificationIgnoreService extends IntentService{

	public NotificationIgnoreService() {
		super(NotificationIgnoreService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String pack = intent.getStringExtra("br.com.melvovo.android.extra.PACKAGE");
		Log.d("melvovo", "Package dismissed: "+pack);
		// Sets a context before the tracker sends; the application context outlives this
		// short-lived service.
		EasyTracker.getInstance().setContext(getApplicationContext());
		EasyTracker.getTracker().sendEvent("ui_action", "notification", "dismiss", 0L);
	}
}
