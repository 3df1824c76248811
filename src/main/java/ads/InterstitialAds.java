package ads;

import android.app.Activity;
import android.content.Context;

import app.remoteconfig.RemoteConfig;
import app.util.AppLog;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import consent.ConsentHelper;

/**
 * One interstitial at a time: loadInterstitial fetches it ahead, showInterstitial shows it once.
 * The listener hears only about a shown ad, when it is dismissed or fails to show; a failed load
 * is only logged, and showInterstitial then answers false.
 */
public abstract class InterstitialAds {
    public static InterstitialAd interstitialAd;
    public static Listener listener;

    public static void loadInterstitial(Context context, int adUnitRes, Listener listener) {
        InterstitialAds.listener = listener;
        interstitialAd = null;

        if (!RemoteConfig.isInterstitialEnabled() || !ConsentHelper.canRequestAds()) {
            AppLog.logInfo("InterstitialAds", "loadInterstitial.disabled");
            return;
        }

        InterstitialAd.load(context, context.getString(adUnitRes), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        AppLog.logDebug("InterstitialAds", "onAdFailedToLoad.code=" + error.getCode() + ",message=" + error.getMessage());
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Shows the loaded ad unless the user has no ads. Returns whether it was shown.
     */
    public static boolean showInterstitial(Activity activity, boolean noAds) {
        if (noAds || interstitialAd == null)
            return false;

        final Listener shownListener = listener;
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                shownListener.onAdDismissedOrFailed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                AppLog.logDebug("InterstitialAds", "onAdFailedToShow=" + error.getMessage());
                shownListener.onAdDismissedOrFailed();
            }
        });
        interstitialAd.show(activity);
        interstitialAd = null;

        return true;
    }

    public interface Listener {
        void onAdDismissedOrFailed();
    }
}
