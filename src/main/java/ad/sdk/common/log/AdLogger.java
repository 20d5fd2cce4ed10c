package ad.sdk.common.log;

import android.util.Log;

/**
 * One logger shared by the SDK.
 */
public final class AdLogger {
    private static final AdLogger logger = new AdLogger();

    private AdLogger() {
    }

    public static AdLogger getLogger() {
        return logger;
    }

    /**
     * Writes the parts, joined, to the debug log under the tag.
     */
    public void log(String tag, Object... parts) {
        StringBuilder message = new StringBuilder();
        for (Object part : parts) {
            message.append(part);
        }
        Log.d(tag, message.toString());
    }
}
