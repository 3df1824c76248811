/*
 * Builds an ACTION_VIEW intent for a URL and reports back through callbacks without starting
 * anything itself. If some activity can handle the intent, it goes to intentCallback, which must
 * start it. Otherwise the optional fallback runs.
 */
package app.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public abstract class UrlOpener {
    public static void openUrlInBrowser(final String url,
                                        final PackageManager packageManager,
                                        final IntentCallback intentCallback,
                                        final FallbackCallback fallbackCallback) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(url));

        // resolveActivity returns null when no installed activity handles the URL; intentCallback
        // must be non-null whenever a handler exists.
        if (intent.resolveActivity(packageManager) != null) {
            intentCallback.onResolved(intent);
        } else if (fallbackCallback != null) {
            fallbackCallback.onUnresolved();
        }
    }

    public interface FallbackCallback {
        void onUnresolved();
    }

    public interface IntentCallback {
        void onResolved(Intent intent);
    }
}
