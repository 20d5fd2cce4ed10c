package ad.sdk.api;

import android.app.Application;

public interface AdApi {
    /**
     * Initialize the ad service platform
     *
     * @param application {@link Application}
     * @param appKey      the application key at the ad service
     * @param initListener {@link InitListener}
     */
    void init(Application application, String appKey, InitListener initListener);

    /**
     * Please call after the application is initialized, otherwise the call is ignored
     *
     * @param isRecommend True: Personalized recommendation is allowed
     */
    void setPersonalRecommend(boolean isRecommend);

    /**
     * Check if adAPI is supported.
     *
     * @param adType ad type, 1: video ad, 3: interstitial ad
     * @return True: supported. False: Not supported
     */
    boolean isSupported(int adType);

    /**
     * Full screen advertisement
     *
     * @param pos        Advertisement ad number
     * @param adListener {@link AdListener.VideoAdListener}
     */
    void showVideoAd(int pos, AdListener.VideoAdListener adListener);

    /**
     * insert
     *
     * @param pos        Advertisement ad number
     * @param adListener {@link AdListener}
     */
    void showInterstitialAd(int pos, AdListener adListener);

    /**
     * Banner ads
     *
     * @param pos        Advertisement ad number
     * @param adListener {@link AdListener}
     */
    void showBannerAd(int pos, AdListener adListener);

    /**
     *  Close the floating window broadcast, that is, close the Banner ad,
     */
    void closeBannerAd();
}
