package ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.util.AppLog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import consent.ConsentHelper;

/**
 * An adaptive banner as wide as the screen, placed in the container view. The container is hidden
 * while no ad is loaded, and for a user whose entitlements remove ads.
 */
public class AdBanner {
    public final Context context;
    public final ViewGroup container;
    public final WindowManager windowManager;
    public AdView adView;
    public boolean loaded = false;
    public boolean noAds = false;

    public AdBanner(Context context, View container, WindowManager windowManager) {
        this.context = context;
        this.container = (ViewGroup) container;
        this.windowManager = windowManager;
    }

    public AdSize getAdSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        int width = (int) (metrics.widthPixels / metrics.density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerSize(context, width);
    }

    public void load(int adUnitRes) {
        if (!ConsentHelper.canRequestAds()) {
            AppLog.logDebug("AdBanner", "load.canRequestAds.false");
            return;
        }

        adView = new AdView(context);
        adView.setAdUnitId(context.getString(adUnitRes));
        adView.setAdSize(getAdSize());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded = true;
                updateVisibility();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                AppLog.logDebug("AdBanner", "onAdFailedToLoad.code=" + error.getCode() + ",message=" + error.getMessage());
                loaded = false;
                updateVisibility();
            }
        });

        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The list calls this with the entitlement check's answer: true when the user holds
     * entitlements, which takes the banner down; false keeps it.
     */
    public void setEnabled(boolean noAds) {
        this.noAds = noAds;
        updateVisibility();
    }

    public void updateVisibility() {
        container.setVisibility(loaded && !noAds ? View.VISIBLE : View.GONE);
    }
}
