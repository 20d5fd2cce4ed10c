package ad.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AdUtils {
    private AdUtils() {
    }

    /**
     * The package followed by the suffix as given.
     */
    public static String getActionName(String pkg, String suffix) {
        return pkg + suffix;
    }

    /**
     * False for a null context, as before init.
     */
    public static boolean isPackageInstalled(String name, Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
