// Stand-in for the Qonversion SDK (billing). It reaches no store: offerings come from its own data,
// the user holds no entitlement and every purchase answers "not paid" (the purchase is cancelled),
// unless a test's own call below says otherwise. Answers arrive on the main looper, as the SDK's do.
package com.qonversion.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qonversion.android.sdk.dto.QEntitlement;
import com.qonversion.android.sdk.dto.QUser;
import com.qonversion.android.sdk.dto.QonversionError;
import com.qonversion.android.sdk.dto.QonversionErrorCode;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.qonversion.android.sdk.dto.products.QProductDuration;
import com.qonversion.android.sdk.listeners.QonversionEntitlementsCallback;
import com.qonversion.android.sdk.listeners.QonversionOfferingsCallback;
import com.qonversion.android.sdk.listeners.QonversionUserCallback;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Qonversion {
    /** The entitlement that each of the stand-in's products gives once paid. */
    public static final String PRODUCT_ENTITLEMENT = "ads-remove";

    private static Qonversion sharedInstance;
    private static final Map<String, QEntitlement> entitlements = new LinkedHashMap<>();
    private static boolean purchasesPaid;

    public final QonversionConfig config;
    public final Map<String, String> userProperties = new HashMap<>();
    private final String qonversionId = "QON_" + UUID.randomUUID().toString().replace("-", "");
    private String identityId;
    private final Handler main = new Handler(Looper.getMainLooper());

    private Qonversion(QonversionConfig config) {
        this.config = config;
    }

    public static Qonversion initialize(QonversionConfig config) {
        sharedInstance = new Qonversion(config);
        return sharedInstance;
    }

    /** Like the SDK, throws while initialize has not run. */
    public static Qonversion getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("Qonversion has not been initialized. Call Qonversion.initialize first.");
        }
        return sharedInstance;
    }

    /** Test control: the user holds these entitlements, active, from now on. */
    public static void grantEntitlementsForTest(String... ids) {
        for (String id : ids) {
            entitlements.put(id, new QEntitlement(id, true));
        }
    }

    /** Test control: purchases are paid (true) or answer "not paid" (false, the default). */
    public static void setPurchasesPaidForTest(boolean paid) {
        purchasesPaid = paid;
    }

    /** Test control: back to no entitlement and unpaid purchases. */
    public static void resetForTest() {
        entitlements.clear();
        purchasesPaid = false;
    }

    public void checkEntitlements(QonversionEntitlementsCallback callback) {
        final Map<String, QEntitlement> current = new LinkedHashMap<>(entitlements);
        main.post(() -> callback.onSuccess(current));
    }

    /** Unpaid, the purchase is cancelled. Paid, the product's entitlement becomes the user's. */
    public void purchase(Activity context, String id, QonversionEntitlementsCallback callback) {
        if (!purchasesPaid) {
            main.post(() -> callback.onError(new QonversionError(QonversionErrorCode.CanceledPurchase,
                    "Purchase of " + id + " was not paid")));
            return;
        }
        entitlements.put(PRODUCT_ENTITLEMENT, new QEntitlement(PRODUCT_ENTITLEMENT, true));
        checkEntitlements(callback);
    }

    public void offerings(QonversionOfferingsCallback callback) {
        QOffering mainOffering = new QOffering("main", Arrays.asList(
                new QProduct("melvovo_mensal", "R$ 4,99", QProductDuration.Monthly),
                new QProduct("melvovo_anual", "R$ 47,88", QProductDuration.Annual)));
        final QOfferings offerings = new QOfferings(mainOffering, Collections.singletonList(mainOffering));
        main.post(() -> callback.onSuccess(offerings));
    }

    public void userInfo(QonversionUserCallback callback) {
        final QUser user = new QUser(qonversionId, identityId);
        main.post(() -> callback.onSuccess(user));
    }

    public void identify(String userID) {
        identityId = userID;
    }

    public void setUserProperty(String key, String value) {
        userProperties.put(key, value);
    }

    /** The next user starts anonymous, with no entitlement of the previous one. */
    public void logout() {
        identityId = null;
        userProperties.clear();
        entitlements.clear();
    }
}
