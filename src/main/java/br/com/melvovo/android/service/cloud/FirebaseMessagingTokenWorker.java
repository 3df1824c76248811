/*
 * Obtains this device's Firebase Cloud Messaging token and registers it with the API, either in a
 * WorkManager job or through the public static helpers. doWork calls fetchToken, which waits for
 * the token, then passes it to registerTokenOnApi. That method builds a CloudConfig from the token
 * and the username, posts it, and saves it on User only after a successful response. A missing
 * token or an API error gives retry, and a missing user gives failure.
 */
package br.com.melvovo.android.service.cloud;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.util.AppLog;

import br.com.melvovo.android.model.CloudConfig;
import br.com.melvovo.android.model.User;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import app.network.ApiClient;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import retrofit2.Call;
import retrofit2.Response;

public class FirebaseMessagingTokenWorker extends Worker {

    public FirebaseMessagingTokenWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * REPLACE keeps at most one instance under this unique name, so bursts of token refreshes
     * collapse into a single registration.
     */
    public static void enqueue(Context context) {
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(FirebaseMessagingTokenWorker.class)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .addTag("FirebaseMessagingTokenWorker")
                .build();

        WorkManager.getInstance(context)
                .enqueueUniqueWork("FirebaseMessagingTokenWorker", ExistingWorkPolicy.REPLACE, oneTimeWorkRequest)
                .getResult();
    }

    /**
     * Blocks the calling thread for up to five seconds; Tasks.await throws IllegalStateException
     * on the main thread, so callers must be off it.
     */
    public static String fetchToken() {
        String token = null;

        // Get token
        Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();

        try {
            // Each of the three caught exceptions leaves token null, so a failure, an interruption
            // or a timeout all return null to the caller.
            token = Tasks.await(tokenTask, 5, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            AppLog.logDebug("FirebaseMessagingTokenWorker", "doWork.getInstanceToken.getToken.ExecutionException");
        } catch (InterruptedException e) {
            AppLog.logDebug("FirebaseMessagingTokenWorker", "doWork.getInstanceToken.getToken.InterruptedException");
        } catch (TimeoutException e) {
            AppLog.logDebug("FirebaseMessagingTokenWorker", "doWork.getInstanceToken.getToken.TimeoutException");
        }
        return token;
    }

    @NonNull
    public static Result registerTokenOnApi(String token) {
        User user = User.getUser();
        if (null == user) {
            AppLog.logDebug("FirebaseMessagingTokenWorker", "doWork.registerTokenApi.user.null");
            return Result.failure();
        }
        // The config is built once, so the object sent to the API is the same one saved
        // afterwards.
        CloudConfig cloudConfig = User.newCloudInstance(token, user.getUsername());
        Call<JsonObject> call = ApiClient.createApi(user).registerToken(cloudConfig);
        Response<JsonObject> response;

        try {
            response = call.execute();
        } catch (IOException e) {
            AppLog.logDebug("FirebaseMessagingTokenWorker", "doWork.registerTokenOnApi.criarToken.IOException");
            return Result.retry();
        }

        // Because the save below runs only after a 2xx response, a failed registration leaves
        // User's stored cloud config unchanged.
        if (!response.isSuccessful()) {
            // Nao foi possivel criar o token no backend, tentar novamente mais tarde
            AppLog.logDebug("FirebaseMessagingTokenWorker", "doWork.registerTokenApi.criarToken.isSuccessful.false");
            return Result.retry();
        }

        // Token criado
        // Salva a config no user
        User.setCloudConfig(cloudConfig);

        return Result.success();
    }

    @NonNull
    @Override
    public Result doWork() {
        String token = fetchToken();
        // A null token means the fetch failed or timed out, so retry asks WorkManager to try again
        // later.
        if (null == token) {
            return Result.retry();
        }

        // The registration result is returned as-is, so its retry or failure decides how
        // WorkManager treats this run.
        return registerTokenOnApi(token);
    }
}
