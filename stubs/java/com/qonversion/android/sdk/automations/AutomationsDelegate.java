// Stand-in for the Qonversion SDK's AutomationsDelegate: how the app hears about automation
// screens. Java implementers reach the interface's default bodies through DefaultImpls. This
// stand-in shows no automation screens, so it never calls a delegate.
package com.qonversion.android.sdk.automations;

import android.content.Context;

import com.qonversion.android.sdk.automations.dto.AutomationsEvent;
import com.qonversion.android.sdk.automations.dto.QActionResult;

import java.util.Map;

public interface AutomationsDelegate {
    Context contextForScreenIntent();

    Boolean shouldHandleEvent(AutomationsEvent event, Map<String, String> payload);

    void automationsDidShowScreen(String screenId);

    void automationsDidStartExecuting(QActionResult actionResult);

    void automationsDidFinishExecuting(QActionResult actionResult);

    void automationsDidFailExecuting(QActionResult actionResult);

    void automationsFinished();

    final class DefaultImpls {
        private DefaultImpls() {
        }

        /** No context of the app's own: the SDK uses its application context. */
        public static Context contextForScreenIntent(AutomationsDelegate delegate) {
            return null;
        }

        /** Every event is handled by default. */
        public static Boolean shouldHandleEvent(AutomationsDelegate delegate, AutomationsEvent event, Map<String, String> payload) {
            return Boolean.TRUE;
        }
    }
}
