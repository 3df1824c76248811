/*
 * Receives Firebase Cloud Messaging data messages and token refreshes. Each message's data map
 * goes to BaseMessageListener.handleMessage with this service as context, and each new token
 * schedules FirebaseMessagingTokenWorker.
 */
package br.com.melvovo.android.service.push;

import androidx.annotation.NonNull;

import app.notification.BaseMessageListener;

import br.com.melvovo.android.service.cloud.FirebaseMessagingTokenWorker;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseMessageListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        BaseMessageListener.handleMessage(this, data);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // The new token is not passed on; the worker fetches the current token itself when it
        // runs.
        super.onNewToken(token);

        // Faz o update do token na API
        FirebaseMessagingTokenWorker.enqueue(getApplicationContext());
    }
}
