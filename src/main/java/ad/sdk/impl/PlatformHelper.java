package ad.sdk.impl;

import android.app.Application;

/**
 * The ad platform is the app that installed the game.
 */
final class PlatformHelper {
    private static String adPackage;

    private PlatformHelper() {
    }

    static void setup(Application application) {
        adPackage = application.getPackageManager().getInstallerPackageName(application.getPackageName());
    }

    /**
     * @return the ad platform's package name, null where there is none
     */
    static String getAdPackage() {
        return adPackage;
    }
}
