/*
 * Drives the public ad API end to end under Robolectric against a local verification server, on
 * which the game's package is registered with the key "KEY", and the ad platform app, which
 * answers each request with result broadcasts. Most tests install the platform, which also clears
 * what it recorded, then initialise through the init helper, which blocks until the init listener
 * answers. Recorder turns every listener callback into a short string, so each test compares whole
 * event sequences as lists. One api object is reused for several inits within a test, so a later
 * init replaces the outcome of an earlier one.
 */
package ad.sdk.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.sdk.AdManager;
import ad.sdk.api.AdApi;
import ad.sdk.api.AdListener;
import ad.sdk.api.InitListener;
import adplatform.AdPlatformApp;
import adplatform.VerificationServer;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdApiImplTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AdApi api = AdManager.getApi();
    private VerificationServer server;

    @Before
    public void startServer() throws Exception {
        // start points the ad.sdk.server system property at this server's free port, so every test
        // verifies against a fresh server.
        server = VerificationServer.start();
        // Only "KEY" is accepted for this package; any other key is refused as a wrong key.
        server.register(app.getPackageName(), "KEY");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void isSupportedFollowsInstalledPackages() throws Exception {
        AdPlatformApp.install(app);
        // Reflection builds an AdApiImpl that has never been initialised, to check isSupported
        // before init.
        Constructor<AdApiImpl> constructor = AdApiImpl.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        AdApi beforeInit = constructor.newInstance();
        // Before init both ad types report unsupported, even though the platform's packages are
        // installed.
        assertFalse(beforeInit.isSupported(1));
        assertFalse(beforeInit.isSupported(3));

        assertEquals(asList("init"), init("KEY"));
        assertTrue(api.isSupported(1));
        assertTrue(api.isSupported(3));

        // Clearing the installer leaves the game without an ad platform; the re-init still
        // succeeds, but video is then unsupported.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), null);
        assertEquals(asList("init"), init("KEY"));
        assertFalse(api.isSupported(1));
        PackageInfo wrapper = new PackageInfo();
        wrapper.packageName = "com.meta.mpg.cm.wrapper";
        // Installing only the wrapper package turns video support back on while interstitials stay
        // unsupported.
        shadowOf(app.getPackageManager()).installPackage(wrapper);
        assertTrue(api.isSupported(1));
        assertFalse(api.isSupported(3));
    }

    @Test
    public void refusesInvalidParamsUnsupportedAdsAndUninitializedShows() throws Exception {
        Recorder recorder = new Recorder();
        // A null application and an empty key each give 10004.
        api.init(null, "KEY", recorder);
        api.init(app, "", recorder);
        // Shows made before the platform is installed fail with 30007.
        api.showVideoAd(1, recorder);
        api.showInterstitialAd(2, recorder);
        AdPlatformApp.install(app);
        // The server's refusal of the wrong key surfaces to the init listener as 10001
        // "verification failed".
        assertEquals(asList("10001 verification failed"), init("WRONG"));
        // After the failed init, shows fail with 20003 even with the platform installed.
        api.showVideoAd(1, recorder);
        api.showBannerAd(3, recorder);
        // All six failures arrive on the one recorder in call order.
        assertEquals(asList("10004 params invalid", "10004 params invalid", "30007 version not support",
                "30007 version not support", "20003 uninitialized verification", "20003 uninitialized verification"),
                recorder.events);
    }

    @Test
    public void initFollowsTheVerificationServer() throws Exception {
        AdPlatformApp.install(app);
        assertEquals(asList("init"), init("KEY"));
        Recorder recorder = new Recorder();
        api.showInterstitialAd(5, recorder);
        // Waits until the platform's close result reaches the listener.
        AdPlatformApp.settle(app, () -> recorder.events.contains("close"));
        assertEquals(asList("show", "close"), recorder.events);
        // The position given to the show call reaches the platform as the mpg_cm_pos extra.
        assertEquals(5, AdPlatformApp.requests.get(0).getIntExtra("mpg_cm_pos", 0));

        // A failed re-init withdraws the earlier success: the next show fails with 20003, recorded
        // after "show" and "close".
        assertEquals(asList("10001 verification failed"), init("WRONG"));
        api.showInterstitialAd(6, recorder);
        assertEquals("20003 uninitialized verification", recorder.events.get(2));

        // Starting and stopping another server repoints ad.sdk.server at a closed port, so the
        // request cannot connect and init reports 10001 "network error"; the first server is still
        // stopped in stopServer.
        VerificationServer.start().stop();
        assertEquals(asList("10001 network error"), init("KEY"));
    }

    @Test
    public void videoResultsReachTheirListener() throws Exception {
        AdPlatformApp.install(app);
        init("KEY");
        Recorder watched = new Recorder();
        api.showVideoAd(7, watched);
        // A watched video yields four events: show, reward, close and the reward flag.
        AdPlatformApp.settle(app, () -> watched.events.size() == 4);
        // The platform resets viewer to "watch" after each ad it serves, so "skip" applies only to
        // the second video.
        AdPlatformApp.viewer = "skip";
        Recorder skipped = new Recorder();
        api.showVideoAd(8, skipped);
        AdPlatformApp.settle(app, () -> skipped.events.size() == 4);
        assertEquals(asList("show", "reward", "close", "rewarded true"), watched.events);
        assertEquals(asList("show", "skip", "close", "rewarded false"), skipped.events);
        // Requests are kept in order, so index 1 is the second video, which carries its position
        // and the key given to init.
        assertEquals(8, AdPlatformApp.requests.get(1).getIntExtra("mpg_cm_pos", 0));
        assertEquals("KEY", AdPlatformApp.requests.get(1).getStringExtra("mpg_cm_key"));
    }

    @Test
    public void bannerClosesWhenAsked() throws Exception {
        AdPlatformApp.install(app);
        init("KEY");
        Recorder banner = new Recorder();
        api.showBannerAd(9, banner);
        // With no done condition, settle runs until half a second passes with nothing happening.
        AdPlatformApp.settle(app, null);
        // The banner stays open until asked, so only "show" has arrived.
        assertEquals(asList("show"), banner.events);
        // The platform answers a close request only while its banner is showing, which adds the
        // "close" event.
        api.closeBannerAd();
        AdPlatformApp.settle(app, () -> banner.events.size() == 2);
        assertEquals(asList("show", "close"), banner.events);
    }

    @Test
    public void personalRecommendIsSentOnlyAfterInit() throws Exception {
        AdPlatformApp.install(app);
        init("WRONG");
        // After a failed init, the setting never reaches the platform.
        api.setPersonalRecommend(true);
        AdPlatformApp.settle(app, null);
        assertNull(AdPlatformApp.personalRecommend);
        init("KEY");
        // After a successful init the value is delivered, including false.
        api.setPersonalRecommend(false);
        AdPlatformApp.settle(app, () -> AdPlatformApp.personalRecommend != null);
        assertEquals(Boolean.FALSE, AdPlatformApp.personalRecommend);
    }

    /**
     * Returns the events of a fresh recorder once the first init callback has arrived, so a test
     * can assert a single outcome.
     */
    private List<String> init(String key) throws InterruptedException {
        Recorder recorder = new Recorder();
        api.init(app, key, recorder);
        AdPlatformApp.settle(app, () -> !recorder.events.isEmpty());
        return recorder.events;
    }

    /**
     * Implements both listener types so one instance can record init results and ad results in one
     * sequence.
     */
    private static final class Recorder implements AdListener.VideoAdListener, InitListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onInitSuccess() {
            events.add("init");
        }

        @Override
        public void onInitFailed(int errorCode, String errorMsg) {
            events.add(errorCode + " " + errorMsg);
        }

        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onAdShowFailed(int errCode, String errMsg) {
            events.add(errCode + " " + errMsg);
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdClose() {
            events.add("close");
        }

        @Override
        public void onAdClickSkip() {
            events.add("skip");
        }

        @Override
        public void onAdCloseWithFlag(Boolean isRewarded) {
            events.add("rewarded " + isRewarded);
        }

        @Override
        public void onAdReward() {
            events.add("reward");
        }
    }
}
