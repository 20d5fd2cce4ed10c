package ad.sdk.common.net;

/**
 * The verification server's answer: code 0 accepts, any other code refuses with msg.
 */
public final class Result<T> {
    public final int code;
    public final String msg;
    public final T data;

    public Result(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
