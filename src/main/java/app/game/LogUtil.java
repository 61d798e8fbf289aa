/*
 * Wraps android.util.Log: only the two error methods write to the log, with or without a
 * throwable, while the info, warning, debug and verbose methods discard their arguments.
 */
package app.game;

import android.util.Log;

public class LogUtil {

    public static void logError(String applicationTag, String message) {
        Log.e(applicationTag, message);
    }

    public static void logErrorWithCause(String applicationTag, String message, Throwable throwable) {
        Log.e(applicationTag, message, throwable);
    }

    public static void logInfo(String applicationTag, String message) {
    }

    public static void logWarningWithCause(String applicationTag, String message, Throwable cause) {
    }

    public static void logDebug(String applicationTag, String message) {
    }

    public static void logVerbose(String applicationTag, String message) {
    }

}
