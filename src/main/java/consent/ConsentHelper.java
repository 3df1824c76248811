package consent;

import android.content.Context;

import app.util.AppLog;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The ads consent step. init reads the consent information once at start-up; the ad classes ask
 * canRequestAds before each load.
 */
public abstract class ConsentHelper {
    public static ConsentInformation consentInformation;

    public static void init(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);

        AppLog.logInfo("ConsentHelper", "init.canRequestAds=" + consentInformation.canRequestAds());
    }

    /**
     * False before init has run.
     */
    public static boolean canRequestAds() {
        return consentInformation != null && consentInformation.canRequestAds();
    }
}
