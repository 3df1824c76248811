/*
 * Sends Firebase Analytics events for checkout, login, paywall opening, purchase, sharing and
 * sign-up. The constructor fetches the Firebase instance once and keeps it in a field. Each log
 * method then builds a fresh Bundle of string parameters and passes it to logEvent under one event
 * name. Checkout and purchase nest their single item bundle inside an ITEMS array. The paywall
 * event uses its own event name and keys rather than Firebase constants.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsEvents {
    /**
     * Every log method depends on this being set, and only the constructor sets it; reassigning it
     * to null makes later calls throw.
     */
    public FirebaseAnalytics analytics;

    public AnalyticsEvents(final Context context) {
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    public void logBeginCheckout(final String itemId, final String itemAffiliation) {
        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.AFFILIATION, itemAffiliation);

        // The item bundle is not logged directly: it is wrapped as the one element of a Parcelable
        // array under ITEMS, so the event carries an item list of length one.
        final Bundle eventBundle = new Bundle();
        eventBundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS,
                new Parcelable[]{bundle}
        );

        this.analytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT,
                eventBundle
        );
    }

    public void logLogin(String loginMethod) {
        final Bundle bundle = new Bundle();

        bundle.putString(FirebaseAnalytics.Param.METHOD, loginMethod);

        this.analytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    public void logPaywallOpen(String paywallId, String purchaseOrigin) {
        final Bundle bundle = new Bundle();

        // These keys and the event name below are plain strings, so anything reading paywall_open
        // must match them exactly.
        bundle.putString("paywall_id", paywallId);
        bundle.putString("source", purchaseOrigin);

        this.analytics.logEvent("paywall_open", bundle);
    }

    public void logPurchase(final String itemId, final String itemAffiliation) {
        final Bundle bundle = new Bundle();

        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.AFFILIATION, itemAffiliation);

        final Bundle eventBundle = new Bundle();
        eventBundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS,
                new Parcelable[]{bundle}
        );

        this.analytics.logEvent(FirebaseAnalytics.Event.PURCHASE,
                eventBundle
        );
    }

    public void logShare(final String itemId, final String contentType) {
        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        analytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }

    public void logSignUp(final String signUpMethod) {
        final Bundle bundle = new Bundle();

        bundle.putString(FirebaseAnalytics.Param.METHOD, signUpMethod);

        this.analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }
}
