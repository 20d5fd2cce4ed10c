/*
 * Static entry points called from Cocos game script. Rewarded videos are passed to
 * Ad233Class.showVideoAd and full-screen requests to showFullVideoAd. The setters only store
 * script strings in public static fields, which VideoAdCallback later evaluates through
 * callCocosScript. The banner, hideInsertAd, vibration, exit and feed entry points only log the
 * call.
 */
package com.api;

import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

public class MimoApi {
    private final static String TAG = "MimoApi";

    public static String onADVideoOnClose = "";
    public static String onADVideoOnFail = "";
    public static String onADVideoPlay = "";
    public static String onBannerHideSrc = "";
    public static String onLoginSrc = "";
    public static String onUserAgreed = "";
    public static String pfType = "";


    public static void showBanner(String banneridStr) {
        Log.d(TAG, "showBanner -- " + banneridStr);

    }

    /**
     * Rewarded path: it goes to Ad233Class.showVideoAd, which applies no init or throttle check of
     * its own.
     */
    public static void showADVideo(String videoAdIdStr) {
        Log.d(TAG, "showADVideo -- " + videoAdIdStr);
        Ad233Class.getInstance().showVideoAd(videoAdIdStr);
    }

    public static void setADVideoOnFail(String scriptStr) {
        Log.d(TAG, "setADVideoOnFail -- " + scriptStr);
        onADVideoOnFail = scriptStr;
    }

    public static void setADVideoOnClose(String scriptStr) {
        Log.d(TAG, "setADVideoOnClose -- " + scriptStr);
        onADVideoOnClose = scriptStr;
    }


    /**
     * Full-screen path: showFullVideoAd applies the support, init and 60-second interstitial
     * checks, and its listener only logs.
     */
    public static void showInsertAd(String fullvideoadIdStr) {
        Log.d(TAG, "showInsertAd -- " + fullvideoadIdStr);
        Ad233Class.getInstance().showFullVideoAd(fullvideoadIdStr);
    }

    public static void hideInsertAd(String jscallback) {
        Log.d(TAG, "hideInsertAd -- " + jscallback);

    }


    public static void destroyBanner(String jscallback) {
        Log.d(TAG, "destoryBanner -- " + jscallback);

    }

    public static void setADVideoOnPlay(String scriptStr) {
        Log.d(TAG, "setADVideoOnPlay -- " + scriptStr);
        onADVideoPlay = scriptStr;
    }

    public static void vibratelong() {
        Log.d(TAG, "vibratelong -- ");
    }

    public static void vibrateshort() {
        Log.d(TAG, "vibrateshort -- ");
    }


    public static void exitApplication() {
        Log.d(TAG, "exitApplication -- ");
    }

    public static void showFeedInterstitial(String url) {
        Log.d(TAG, "showFeedInterstitial -- " + url);
    }

    public static void setBannerHideCall(String scriptStr) {
        Log.d(TAG, "setBannerHideCall -- " + scriptStr);
        onBannerHideSrc = scriptStr;
    }

    public static void hideBanner(String s) {
        Log.d(TAG, "hideBanner -- " + s);
    }

    public static void Login(String onLoginSrc) {
        Log.d(TAG, "Login -- " + onLoginSrc);
        MimoApi.onLoginSrc = onLoginSrc;
    }

    public static void onUserAgreed(String onUserAgreed) {
        Log.d(TAG, "onUserAgreed -- " + onUserAgreed);
        MimoApi.onUserAgreed = onUserAgreed;
    }

    public static void initPFType(String pfType) {
        Log.d(TAG, "initPFType -- " + pfType);
        MimoApi.pfType = pfType;
    }

    /**
     * The arguments fill the placeholders $1, $2 and so on, in order, each wrapped in double
     * quotes. Example: script cb($1,$2) with args 999000000 and 1 becomes cb("999000000","1").
     * Substitution and evaluation run in a Runnable posted to the game thread, so this method
     * returns before the script runs.
     */
    public static void callCocosScript(final String script, final String... args) {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                String scriptStr = script;
                if (null != args && args.length > 0) {
                    for (int i = 0; i < args.length; i++) {
                        scriptStr = scriptStr.replace("$" + (i + 1), "\"" + args[i] + "\"");
                    }
                }
                CocosJavascriptJavaBridge.evalString(scriptStr);
            }
        });
    }


}
