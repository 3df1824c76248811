/*
 * Runnable that AdLoader.load hands to ne0.b.execute. Running it builds a kl with format 3 and
 * calls a(), the same as the direct path in AdLoader.load.
 */
package ads.loader;

import android.content.Context;

import ads.AdRequest;

import com.google.android.gms.internal.ads.kl;
import com.google.android.gms.internal.ads.y70;

public final class AppOpenLoadTask implements Runnable {

    public final Context context;
    public final String adUnitId;
    public final AdRequest request;
    public final AdLoader.AdLoadListener callback;

    public AppOpenLoadTask(Context context, String adUnitId, AdRequest request, AdLoader.AdLoadListener callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Only IllegalStateException is caught and passed to y70.c(context).a with the label
        // "AppOpenAd.load"; other exceptions leave run().
        try {
            new kl(context, adUnitId, request.getRequestData(), 3, callback).a();
        } catch (IllegalStateException e) {
            y70.c(context).a(e, "AppOpenAd.load");
        }
    }
}
