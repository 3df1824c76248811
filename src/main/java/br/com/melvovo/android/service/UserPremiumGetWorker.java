/*
 * Refreshes the locally stored premium flag from the API in a background WorkManager job. enqueue
 * schedules one network-constrained run under a fixed unique name. doWork calls getPremium
 * synchronously, reads user.premium from the JSON body and stores it with User.setPremium. IO
 * errors, non-2xx responses and empty bodies return retry, so WorkManager reschedules the job. A
 * missing user returns failure, which ends it.
 */
package br.com.melvovo.android.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.network.ApiClient;
import app.util.AppLog;

import br.com.melvovo.android.model.User;

import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class UserPremiumGetWorker extends Worker {

    public UserPremiumGetWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * REPLACE cancels any pending or running work with the same unique name, so repeated calls
     * leave at most one instance queued.
     */
    public static void enqueue(Context context) {
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(UserPremiumGetWorker.class)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .addTag("UserPremiumGetWorker")
                .build();

        WorkManager.getInstance(context)
                .enqueueUniqueWork("UserPremiumGetWorker", ExistingWorkPolicy.REPLACE, oneTimeWorkRequest)
                .getResult();
    }

    @NonNull
    @Override
    public Result doWork() {
        // Failure instead of retry, because without a user there is nothing to build the API
        // client from, and retrying would not change that.
        if (null == User.getUser()) {
            AppLog.logDebug("UserPremiumGetWorker", "doWork.user.null");
            return Result.failure();
        }

        // Call API
        Call<JsonObject> call = ApiClient.createApi(User.getUser()).getPremium();
        Response<JsonObject> response;
        try {
            // execute blocks, which is acceptable here because WorkManager runs doWork on a
            // background thread.
            response = call.execute();
        } catch (IOException e) {
            AppLog.logDebug("UserPremiumGetWorker", "doWork.usuarioGet.IOException");
            return Result.retry();
        }

        // isSuccessful is false for any HTTP code outside 200–299.
        if (!response.isSuccessful()) {
            // Nao foi possivel obter o usuario, tentar novamente mais tarde
            ResponseBody errorBody = response.errorBody();
            String debugLog = "doWork.usuarioGet.isSuccessful.false";
            if (errorBody != null) {
                // string() reads and consumes the error stream; if that read fails, the body
                // object's toString is logged instead.
                try {
                    debugLog += ".errorBody=" + errorBody.string();
                } catch (IOException e) {
                    debugLog += ".errorBody=" + errorBody;
                }
            }

            AppLog.logDebug("UserPremiumGetWorker", debugLog);
            return Result.retry();
        }

        JsonObject body = response.body();
        if (null == body) {
            AppLog.logDebug("UserPremiumGetWorker", "doWork.usuarioGet.body.null");
            return Result.retry();
        }

        // Expects a body shaped like {"user": {"premium": true}}, which would store true.
        JsonObject asJsonObject = body.getAsJsonObject("user");
        final boolean premium = asJsonObject.get("premium").getAsBoolean();
        User.setPremium(premium);

        return Result.success();
    }
}
