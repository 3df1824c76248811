/*
 * Dismisses a notification and tells the API that a package has been read, in response to a
 * broadcast. The notification is cancelled first whenever an id extra is present. The markAsRead
 * call is sent only when User.getUser() returns a user and the intent carries PACKAGE_CODE. The
 * call runs asynchronously, and its response and failure are both ignored.
 */
package br.com.melvovo.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import app.network.ApiClient;
import app.util.AppLog;

import br.com.melvovo.android.model.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MarcarComoLidoBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The cancel happens before the user and package checks, so the notification is dismissed
        // even when the API call is skipped.
        if (intent.hasExtra("EXTRA_NOTIFICATION_ID")) {
            // Dismiss notification
            NotificationManagerCompat.from(context).cancel(intent.getIntExtra("EXTRA_NOTIFICATION_ID", -1));
        }

        // Mark as read on API
        User user = User.getUser();

        if (null == user) {
            AppLog.logDebug("MarcarComoLidoBroadcastReceiver", "onReceive.user.null");
            return;
        }

        // A missing PACKAGE_CODE ends the receiver after the dismissal, with nothing sent.
        String packageCode = intent.getStringExtra("PACKAGE_CODE");
        if (packageCode == null) {
            AppLog.logDebug("MarcarComoLidoBroadcastReceiver", "onReceive.packageCode.null");
            return;
        }

        Call<Void> call = ApiClient.createApi(user).markAsRead(packageCode);
        // enqueue returns at once, so onReceive finishes before the request completes.
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                // Supress
            }
        });
    }
}
