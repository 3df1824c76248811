/*
 * Fronts subscriptions for the app and sends each call to the backend chosen by backend,
 * QONVERSION by default, or to the mock in Subscriptions. init must run first. It builds the
 * tracker and the shared entitlement and screen listeners, picks the provider, and configures the
 * backend unless the provider reports itself disabled. While the provider is disabled, the backend
 * operations (user logging, offerings, user properties, logout, purchase, entitlement checks)
 * return early. Of these, fetchOfferings and checkEntitlementsWithCallback still answer their
 * callback, with null or with an empty list. One EntitlementListener instance serves every request
 * and is pointed at the caller's PaywallListener by withCallback.
 */
package subscription;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.util.AnalyticsEvents;

import billing.OfferingsCallback;
import billing.PaywallListener;

import br.com.melvovo.android.model.User;
import br.com.melvovo.android.ui.activity.SubscribeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SubscriptionFacade {
  public static EntitlementListener entitlementListener;
  public static ScreenListener screenListener;
  public static EntitlementSource provider;
  public static AnalyticsEvents tracker;
  public static Backend backend = Backend.QONVERSION;

  public static Backend getBackend() {
    return backend;
  }

  public static List getEntitlements() {
    return provider.resolveEntitlements();
  }

  public static List getEntitlementIds() {
    return provider.resolveActiveEntitlements();
  }

  public static HashMap getEntitlementMap() {
    return provider.getCurrentConfig();
  }

  public static void logUserInfo() {
    if (provider.isDisabled())
      return;

    if (backend == Backend.QONVERSION)
      QonversionWrapper.logUserInfo();
  }

  /**
   * The resolved offering id goes only to analytics; the paywall screen receives just the context,
   * through the extra.
   */
  public static void openPaywall(Activity activity, String paywallContext) {
    String offering = provider.resolveOffering();

    tracker.logPaywallOpen(offering, paywallContext);

    Intent intent = new Intent(activity.getApplicationContext(), SubscribeActivity.class);
    intent.putExtra("extra_paywall_context", paywallContext);

    activity.startActivity(intent);
  }

  @SuppressWarnings("unchecked")
  public static void fetchOfferings(OfferingsCallback callback) {
    // Answers null at once so a waiting caller still gets a reply.
    if (provider.isDisabled()) {
      if (callback != null)
        callback.onOfferings(null);

      return;
    }

    // A null offering id makes the wrapper use the main offering, and any other id selects that
    // offering by id.
    String offeringId = provider.resolveOffering();

    if (backend == Backend.QONVERSION)
      QonversionWrapper.fetchOfferings(callback, offeringId);
  }

  public static void setUserProperties(User user, Context context) {
    if (provider.isDisabled())
      return;

    if (backend == Backend.QONVERSION)
      QonversionWrapper.setUserProperties(context, user);
  }

  @SuppressWarnings("unchecked")
  public static void logout() {
    if (provider.isDisabled())
      return;

    if (backend == Backend.QONVERSION)
      QonversionWrapper.logout();
  }

  public static void purchase(Activity activity, String productId, PaywallListener callback) {
    if (provider.isDisabled())
      return;

    tracker.logBeginCheckout(productId, backend.toString());

    // The ids come from the provider's resolved entitlement list, and they decide which Qonversion
    // entitlements the purchase callback reports.
    List ids = getEntitlements();

    if (backend == Backend.QONVERSION)
      QonversionWrapper.purchase(activity, productId, ids, entitlementListener.withCallback(callback));
  }

  public static void checkEntitlements() {
    checkEntitlementsWithCallback(null);
  }

  public static void checkEntitlementsWithCallback(PaywallListener callback) {
    if (provider.isDisabled()) {
      if (callback != null) {
        List<SubscriptionFacade.Entitlement> list = new ArrayList<>();
        callback.onEntitlementsLoaded(list);
      }

      return;
    }

    List ids = getEntitlements();

    // The backends are checked separately, so only the branch that matches backend runs; the ids
    // are unused on the mock path.
    if (backend == Backend.MOCK)
      Subscriptions.fetchEntitlementsDelayed(entitlementListener.withCallback(callback));

    if (backend == Backend.QONVERSION)
      QonversionWrapper.checkEntitlements(ids, entitlementListener.withCallback(callback));
  }

  /**
   * Replaces the provider with the one the wrapper has applied the bundle to, which happens only
   * for the QONVERSION backend.
   */
  public static void attachProvider(Object bundle) {
    if (backend == Backend.QONVERSION)
      provider = QonversionWrapper.initProvider(bundle);
  }

  public static void init(Context context) {
    tracker = new AnalyticsEvents(context);
    // The listener's callback field is set by withCallback just before each request, and when it
    // is null, onEntitlements reports nothing back.
    entitlementListener = new EntitlementListener() {
      @Override
      public void onEvent(String paywall) {
        tracker.logPurchase(paywall, getBackend().toString());
      }

      @Override
      public void onAddEntitlement(Entitlement entitlement) {
        User.addEntitlement(entitlement);
      }

      @Override
      public void onRemoveEntitlement(Entitlement entitlement) {
        User.removeEntitlement(entitlement);
      }

      @Override
      public void onEntitlements(List<SubscriptionFacade.Entitlement> ids) {
        if (callback != null)
          callback.onEntitlementsLoaded(ids);
      }
    };
    screenListener = new ScreenListener() {
      @Override
      public void onStart(String paywall) {
        tracker.logBeginCheckout(paywall, getBackend().toString());
      }

      @Override
      public void onTrack(String screen, String paywall) {
        tracker.logPaywallOpen(screen, paywall);
      }

      @Override
      public void onPurchase(String paywall) {
        // do nothing
      }

      @Override
      public void onShow() {
        // do nothing
      }

      @Override
      public void onResult(boolean isSubscriber) {
        // do nothing
      }
    };

    // The provider must exist before isDisabled is called, so getProvider runs ahead of configure.
    if (backend == Backend.QONVERSION)
      provider = QonversionWrapper.getProvider();

    if (provider.isDisabled())
      return;

    if (backend == Backend.QONVERSION)
      QonversionWrapper.configure(context);

    if (backend == Backend.MOCK)
      Subscriptions.setup();
  }

  public enum Backend {
    MOCK, QONVERSION
  }

  /**
   * Equality is by reference, since equals is not overridden, and toString gives the bare id.
   */
  public static class Entitlement {
    public String entitlementId;

    public Entitlement(String id) {
      entitlementId = id;
    }

    public String getEntitlementId() {
      return entitlementId;
    }

    @Override
    public String toString() {
      return entitlementId;
    }
  }

  public static abstract class EntitlementListener {
    public PaywallListener callback;

    public abstract void onEvent(String paywall);

    public abstract void onAddEntitlement(Entitlement entitlement);

    public abstract void onRemoveEntitlement(Entitlement entitlement);

    /**
     * Stores the callback on this shared instance and returns it for chaining, so the latest
     * caller's callback receives every later result.
     */
    public EntitlementListener withCallback(PaywallListener callback) {
      this.callback = callback;

      return this;
    }

    public abstract void onEntitlements(List<SubscriptionFacade.Entitlement> entitlements);
  }

  public static abstract class ScreenListener {
    public abstract void onStart(String paywall);

    public abstract void onTrack(String screen, String paywall);

    public abstract void onPurchase(String paywall);

    public abstract void onShow();

    public abstract void onResult(boolean isSubscriber);
  }
}
