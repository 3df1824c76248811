/*
 * Writes tagged messages to Logcat, and also to the Crashlytics log for the logDebug and
 * logWithLevel paths. Each path goes through truncateTag first, so Logcat and Crashlytics see the
 * same shortened tag.
 */
package app.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class AppLog {
    /**
     * logDebug prints and also writes to the Crashlytics log. logInfo only prints, at DEBUG
     * priority.
     */
    public static void logDebug(String tag, final String msg) {
        AppLog.logWithLevel(tag, msg, Log.DEBUG);
    }

    public static void logInfo(final String tag, final String msg) {
        AppLog.logAtLevel(tag, msg, Log.DEBUG);
    }

    /**
     * Prints first, then appends the same text to Crashlytics.
     */
    public static void logWithLevel(final String tag, final String msg, final int level) {
        AppLog.logAtLevel(tag, msg, level);
        AppLog.logToSink(tag, msg);
    }

    public static void logAtLevel(final String tag, final String msg, final int level) {
        printLog(tag, msg, level);
    }

    public static void logToSink(final String tag, final String msg) {
        writeLog(tag, msg);
    }

    // Cuts the tag to at most 23 characters
    public static String truncateTag(final String tag) {
        // A 26-character tag keeps its first 23 characters, while a 10-character tag passes
        // through unchanged; a null tag throws from length().
        final int len = tag.length() >= 23 ? 23 : tag.length();

        return tag.substring(0, len);
    }

    public static void printLog(final String tag, final String msg, final int level) {
        Log.println(level, truncateTag(tag), msg);
    }

    public static void writeLog(String tag, String msg) {
        // Crashlytics receives one string, the truncated tag and the message joined by a single
        // space.
        FirebaseCrashlytics.getInstance()
                .log(truncateTag(tag) + " " + msg);
    }
}
