package ad.sdk.api;

public interface InitListener {
    void onInitSuccess();

    /**
     * @param errorCode 10001: verification failed or network error, 10004: params invalid
     * @param errorMsg  error message
     */
    void onInitFailed(int errorCode, String errorMsg);
}
