/*
 * Runnable that AdLoader.loadWithFormat hands to ne0.b.execute. It keeps the caller's arguments in
 * final fields and, when run, builds a kl with the stored format and calls a(), matching the
 * direct path.
 */
package ads.loader;

import android.content.Context;

import ads.AdRequest;

import com.google.android.gms.internal.ads.kl;
import com.google.android.gms.internal.ads.y70;

public final class AppOpenLoadTaskWithFormat implements Runnable {

    public final Context context;
    public final String adUnitId;
    public final AdRequest request;
    public final int adFormat;
    public final AdLoader.AdLoadListener callback;

    public AppOpenLoadTaskWithFormat(Context context, String adUnitId, AdRequest request, int adFormat, AdLoader.AdLoadListener callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = request;
        this.adFormat = adFormat;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Only IllegalStateException is caught and passed to y70.c(context).a under the label
        // "AppOpenAd.load", the same label AppOpenLoadTask uses; anything else propagates out of
        // run().
        try {
            new kl(context, adUnitId, request.getRequestData(), adFormat, callback).a();
        } catch (IllegalStateException e) {
            y70.c(context).a(e, "AppOpenAd.load");
        }
    }
}
