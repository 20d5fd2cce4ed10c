package ad.sdk.api;

/**
 * Receives the results of one shown ad.
 */
public interface AdListener {
    void onAdShow();

    /**
     * @param errCode 10004: params invalid, 20003: uninitialized, 30007: version not support
     * @param errMsg  error message
     */
    void onAdShowFailed(int errCode, String errMsg);

    void onAdClick();

    void onAdClose();

    /**
     * A video ad also reports its skip and its reward.
     */
    interface VideoAdListener extends AdListener {
        void onAdClickSkip();

        /**
         * Follows onAdClose.
         *
         * @param isRewarded whether this video gave a reward
         */
        void onAdCloseWithFlag(Boolean isRewarded);

        void onAdReward();
    }
}
