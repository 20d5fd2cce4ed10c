/*
 * Checks with the verification server that an app key is the one registered for a package, and
 * reports the answer to a callback on the main thread. verify starts a worker thread that calls
 * request, which sends an HTTP GET and parses the JSON body into a Result; any exception there
 * becomes a code-1000 Result. The worker then posts that Result to the main looper, where code 0
 * calls onSuccess and any other code calls onFail with the code and message.
 */
package ad.sdk.impl;

import ad.sdk.common.net.Result;
import ad.sdk.common.net.ResultCallback;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the ad platform's verification server, whose address is the system property ad.sdk.server,
 * whether the key is the one registered for the package. The request runs on its own thread and
 * the answer is delivered on the main thread.
 */
final class AppVerifier {
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    private AppVerifier() {
    }

    static void verify(final String packageName, final String appKey, final ResultCallback<Result<Object>> callback) {
        // The handler is bound to the main looper rather than the caller's looper, so callbacks
        // reach the main thread whichever thread calls verify.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result<Object> answer;
                try {
                    // Blocks the worker for up to one connect timeout plus one read timeout, 10 s
                    // each.
                    answer = request(packageName, appKey);
                } catch (Exception e) {
                    // Unreachable server or unreadable answer: 1000 is the network error.
                    answer = new Result<>(1000, String.valueOf(e.getMessage()), null);
                }
                // A final copy is needed because the posted Runnable captures it.
                final Result<Object> result = answer;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, the body {"code":40301,"msg":"wrong key"} ends in
                        // onFail(40301, "wrong key").
                        if (result.code == 0) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFail(result.code, result.msg);
                        }
                    }
                });
            }
        }, "AppVerifier").start();
    }

    private static Result<Object> request(String packageName, String appKey) throws Exception {
        // appendQueryParameter encodes each value, so a key holding '&' or '=' reaches the server
        // as one parameter.
        String url = Uri.parse(System.getProperty("ad.sdk.server") + "/verify").buildUpon()
                .appendQueryParameter("pkg", packageName)
                .appendQueryParameter("key", appKey)
                .build().toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        // HttpURLConnection.getInputStream throws for an HTTP error status, so such a reply
        // becomes the code-1000 result in verify and is never parsed.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads until the stream reports its end, gathering the whole body before it is
            // parsed.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            // A body without "code" throws JSONException, which also ends as code 1000; a missing
            // msg becomes "" and missing data becomes null.
            return new Result<>(json.getInt("code"), json.optString("msg"), json.opt("data"));
        } finally {
            // Runs even when reading or parsing throws, so the connection is released on every
            // path.
            connection.disconnect();
        }
    }
}
