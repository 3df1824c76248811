/*
 * Carries one counter read, its key and value, into GatedValue; when onValue receives an object,
 * it is cast to Context and the read is shown through SubscriptionTriggers.logGet.
 */
package br.com.melvovo.android.model.util;

import android.content.Context;

import app.util.GatedValue;
import app.util.ValueCallbacks;

public final class LogGetCallback implements GatedValue.ValueCallback {

    public final String key;

    public final int value;

    public LogGetCallback(String key, int value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void execute() {
        ValueCallbacks.ignoreValue(this);
    }

    @Override
    public final void onValue(Object object) {
        SubscriptionTriggers.logGet(key, value, (Context) object);
    }

}
