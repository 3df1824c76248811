/*
 * Wraps the Qonversion SDK: initialization, entitlement checks, purchases, offerings, user
 * properties and automation screen events. configure must run before checkEntitlements or
 * purchase, because it creates the three shared EntitlementsCallback instances those methods
 * reuse, and getProvider must have run before initProvider. Each offering becomes at most two app
 * Product objects. Their prices are reparsed from the SDK's pretty price and reformatted as
 * Brazilian real, along with a price divided by a divisor set per billing period. Results reach
 * SubscriptionFacade listeners: entitlement results through the listener given to setRequest, and
 * automation events through AutomationsListener.listener.
 */
package subscription;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.util.AppLog;

import billing.BillingPeriod;
import billing.OfferingsCallback;
import billing.Product;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.User;

import androidx.core.util.Pair;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionConfig;
import com.qonversion.android.sdk.automations.AutomationsDelegate;
import com.qonversion.android.sdk.automations.dto.AutomationsEvent;
import com.qonversion.android.sdk.automations.dto.QActionResult;
import com.qonversion.android.sdk.automations.dto.QActionResultType;
import com.qonversion.android.sdk.dto.QEntitlement;
import com.qonversion.android.sdk.dto.QEnvironment;
import com.qonversion.android.sdk.dto.QLaunchMode;
import com.qonversion.android.sdk.dto.QUser;
import com.qonversion.android.sdk.dto.QUserProperty;
import com.qonversion.android.sdk.dto.QonversionError;
import com.qonversion.android.sdk.dto.QonversionErrorCode;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.qonversion.android.sdk.dto.products.QProductDuration;
import com.qonversion.android.sdk.listeners.QonversionEntitlementsCallback;
import com.qonversion.android.sdk.listeners.QonversionOfferingsCallback;
import com.qonversion.android.sdk.listeners.QonversionUserCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class QonversionWrapper {
  /**
   * There is one callback per mode, created by configure and reused for every request. Each
   * setRequest overwrites its ids and listener, so a reply is handled with the most recently set
   * request.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public static EntitlementsCallback checkCallback;
  public static EntitlementsCallback restoreCallback;
  public static EntitlementsCallback purchaseCallback;
  public static AutomationsListener automationsListener;
  /**
   * Created lazily by getProvider and handed to SubscriptionFacade, which keeps the same instance.
   */
  public static QonversionProvider provider;

  public static Pair toOfferingPair(QOffering offering) {
    return convertOffering(offering);
  }

  @SuppressWarnings("unchecked")
  public static void checkEntitlements(List ids, SubscriptionFacade.EntitlementListener listener) {
    // setRequest returns the same callback, so the ids and listener are stored before the SDK call
    // starts.
    Qonversion.getSharedInstance().checkEntitlements(checkCallback.setRequest(ids, listener));
  }

  @SuppressWarnings("unchecked")
  public static void purchase(Activity activity, String id, List ids, SubscriptionFacade.EntitlementListener listener) {
    Qonversion.getSharedInstance().purchase(activity, id, purchaseCallback.setRequest(ids, listener));
  }

  @SuppressWarnings("unchecked")
  public static void logout() {
    Qonversion.getSharedInstance().logout();
  }

  /**
   * Only the first two products are converted and a missing one becomes null, so an empty offering
   * gives (null, null) and a single product gives (product1, null).
   */
  public static Pair convertOffering(QOffering offering) {
    List<QProduct> products = offering.getProducts();

    if (products.size() == 0)
      return Pair.create(null, null);

    Product product1 = convertProduct(products.get(0));

    if (products.size() == 1)
      return Pair.create(product1, null);

    Product product2 = convertProduct(products.get(1));

    return Pair.create(product1, product2);
  }

  /**
   * The first call creates the provider, and later calls return that same instance.
   */
  public static QonversionProvider getProvider() {
    if (provider == null)
      provider = new QonversionProvider();

    return provider;
  }

  public static void logUserInfo() {
    // Only logs: the Qonversion and identity ids on success, and the error's code, description and
    // additional message on failure.
    Qonversion.getSharedInstance().userInfo(new QonversionUserCallback() {
      @Override
      public void onSuccess(QUser user) {
        AppLog.logWithLevel("SubscriptionConfig", String.format("userInfo,qonversionId=%s,identityId=%s", user.getQonversionId(), user.getIdentityId()), Log.INFO);
      }

      @Override
      public void onError(QonversionError error) {
        AppLog.logDebug("SubscriptionConfig", "userInfo.getCode=" + error.getCode());
        AppLog.logDebug("SubscriptionConfig", "userInfo.error.errorCode=" + error.getDescription());
        AppLog.logDebug("SubscriptionConfig", "userInfo.error.errorDescription=" + error.getAdditionalMessage());
      }
    });
  }

  public static String formatPrice(BigDecimal value) {
    // Always formats with the pt-BR currency instance, whatever the device locale, so 19.90 prints
    // with the real sign and a comma as decimal separator.
    Locale locale = new Locale("pt", "BR");
    NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);

    return formatter.format(value);
  }

  public static BigDecimal parsePrice(String prettyValue) {
    // Keeps digits only and treats the last two as cents: "R$ 19,90" → "1990" → 1990 / 100 =
    // 19.90. A string with no decimal digits, such as "20", gives 0.20.
    String value = prettyValue.replaceAll("\\D", "");
    BigDecimal bigDecimal = null;

    try {
      // A string with no digits leaves value empty, so parseDouble throws, the exception is logged
      // and null is returned.
      double number = Double.parseDouble(value);
      // valueOf(double) goes through the double's string form, so 1990 becomes 1990.0 before it is
      // scaled to two places.
      bigDecimal = BigDecimal.valueOf(number);
      bigDecimal = bigDecimal.divide(BigDecimal.valueOf(100L), 2, RoundingMode.HALF_UP);
    } catch (NumberFormatException nfe) {
      AppLog.logWithLevel("SubscriptionConfig", "prettyToNumber2.value=" + prettyValue + ",exception=" + nfe.getMessage(), Log.ERROR);
    }

    return bigDecimal;
  }

  public static Product convertProduct(QProduct product) {
    String prettyPrice = product.getPrettyPrice();
    String prettyPricePerPeriod = null;
    BillingPeriod billingPeriod = null;
    BigDecimal divisor = null;
    QProductDuration period = product.getDuration();

    // Maps the SDK duration to the app period and to the divisor for the per-period price, which
    // is the months per period for monthly through annual (1, 3, 6, 12).
    if (period != null)
      if (period == QProductDuration.Weekly) {
        billingPeriod = BillingPeriod.WEEKLY;
        divisor = BigDecimal.valueOf(0L);
      } else if (period == QProductDuration.Monthly) {
        billingPeriod = BillingPeriod.MONTHLY;
        divisor = BigDecimal.valueOf(1L);
      } else if (period == QProductDuration.ThreeMonthly) {
        billingPeriod = BillingPeriod.THREE_MONTHLY;
        divisor = BigDecimal.valueOf(3L);
      } else if (period == QProductDuration.SixMonthly) {
        billingPeriod = BillingPeriod.SIX_MONTHLY;
        divisor = BigDecimal.valueOf(6L);
      } else if (period == QProductDuration.Annual) {
        billingPeriod = BillingPeriod.ANNUAL;
        divisor = BigDecimal.valueOf(12L);
      }

    // A null or unmatched duration leaves billingPeriod null, which is only logged; the product is
    // still built.
    if (billingPeriod == null)
      AppLog.logWithLevel("SubscriptionConfig", "productToProduct.billingPeriod.null", Log.ERROR);

    // Any failure in parsing, dividing or formatting lands in the catch, which leaves
    // prettyPricePerPeriod null and prettyPrice as the SDK's string. For example, annual "R$
    // 120,00" → 120.00 / 12 = 10.00 per period price.
    try {
      BigDecimal number = parsePrice(prettyPrice);
      prettyPricePerPeriod = formatPrice(number.divide(divisor, 2, RoundingMode.HALF_UP));
      prettyPrice = formatPrice(number);
    } catch (Exception e) {
      AppLog.logDebug("SubscriptionConfig", "productToProduct.prettyPriceFull.exception=" + e.getMessage());
    }

    String id = product.getQonversionID();

    return new Product(id, prettyPricePerPeriod, prettyPrice, billingPeriod);
  }

  /**
   * The callback gets exactly one onOfferings call: a pair for the main or matching offering, or
   * null when none is found or the request fails.
   */
  public static void fetchOfferings(final OfferingsCallback callback, final String idOverride) {
    Qonversion.getSharedInstance().offerings(new QonversionOfferingsCallback() {
      @Override
      public void onSuccess(QOfferings offerings) {
        // With no override the main offering is used. Otherwise the available offerings are
        // scanned for an equal id, and the first match wins.
        if (idOverride == null) {
          QOffering offeringMain = offerings.getMain();

          if (offeringMain == null) {
            AppLog.logDebug("SubscriptionConfig", "offerings.offeringMain.null");
            callback.onOfferings(null);

            return;
          }

          callback.onOfferings(QonversionWrapper.toOfferingPair(offeringMain));
        } else {
          AppLog.logDebug("SubscriptionConfig", "offerings.overrideMainOffering=" + idOverride);
          List<QOffering> array = offerings.getAvailableOfferings();

          for (QOffering offering : array) {
            String id = offering.getOfferingID();

            AppLog.logWithLevel("SubscriptionConfig", "offerings.getAvailableOfferings.id=" + id, Log.INFO);

            // TextUtils.equals accepts nulls, so an offering with a null id never matches the
            // non-null override.
            if (TextUtils.equals(id, idOverride)) {
              callback.onOfferings(QonversionWrapper.toOfferingPair(offering));

              return;
            }
          }

          AppLog.logDebug("SubscriptionConfig", "offerings.overrideMainOffering.offering");
          callback.onOfferings(null);
        }
      }

      // Errors are logged, and the callback gets no offering, as when none matches.
      @Override
      public void onError(QonversionError error) {
        AppLog.logDebug("SubscriptionConfig", "offerings.onError.getCode=" + error.getCode());
        AppLog.logDebug("SubscriptionConfig", "offerings.onError.error.errorCode=" + error.getDescription());
        AppLog.logDebug("SubscriptionConfig", "offerings.onError.error.errorDescription=" + error.getAdditionalMessage());
        callback.onOfferings(null);
      }
    });
  }

  /**
   * Sets the custom user id and the email as Qonversion properties and identifies the user by that
   * id; empty values are logged and skipped. The App Set id and the Firebase app instance id
   * arrive asynchronously and are set as properties when their own tasks finish, independently of
   * each other.
   */
  @SuppressWarnings("unchecked")
  public static void setUserProperties(Context context, User user) {
    if (user == null) {
      AppLog.logDebug("SubscriptionConfig", "setUserProperties.user.null");
    } else {
      String customUserId = user.getId();

      if (TextUtils.isEmpty(customUserId)) {
        AppLog.logDebug("SubscriptionConfig", "setUserProperties.getId.isEmpty.true");
      } else {
        Qonversion.getSharedInstance().setUserProperty(QUserProperty.CustomUserId.getUserPropertyCode(), customUserId);
        Qonversion.getSharedInstance().identify(customUserId);
      }

      String email = user.getEmail();

      if (TextUtils.isEmpty(email)) {
        AppLog.logDebug("SubscriptionConfig", "setUserProperties.getEmail.isEmpty.true");
      } else {
        Qonversion.getSharedInstance().setUserProperty(QUserProperty.Email.getUserPropertyCode(), email);
      }

      // A failure is only logged; on success the App Set id is stored as a user property.
      AppSet.getClient(context).getAppSetIdInfo().addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception exception) {
          AppLog.logDebug("SubscriptionConfig", "setUserProperties.getAppSetIdInfo.onFailure=" + exception.getMessage());
        }
      }).addOnSuccessListener(new OnSuccessListener() {
        @Override
        public void onSuccess(Object result) {
          setAppSetId(((AppSetIdInfo)result));
        }

        public void setAppSetId(AppSetIdInfo result) {
          Qonversion.getSharedInstance().setUserProperty(QUserProperty.AppSetId.getUserPropertyCode(), result.getId());
        }
      });
      FirebaseAnalytics.getInstance(context).getAppInstanceId()
              .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                  AppLog.logDebug("SubscriptionConfig", "setUserProperties.getAppInstanceId.onFailure=" + exception.getMessage());
                }
              })
              .addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(final Task task) {
                  String appInstanceId = (String)task.getResult();

                  // A null instance id is logged and not set.
                  if (appInstanceId == null) {
                    AppLog.logDebug("SubscriptionConfig", "setUserProperties.getAppInstanceId.appInstanceId=null");
                  } else {
                    Qonversion.getSharedInstance().setUserProperty(QUserProperty.FirebaseAppInstanceId.getUserPropertyCode(), appInstanceId);
                  }
                }
              });
    }
  }

  /**
   * Initializes the SDK in subscription-management launch mode against the production environment,
   * using the key from app resources. It then creates the automations listener and one callback
   * per entitlements mode.
   */
  public static void configure(Context context) {
    QonversionConfig settings = new QonversionConfig.Builder(
            context,
            context.getString(R.string.qonversion_key),
            QLaunchMode.SubscriptionManagement)
            .setEnvironment(QEnvironment.Production).build();

    Qonversion.initialize(settings);
    // The listener and callbacks are created after initialize, so they exist only once configure
    // has run, and checkEntitlements and purchase dereference them.
    automationsListener = new AutomationsListener();
    checkCallback = new EntitlementsCallback(EntitlementsCallback.EntitlementsMode.CHECK_ENTITLEMENTS);
    restoreCallback = new EntitlementsCallback(EntitlementsCallback.EntitlementsMode.RESTORE);
    purchaseCallback = new EntitlementsCallback(EntitlementsCallback.EntitlementsMode.PURCHASE);
  }

  public static QonversionProvider initProvider(Object bundle) {
    // provider must already have been set by getProvider, or this throws NullPointerException.
    provider.applyConfig(bundle);

    return provider;
  }

  /**
   * Receives automation screen and action events and turns them into ScreenListener calls that
   * carry paywallId. While listener is null, nothing beyond logging happens.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public static class AutomationsListener implements AutomationsDelegate {
    public String paywallId;
    public SubscriptionFacade.ScreenListener listener;

    @Override
    public Context contextForScreenIntent() {
      // This override and shouldHandleEvent defer to the interface's default implementations.
      return AutomationsDelegate.DefaultImpls.contextForScreenIntent(this);
    }

    @Override
    public Boolean shouldHandleEvent(AutomationsEvent event, Map map) {
      return AutomationsDelegate.DefaultImpls.shouldHandleEvent(this, event, map);
    }

    @Override
    public void automationsDidShowScreen(String screenId) {
      AppLog.logDebug("SubscriptionConfig", "automations.didShowScreen.screenId=" + screenId);

      // The shown screen id and the stored paywallId are reported so the facade can log a paywall
      // open.
      if (listener != null)
        listener.onTrack(screenId, paywallId);
    }

    @Override
    public void automationsDidStartExecuting(QActionResult result) {
      AppLog.logDebug("SubscriptionConfig", "automations.didStartExecuting.getType=" + result.getType());
      AppLog.logDebug("SubscriptionConfig", "automations.didStartExecuting.getValue=" + result.getValue());

      QonversionError error = result.getError();

      // An action with an error is only logged. Otherwise the value map's "value" entry is passed
      // to onStart, and a null map ends handling.
      if (error != null) {
        AppLog.logInfo("SubscriptionConfig", "automations.didStartExecuting.error=" + error.getAdditionalMessage());

        return;
      }

      Map map = (Map)result.getValue();

      if (map == null)
        return;

      String value = (String)map.get("value");

      if (listener != null)
        listener.onStart(value);
    }

    @Override
    public void automationsDidFinishExecuting(QActionResult result) {
      AppLog.logDebug("SubscriptionConfig", "automations.didFinishExecuting=" + result.getType());
      AppLog.logDebug("SubscriptionConfig", "automations.didFailExecuting.getValue=" + result.getValue());

      boolean isSubscriber = false;

      // Only a Purchase result marks a subscriber, and its value map's "value" goes to onPurchase.
      // A Purchase with a null value map returns before onResult, while any other type reports
      // onResult(false).
      if (result.getType() == QActionResultType.Purchase) {
        isSubscriber = true;

        Map map = (Map)result.getValue();

        if (map == null)
          return;

        String value = (String)map.get("value");

        if (listener != null)
          listener.onPurchase(value);
      }

      if (listener != null)
        listener.onResult(isSubscriber);
    }

    @Override
    public void automationsDidFailExecuting(QActionResult result) {
      AppLog.logDebug("SubscriptionConfig", "automations.didFailExecuting.getType=" + result.getType());
      AppLog.logDebug("SubscriptionConfig", "automations.didFailExecuting.getValue=" + result.getValue());

      QonversionError error = result.getError();

      // Nothing beyond logging happens on failure, and a missing error is logged and ends the
      // call.
      if (error == null) {
        AppLog.logDebug("SubscriptionConfig", "automations.didFailExecuting.error.null");

        return;
      }

      AppLog.logDebug("SubscriptionConfig", "automations.didFailExecuting.error.errorCode=" + error.getCode());
      AppLog.logDebug("SubscriptionConfig", "automations.didFailExecuting.error.errorDescription=" + error.getDescription());
      AppLog.logDebug("SubscriptionConfig", "automations.didFailExecuting.error.additionalErrorMessage=" + error.getAdditionalMessage());
    }

    @Override
    public void automationsFinished() {
      AppLog.logDebug("SubscriptionConfig", "automations.finished");
    }
  }

  /**
   * Turns an SDK entitlements map into listener calls for the requested ids only. The mode sets
   * the log prefix and decides whether a purchase event is sent.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public static class EntitlementsCallback implements QonversionEntitlementsCallback {
    public EntitlementsMode mode;
    public List entitlementIds;
    public SubscriptionFacade.EntitlementListener callback;

    public EntitlementsCallback(EntitlementsMode mode) {
      this.mode = mode;
    }

    // Returns this so the same instance can go straight to the SDK. The ids must be set before
    // onSuccess runs, because it iterates over them.
    public EntitlementsCallback setRequest(List ids, SubscriptionFacade.EntitlementListener callback) {
      this.callback = callback;
      this.entitlementIds = ids;

      return this;
    }

    @Override
    public void onSuccess(Map map) {
      // The lower-cased mode name is the log prefix, for example CHECK_ENTITLEMENTS →
      // "check_entitlements".
      String type = mode.toString().toLowerCase();
      Iterator iterator = map.entrySet().iterator();

      // Every returned entry is logged, including ids that were not requested.
      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry)iterator.next();

        AppLog.logInfo("SubscriptionConfig", String.format("%s.map,key=%s,value=%s", type, (String)entry.getKey(), ((QEntitlement)entry.getValue()).toString()));
      }

      boolean isFirst = true;
      List list = new ArrayList();
      Iterator entitlementIdsIterator = entitlementIds.iterator();

      // Example: with requested [a, b, c] and a map holding a active, b inactive and no c, a is
      // added and listed, b is removed, and c is only logged. onEntitlements then gets [a], and in
      // PURCHASE mode onEvent("a") is sent as well.
      while (entitlementIdsIterator.hasNext()) {
        String id = (String)entitlementIdsIterator.next();
        QEntitlement entitlement = (QEntitlement)map.get(id);

        if (entitlement == null) {
          AppLog.logDebug("SubscriptionConfig", type + ".null=" + id);
        } else {
          SubscriptionFacade.Entitlement subscription = new SubscriptionFacade.Entitlement(entitlement.getId());

          if (entitlement.isActive()) {
            AppLog.logDebug("SubscriptionConfig", type + ".onEntitlementActive=" + id);
            callback.onAddEntitlement(subscription);
            list.add(subscription);

            // Only the first active entitlement of a purchase is reported as an event
            if (isFirst) {
              isFirst = false;

              if (mode == EntitlementsMode.PURCHASE)
                callback.onEvent(id);
            }
          } else {
            AppLog.logDebug("SubscriptionConfig", type + ".isActive.false=" + id);
            callback.onRemoveEntitlement(subscription);
          }
        }
      }

      callback.onEntitlements(list);
    }

    @Override
    public void onError(QonversionError error) {
      String type = mode.toString().toLowerCase();
      QonversionErrorCode errorCode = error.getCode();
      String errorDescription = error.getDescription();
      String additionalErrorMessage = error.getAdditionalMessage();
      AppLog.logDebug("SubscriptionConfig", type + ".errorCode=" + errorCode);
      AppLog.logDebug("SubscriptionConfig", type + ".errorDescription=" + errorDescription);
      AppLog.logDebug("SubscriptionConfig", type + ".additionalErrorMessage=" + additionalErrorMessage);

      // Reports an empty list so the listener still gets its onEntitlements call; no entitlements
      // are added or removed.
      List list = new ArrayList();
      callback.onEntitlements(list);
    }

    public enum EntitlementsMode {
      CHECK_ENTITLEMENTS, PURCHASE, RESTORE
    }
  }
}
