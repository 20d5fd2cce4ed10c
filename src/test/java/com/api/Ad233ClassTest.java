/*
 * Tests the game-facing Ad233Class and MimoApi calls against the ad platform app and a
 * verification server, on which the game's package is registered with "YOUR_APP_KEY". Standard
 * output goes to a buffer for the length of each test, because every script the engine is asked to
 * evaluate is printed with the "evalString: " prefix, and scripts() reads those lines back in
 * order. Private static timers and counters of Ad233Class are reset through reflection, so
 * interval and count limits can be tested without waiting. startGameWithPlatform installs the
 * platform and waits until init has delivered the personal recommendation setting.
 */
package com.api;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import adplatform.AdPlatformApp;
import adplatform.VerificationServer;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Ad233ClassTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    private VerificationServer server;

    @Before
    public void start() throws Exception {
        server = VerificationServer.start();
        // Only this key is accepted for the game's package.
        server.register(app.getPackageName(), "YOUR_APP_KEY");
        // Autoflush and UTF-8 keep every printed script in the buffer and let scripts() decode
        // non-ASCII text.
        System.setOut(new PrintStream(out, true, "UTF-8"));
    }

    @After
    public void stop() {
        // Standard output is restored before the server stops, so later output reaches the console
        // again.
        System.setOut(stdout);
        server.stop();
    }

    @Test
    public void callCocosScriptQuotesEachArgumentInPlace() throws Exception {
        // The asserted output shows $n replaced by the nth argument in quotes: "f($2,$1,$3)" with
        // "7" and "1" becomes f("1","7",$3), leaving $3 without an argument untouched, and a call
        // with no arguments is left unchanged.
        MimoApi.callCocosScript("f($2,$1,$3)", "7", "1");
        MimoApi.callCocosScript("g($1)");
        // Scripts run through runOnGameThread, which posts to the main looper, so they appear only
        // after it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("f(\"1\",\"7\",$3)", "g($1)"), scripts());
    }

    @Test
    public void rewardedVideoReportsOnlyItsOwnReward() throws Exception {
        startGameWithPlatform();
        // init has already sent the personal recommendation, as true, to the platform.
        assertEquals(Boolean.TRUE, AdPlatformApp.personalRecommend);
        MimoApi.setADVideoOnClose("cc.onClose($1,$2)");
        MimoApi.setADVideoOnFail("cc.onFail($1)");
        MimoApi.showADVideo("999000000");
        AdPlatformApp.settle(app, () -> scripts().size() == 1);
        AdPlatformApp.viewer = "skip";
        MimoApi.showADVideo("999000000");
        AdPlatformApp.settle(app, () -> scripts().size() == 2);
        // Both closes report the position; the watched video gives "1" and the skipped one "0".
        assertEquals(asList("cc.onClose(\"999000000\",\"1\")", "cc.onClose(\"999000000\",\"0\")"), scripts());
    }

    @Test
    public void withoutAdPlatformVideoFailsAndInsertAdToasts() throws Exception {
        // The platform is not installed in this test, so the game has no ad platform.
        Ad233Class.getInstance().init(app, app);
        MimoApi.setADVideoOnFail("cc.onFail($1)");
        MimoApi.showADVideo("999000000");
        MimoApi.showInsertAd("999000001");
        AdPlatformApp.settle(app, null);
        // The failed video reaches the onFail script with its position; the failed interstitial
        // shows a toast instead, whose text is checked next.
        assertEquals(asList("cc.onFail(\"999000000\")"), scripts());
        assertEquals("版本不支持联运广告", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interstitialAndFullVideoShareTheSixtySecondInterval() throws Exception {
        startGameWithPlatform();
        // Zeroing the last show time lets the first interstitial pass the interval check.
        setStatic("mLastShowIntersTime", 0L);
        Ad233Class.getInstance().showInterstitialAd();
        MimoApi.showInsertAd("999000001");
        Ad233Class.getInstance().showInterstitialAd();
        AdPlatformApp.settle(app, null);
        // Three attempts give one request: the insert ad and the second interstitial fall within
        // sixty seconds of the first.
        assertEquals(1, AdPlatformApp.requests.size());
    }

    @Test
    public void bannerCapCountsClosedBannersOnly() throws Exception {
        startGameWithPlatform();
        // Zeroes the banner count so earlier shows do not count toward the cap.
        setStatic("BANNER_SHOW_NUM", 0);
        for (int i = 0; i < 7; i++) {
            // Cleared each round so only the count, not the time interval, can refuse a banner.
            setStatic("mLastShowBannerTime", 0L);
            Ad233Class.getInstance().showBannerAd();
            shadowOf(Looper.getMainLooper()).idle();
            // The first banner is left open; its close would reach the next banner's listener.
            if (i > 0) {
                Ad233Class.getInstance().closeBannerAd();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Seven attempts and six closes yield six platform requests, so exactly one attempt is
        // refused.
        assertEquals(6, AdPlatformApp.requests.size());
    }

    private void startGameWithPlatform() throws Exception {
        AdPlatformApp.install(app);
        Ad233Class.getInstance().init(app, app);
        // The personal recommendation arriving at the platform marks that init has finished.
        AdPlatformApp.settle(app, () -> AdPlatformApp.personalRecommend != null);
    }

    /** The scripts that the engine evaluated. */
    private List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        // Other printed lines, such as platform and server logs, lack the prefix and are skipped.
        for (String line : new String(out.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith("evalString: ")) {
                scripts.add(line.substring("evalString: ".length()));
            }
        }
        return scripts;
    }

    private static void setStatic(String name, Object value) throws Exception {
        // getDeclaredField reaches private fields, and set with a null target writes a static one.
        Field field = Ad233Class.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
