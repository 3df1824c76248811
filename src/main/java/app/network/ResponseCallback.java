/*
 * Adapts Retrofit callbacks for JSON responses into two subclass hooks: onHasBody for a parsed
 * body, and the four-argument onFailure for error bodies and transport errors. After either hook
 * it calls onFinished, which dismisses the optional progress dialog.
 */
package app.network;

import android.app.ProgressDialog;

import okhttp3.ResponseBody;

import java.io.IOException;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import dialogs.DialogUtils;

public abstract class ResponseCallback<T extends JsonObject> implements Callback<T> {
    private ProgressDialog progressDialog;

    public ResponseCallback() {
        this(null);
    }

    public ResponseCallback(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * Transport errors carry no body or message and use code -1.
     */
    public final void deliverError(Throwable error) {
        onFailure(null, -1, null, error);
    }

    public final void deliverErrorBody(ResponseBody errorBody, int code, String message) {
        String bodyText = null;
        try {
            // string() consumes the body; a read failure or a null body leaves bodyText null.
            bodyText = errorBody.string();
        } catch (IOException | NullPointerException e) {
        }
        if (code != 401 && code != 404 && code != 409 && bodyText != null) {
            bodyText.contains("\"codigo\"");
        }
        onFailure(bodyText, code, message, null);
    }

    public abstract void onFailure(String body, int code, String message, Throwable error);

    @Override
    public final void onFailure(Call<T> call, Throwable error) {
        // Cancelled calls report nothing: neither the subclass failure hook nor onFinished runs.
        if (call.isCanceled()) {
            return;
        }
        deliverError(error);
        onFinished();
    }

    public void onFinished() {
        DialogUtils.dismiss(this.progressDialog);
    }

    public abstract void onHasBody(T jsonObject, int code, String message);

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        call.request().url();
        T body = response.body();
        int code = response.code();
        String message = response.message();
        // A 204 response has no content, so an empty object is delivered instead.
        if (code == 204) {
            if (body == null) {
                body = (T) new JsonObject();
            }
            onHasBody(body, code, message);
        } else {
            // A non-204 response with neither a body nor an error body reaches only onFinished.
            if (body != null) {
                onHasBody(body, code, message);
            } else {
                ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    deliverErrorBody(errorBody, code, message);
                }
            }
        }
        // Runs after either hook, so the dialog is dismissed once the subclass has handled the
        // result.
        onFinished();
    }
}
