/*
 * Runs once per process start. It compares the saved last_app_version with the installed
 * versionCode and starts a table update through SyncService when the app has been upgraded. It
 * also seeds the notification LED color so the push handler always finds a value, and then starts
 * Crashlytics.
 */
package br.com.melvovo.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import br.com.melvovo.android.services.SyncService;

import com.crashlytics.android.Crashlytics;
import com.daldebex.severino.BaseApp;

public class MelvovoApp extends BaseApp {

	@Override
	public final void onCreate() {
		super.onCreate();

		// se está atualizando, atualizar formato da tabela
		SharedPreferences prefs = getSharedPreferences("Melvovo.prefs", 0);
		// When the key is absent, 13 is assumed. An install with a higher versionCode and no saved
		// value therefore still triggers the update.
		int ultimaVersao = prefs.getInt("last_app_version", 13);

		// This method stores the new version only in the else branch, so it never records the new
		// version when it starts an update.
		if (ultimaVersao < getVersionCode(this))
			updateFuckingTables();
		else
			prefs.edit().putInt("last_app_version",
							getVersionCode(this)).commit();
		
		if(!prefs.contains("NOTIFICATION_COLOR")) {
			prefs.edit().putString("NOTIFICATION_COLOR",
					getString(R.string.default_color_value)).commit();
		}

		Crashlytics.start(this);
		
	}

	public static String getVersionName(Context c) {
		String version = "1.0.0";

		try {
			PackageInfo pi = c.getPackageManager().getPackageInfo(
					c.getPackageName(),
					PackageManager.GET_META_DATA);

			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	public static int getVersionCode(Context c) {
		// Returns 1 when the package lookup fails.
		int version = 1;

		try {
			PackageInfo pi = c.getPackageManager().getPackageInfo(
					c.getPackageName(),
					PackageManager.GET_META_DATA);

			version = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	private void updateFuckingTables() {
		Intent intent = new Intent(this, SyncService.class);
		// informa o metodo de sincronizacao: atualizacao das tabelas
		intent.putExtra("SYNC_METHOD", 9);
		startService(intent);
	}
	
}
