package com.api;

import ad.sdk.api.AdListener;

import android.util.Log;

/**
 * Reports video results to script. Failure runs onADVideoOnFail, and close passes "1" if this
 * video gave a reward, otherwise "0".
 */
class VideoAdCallback implements AdListener.VideoAdListener {

    final Ad233Class adClass;

    VideoAdCallback(Ad233Class adClass) {
        this.adClass = adClass;
    }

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
        MimoApi.callCocosScript(MimoApi.onADVideoOnFail, "999000000");
    }

    @Override
    public void onAdClick() {
        Log.d("MetaAdApi", "onAdClick");
    }

    @Override
    public void onAdClose() {
        Log.d("MetaAdApi", "onAdClose");
        MimoApi.callCocosScript(MimoApi.onADVideoOnClose, "999000000" , adClass.isCanReceive ? "1" : "0");
    }

    @Override
    public void onAdReward() {
        Log.d("MetaAdApi", "onAdReward");
        // Ad233Class.showVideoAd clears it as the next video starts.
        adClass.isCanReceive = true;
    }
}
