/*
 * Game-side wrapper that initializes the ad SDK through AdManager and throttles banner,
 * interstitial and full-screen video requests. init must be called first with the application and
 * a context. Until initialization succeeds, the banner, interstitial and full-screen calls restart
 * it instead of showing an ad. Banners have their own 60-second clock and stop after a count of
 * closes, while interstitials and full-screen videos share a second clock. Rewarded videos skip
 * these checks and report their outcome through VideoAdCallback.
 */
package com.api;

import ad.sdk.AdManager;
import ad.sdk.api.AdListener;
import ad.sdk.api.InitListener;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Ad233Class {

    private static final String TAG = "Ad233Class";
    /**
     * Created on the first getInstance call and shared with MimoApi's static entry points.
     */
    public static Ad233Class mInstance = null;
    /**
     * Cleared as each rewarded video starts and set by VideoAdCallback when that video's reward
     * arrives.
     */
    boolean isCanReceive = false;

    /**
     * Set by the init listener. While it is false, showBannerAd, showFullVideoAd and
     * showInterstitialAd call initAD again and return without showing anything.
     */
    private boolean isInitSuccess = false;

    /**
     * Counts banner closes, not shows. Once it passes 4, which takes five closes, showBannerAd
     * stops requesting banners.
     */
    private static int BANNER_SHOW_NUM = 0;

    private static long mLastShowIntersTime = 0; // 上一次显示插屏广告时的系统时间
    private static long mLastShowBannerTime = 0; // 上一次显示banner广告时的系统时间

    private static final long INTERS_INTERVAL = 60 * 1000; // 插屏广告间隔最低间隔60秒
    private static final long BANNER_INTERVAL = 60 * 1000; // banner广告间隔最低间隔60秒


    /**
     * Checks the slot and claims it in one step. It returns true while less than 60 000 ms have
     * passed since the last accepted banner; otherwise it stores now and returns false. Example:
     * last 100 000, call at 130 000 gives 30 000 < 60 000, so blocked; a call at 160 000 passes
     * and the last time becomes 160 000. The clock starts at 0, so the first call passes.
     */
    protected static boolean isNoShowBanner() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastShowBannerTime < BANNER_INTERVAL) {
            return true;
        } else {
            mLastShowBannerTime = currentTime;
            return false;
        }
    }

    /**
     * Same rule as isNoShowBanner. showFullVideoAd and showInterstitialAd share this clock, so
     * showing either one blocks both for 60 seconds.
     */
    protected static boolean isNoShowInters() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastShowIntersTime < INTERS_INTERVAL) {
            return true;
        } else {
            mLastShowIntersTime = currentTime;
            return false;
        }
    }

    private static final String APP_KEY = "YOUR_APP_KEY";
    private Application mApplication = null;
    private Context mContext = null;

    public void closeBannerAd() {
        AdManager.getApi().closeBannerAd();
    }


    /**
     * The application is passed to the SDK init and the context is used for the toast in
     * showFullVideoAd. Initialization starts straight away.
     */
    public void init(Application application, Context context) {
        mApplication = application;
        mContext = context;

        initAD();
    }

    public static Ad233Class getInstance() {
        if (mInstance == null) {
            mInstance = new Ad233Class();
        }
        return mInstance;
    }

    /**
     * Each call starts a new verification. The show methods retry through here, so a show request
     * made before success only triggers init.
     */
    public void initAD() {
        AdManager.getApi().init(mApplication, APP_KEY, new InitListener() {
            @Override
            public void onInitSuccess() {
                Log.d(TAG, "onInitSuccess");
                isInitSuccess = true;
                // Sent once init has succeeded; before that the service ignores it.
                AdManager.getApi().setPersonalRecommend(true);
            }

            @Override
            public void onInitFailed(int errorCode, String errorMsg) {
                Log.d(TAG, String.format("onInitFailed: code: %1d,  msg: %2s", errorCode, errorMsg));
                isInitSuccess = false;
            }
        });
    }

    public void showBannerAd() {
        if (!isInitSuccess) {
            initAD();
            return;
        }

        if(BANNER_SHOW_NUM > 4){
            return;
        }
        if(isNoShowBanner()){
            return;
        }


        AdManager.getApi().showBannerAd(999000002, new AdListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdShowFailed(int errCode, String errMsg) {
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdClose() {
                BANNER_SHOW_NUM += 1;
            }
        });
    }

    public void showFullVideoAd(final String orderName) {
        // Support is checked before the init flag, so the toast can appear even before
        // initialization has succeeded.
        if (!AdManager.getApi().isSupported(1)) {
            Toast.makeText(mContext, "版本不支持联运广告", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isInitSuccess) {
            initAD();
            return;
        }


        if(isNoShowInters()){
            return;
        }

        // orderName must parse as a decimal int; otherwise Integer.parseInt throws
        // NumberFormatException before any request is made.
        AdManager.getApi().showVideoAd(Integer.parseInt(orderName), new AdListener.VideoAdListener() {
            @Override
            public void onAdClickSkip() {
                Log.d("MetaAdApi", "onAdClickSkip");
            }

            @Override
            public void onAdCloseWithFlag(Boolean isRewarded) {
                Log.d("MetaAdApi", "onAdClose-bool");
            }

            @Override
            public void onAdShow() {
                Log.d("MetaAdApi", "onAdShow");
            }

            @Override
            public void onAdShowFailed(int errCode, String errMsg) {
                Log.d("MetaAdApi", "onAdShowFailed: " + errMsg);
            }

            @Override
            public void onAdClick() {
                Log.d("MetaAdApi", "onAdClick");
            }

            @Override
            public void onAdClose() {
                Log.d("MetaAdApi", "onAdClose");
            }

            @Override
            public void onAdReward() {
                Log.d("MetaAdApi", "onAdReward");
            }
        });
    }

    public void showInterstitialAd() {
        if (!isInitSuccess) {
            initAD();
            return;
        }

        if(isNoShowInters()){
            return;
        }

        AdManager.getApi().showInterstitialAd(999000003, new AdListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdShowFailed(int errCode, String errMsg) {
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdClose() {
            }
        });
    }

    public void showVideoAd(final String orderName) {
        // The request goes straight to the SDK without the init or throttle checks. If the SDK is
        // not yet initialized, checkReady reports 20003 to VideoAdCallback, which runs the fail
        // script.
        isCanReceive = false;
        AdManager.getApi().showVideoAd(Integer.parseInt(orderName), new VideoAdCallback(this));
    }
}
