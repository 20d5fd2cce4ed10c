package ad.sdk.common.net;

public interface ResultCallback<T> {
    void onSuccess(T result);

    /**
     * @param errCode 1000 when the server could not be reached, else the server's code
     * @param failMsg the reason
     */
    void onFail(int errCode, String failMsg);
}
