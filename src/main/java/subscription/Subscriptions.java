/*
 * Mocks the subscription backend for SubscriptionFacade's MOCK mode, driven by two static flags.
 * setup logs the flags and installs a SubscriptionHandler, which forwards close and result events
 * to its listener when one is set.
 */
package subscription;

import android.os.Handler;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public abstract class Subscriptions {
    public static SubscriptionHandler handler;
    public static boolean shouldReturnSubscription;
    public static boolean shouldShowPaywall;

    public static SubscriptionHandler getHandler() {
        return handler;
    }

    public static SubscriptionFacade.Entitlement createSubscription() {
        // A set flag yields an entitlement with id "mock". Otherwise it yields null, which
        // fetchEntitlementsDelayed turns into an empty list.
        if (shouldReturnSubscription) {
            return new SubscriptionFacade.Entitlement("mock");
        } else {
            AppLog.logDebug("SubscriptionConfig", "innerGenerateSubscription.isSubscriberFlag.false");
            return null;
        }
    }

    public static boolean getShouldShowPaywall() {
        return shouldShowPaywall;
    }

    // Mock backend: reports the mock entitlement (or none) after a short delay
    public static void fetchEntitlementsDelayed(final SubscriptionFacade.EntitlementListener listener) {
        // The entitlement is decided now, so changing shouldReturnSubscription during the delay
        // does not change this answer.
        final SubscriptionFacade.Entitlement entitlement = createSubscription();
        // The no-argument Handler posts to the calling thread's Looper, so the caller's thread
        // must have one, and the run fires after 500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (entitlement == null) {
                    List<SubscriptionFacade.Entitlement> entitlements = new ArrayList<>();
                    listener.onEntitlements(entitlements);
                } else {
                    // When there is an entitlement, only onAddEntitlement is called here, not
                    // onEntitlements.
                    listener.onAddEntitlement(entitlement);
                }
            }
        }, 500L);
    }

    public static void setShouldReturnSubscription(boolean shouldActive) {
        shouldReturnSubscription = shouldActive;
        AppLog.logDebug("SubscriptionConfig", "setup.shouldReturnSubscriptionFlag=" + shouldReturnSubscription);
    }

    public static void setup() {
        AppLog.logDebug("SubscriptionConfig", "setup.shouldReturnSubscriptionFlag=" + shouldReturnSubscription);
        AppLog.logDebug("SubscriptionConfig", "setup.shouldShowPaywallFlag=" + shouldShowPaywall);
        handler = new SubscriptionHandler() {
            @Override
            public void onClose() {
                // Closing the screen is reported to the listener as onShow.
                if (listener != null) {
                    listener.onShow();
                }
            }

            @Override
            public void onResult(boolean isSubscriber) {
                if (listener != null) {
                    listener.onResult(isSubscriber);
                }
            }
        };
    }

    public static abstract class SubscriptionHandler {
        public SubscriptionFacade.ScreenListener listener;

        public abstract void onClose();

        public abstract void onResult(boolean isSubscriber);
    }
}
