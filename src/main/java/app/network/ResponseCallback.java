package app.network;

import android.app.ProgressDialog;

import http.HttpBody;

import java.io.IOException;

import json.JsonData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ui.DialogHelper;

public abstract class ResponseCallback implements Callback<JsonData> {
    private ProgressDialog progressDialog;

    public ResponseCallback() {
        this(null);
    }

    public ResponseCallback(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * A call that gets no HTTP response is reported with a null body and code -1.
     */
    public final void deliverError(Throwable error) {
        onFailure(null, -1, null, error);
    }

    /**
     * The error body can be read only once. If reading fails or the body is null, onFailure gets a
     * null body text.
     */
    public final void deliverErrorBody(HttpBody errorBody, int code, String message) {
        String bodyText = null;
        try {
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
    public final void onFailure(Call<JsonData> call, Throwable error) {
        if (call.isCanceled()) {
            return;
        }
        deliverError(error);
        onFinished();
    }

    public void onFinished() {
        DialogHelper.dismiss(this.progressDialog);
    }

    public abstract void onHasBody(JsonData jsonObject, int code, String message);

    @Override
    public final void onResponse(Call<JsonData> call, Response<JsonData> response) {
        call.request().url();
        JsonData body = response.body();
        int code = response.code();
        String message = response.message();
        // A 204 response has no content, so an empty object is delivered instead.
        if (code == 204) {
            if (body == null) {
                body = new JsonData();
            }
            onHasBody(body, code, message);
        } else {
            if (body != null) {
                onHasBody(body, code, message);
            } else {
                HttpBody errorBody = response.errorBody();
                if (errorBody != null) {
                    deliverErrorBody(errorBody, code, message);
                }
            }
        }
        onFinished();
    }
}
