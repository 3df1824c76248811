/*
 * Starts an ad load for an ad unit from a Context and an AdRequest, and reports only through the
 * AdLoadListener, since the static methods return nothing. Both static methods check their
 * arguments and the main thread, call cr.a(context), then read two boolean flags. When both flags
 * are true, the load is wrapped in a Runnable task and handed to ne0.b.execute. Otherwise a kl is
 * built and its a() is called straight away. load is loadWithFormat with the format fixed at 3.
 */
package ads.loader;

import android.app.Activity;
import android.content.Context;

import ads.AdListener;
import ads.AdRequest;
import ads.AdapterInfo;
import ads.FullScreenCallback;

import com.google.android.gms.internal.ads.cr;
import com.google.android.gms.internal.ads.kl;
import com.google.android.gms.internal.ads.ne0;
import com.google.android.gms.internal.ads.vs;

import common.Preconditions;

import settings.AdsSettings;

public abstract class AdLoader {

    public static void loadWithFormat(final Context context, final String adUnitId,
                                        final AdRequest adRequest, final int adFormat,
                                        final AdLoadListener callback) {
            Preconditions.checkNotNull(context, "Context cannot be null.");
            Preconditions.checkNotNull(adUnitId, "adUnitId cannot be null.");
            Preconditions.checkNotNull(adRequest, "AdRequest cannot be null.");
            // All checks run before cr.a, so a null argument or a call off the main thread fails
            // before any loading step.
            Preconditions.checkMainThread("#008 Must be called on the main UI thread.");
            cr.a(context);
            // The flag from vs.d is read first, and AdsSettings is consulted only when that flag
            // is true.
            if (((Boolean) vs.d.e()).booleanValue()) {
                if (((Boolean) AdsSettings.getInstance().get(cr.G9)).booleanValue()) {
                    ne0.b.execute(new AppOpenLoadTaskWithFormat(context, adUnitId, adRequest, adFormat, callback));
                    return;
                }
            }
            // Reached when either flag is false: kl is built and a() is called on the calling
            // thread.
            new kl(context, adUnitId, adRequest.getRequestData(), adFormat, callback).a();
        }
    public static void load(final Context context, final String adUnitId,
                                final AdRequest adRequest,
                                final AdLoadListener callback) {
            Preconditions.checkNotNull(context, "Context cannot be null.");
            Preconditions.checkNotNull(adUnitId, "adUnitId cannot be null.");
            Preconditions.checkNotNull(adRequest, "AdRequest cannot be null.");
            Preconditions.checkMainThread("#008 Must be called on the main UI thread.");
            cr.a(context);
            if (((Boolean) vs.d.e()).booleanValue()) {
                if (((Boolean) AdsSettings.getInstance().get(cr.G9)).booleanValue()) {
                    ne0.b.execute(new AppOpenLoadTask(context, adUnitId, adRequest, callback));
                    return;
                }
            }
            new kl(context, adUnitId, adRequest.getRequestData(), 3, callback).a();
        }
    
        public abstract static class AdLoadListener extends AdListener {
        }
    
        public abstract void setCallback(final FullScreenCallback fullScreenCallback);
    
        public abstract void show(final Activity activity);
    
        public abstract AdapterInfo getAdapterInfo();
    
}
