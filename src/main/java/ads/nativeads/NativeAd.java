/*
 * Declares the assets a native ad subclass must expose, and a listener through which a finished
 * NativeAd is handed to the caller.
 */
package ads.nativeads;

import java.util.List;

import v3.u_2;

public abstract class NativeAd {
    public abstract Double getStarRating();
    public abstract String getStore();
    public abstract String getPrice();
    public abstract String getBody();
    public abstract String getHeadline();
    public abstract String getCallToAction();
    public abstract String getAdvertiser();
    public abstract AdImage getIcon();
    /**
     * Raw List, so callers must cast each element themselves.
     */
    public abstract List getImages();

    public abstract u_2 getVideoController();
    public abstract Object getExtras();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
