/*
 * Delivers the ad platform's result broadcasts to the listener of the latest ad of each kind.
 * reportInit registers one exported receiver for the result action, and each report* call replaces
 * the listener for its kind, so an older ad of the same kind stops getting events. report picks
 * the listener from the type extra and maps the event name to a callback. Video rewards are
 * tracked in a flag that reportVideo clears, "reward" sets and "close" reads, so reportInit and
 * reportVideo must run before that video's results arrive.
 */
package ad.sdk.impl.report;

import ad.sdk.api.AdListener;
import ad.sdk.util.AdUtils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Carries the ad platform's result broadcasts back to the listener of the latest ad of each kind.
 * A result names its kind of ad (1: video, 2: banner, 3: interstitial) and its event.
 */
public final class AdReporter {
    /**
     * Appended to the game's package, so "com.game" listens for "com.game.mpg.cm.ad.result".
     */
    private static final String RESULT_SUFFIX = ".mpg.cm.ad.result";
    private static final String EXTRA_AD_TYPE = "mpg_cm_ad_type";
    private static final String EXTRA_EVENT = "mpg_cm_ad_event";
    private static final String EXTRA_ERROR_CODE = "mpg_cm_error_code";
    private static final String EXTRA_ERROR_MSG = "mpg_cm_error_msg";

    /**
     * Compared by identity so that repeated init with the same Application does not register a
     * second receiver and deliver every event twice.
     */
    private static Application registeredOn;
    private static AdListener.VideoAdListener videoListener;
    private static AdListener bannerListener;
    private static AdListener interstitialListener;
    /**
     * Only covers the video shown most recently; a second video resets it.
     */
    private static boolean videoRewarded;

    private AdReporter() {
    }

    /**
     * Registers the result receiver, once for each application.
     */
    public static void reportInit(Application application) {
        // A different Application instance passes this check and registers a further receiver.
        if (registeredOn == application) {
            return;
        }
        registeredOn = application;
        IntentFilter filter = new IntentFilter(AdUtils.getActionName(application.getPackageName(), RESULT_SUFFIX));
        // Registered as exported because the results come from the separately installed ad
        // platform app.
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                report(intent);
            }
        }, filter, Context.RECEIVER_EXPORTED);
    }

    public static void reportVideo(AdListener.VideoAdListener adListener) {
        videoListener = adListener;
        // Cleared here so the close of this video does not report an earlier video's reward.
        videoRewarded = false;
    }

    public static void reportInterstitial(AdListener adListener) {
        interstitialListener = adListener;
    }

    public static void reportBanner(AdListener adListener) {
        bannerListener = adListener;
    }

    private static void report(Intent intent) {
        int type = intent.getIntExtra(EXTRA_AD_TYPE, 0);
        // Example: type 2 picks bannerListener; a missing type extra reads as 0 and yields null,
        // so the result is dropped.
        AdListener listener = type == 1 ? videoListener : type == 2 ? bannerListener : type == 3 ? interstitialListener : null;
        String event = intent.getStringExtra(EXTRA_EVENT);
        // Results arriving before any listener of that kind is set, or without an event name, are
        // ignored.
        if (listener == null || event == null) {
            return;
        }
        switch (event) {
            case "show":
                listener.onAdShow();
                break;
            case "click":
                listener.onAdClick();
                break;
            case "failed":
                // A missing error code extra is reported as 0.
                listener.onAdShowFailed(intent.getIntExtra(EXTRA_ERROR_CODE, 0), intent.getStringExtra(EXTRA_ERROR_MSG));
                break;
            case "close":
                // For a video, onAdClose comes first and onAdCloseWithFlag follows: "reward" then
                // "close" gives true, "skip" then "close" gives false.
                listener.onAdClose();
                if (type == 1) {
                    videoListener.onAdCloseWithFlag(videoRewarded);
                }
                break;
            case "reward":
                // Reward and skip only mean something for video, so the same events for other
                // types are ignored.
                if (type == 1) {
                    videoRewarded = true;
                    videoListener.onAdReward();
                }
                break;
            case "skip":
                if (type == 1) {
                    videoListener.onAdClickSkip();
                }
                break;
            // Unknown event names are ignored.
            default:
        }
    }
}
