package ads;

import android.app.Activity;

import app.remoteconfig.RemoteConfig;
import app.util.AppLog;

import br.com.melvovo.android.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import consent.ConsentHelper;

/**
 * The app-open ad, once per process. The list's start-up countdown ticks here: the first tick that
 * may show an ad loads one, and the ad is shown as soon as it arrives. The manager is finished once
 * the ad is dismissed or fails, or as soon as a tick says to hide it.
 */
public abstract class AppOpenAdManager {
    public static boolean finished = false;
    public static boolean loading = false;

    public static void onCountdownTick(final Activity activity, boolean hide) {
        if (finished)
            return;

        if (hide || !RemoteConfig.isAppOpenAdEnabled() || !ConsentHelper.canRequestAds()) {
            AppLog.logInfo("AppOpenAdManager", "onCountdownTick.hide=" + hide);
            finished = true;
            return;
        }

        if (loading)
            return;

        loading = true;
        AppOpenAd.load(activity, activity.getString(R.string.ad_unit_app_open), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // A tick may have hidden the ad while it loaded.
                        if (finished)
                            return;

                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                finished = true;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError error) {
                                AppLog.logDebug("AppOpenAdManager", "onAdFailedToShow=" + error.getMessage());
                                finished = true;
                            }
                        });
                        ad.show(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        AppLog.logDebug("AppOpenAdManager", "onAdFailedToLoad.code=" + error.getCode() + ",message=" + error.getMessage());
                        finished = true;
                    }
                });
    }

    public static boolean isFinished() {
        return finished;
    }
}
