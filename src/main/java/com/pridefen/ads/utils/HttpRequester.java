package com.pridefen.ads.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET on a worker thread. The listener is called on that thread: HTTP 200 gives the body,
 * any other status gives the status as text (so an empty 204 gives "204"), an IOException its text.
 */
public class HttpRequester {

    public interface Listener {
        void onGetDataSucceed(byte[] data);

        void onGetDataFailed(String error);
    }

    public static void executeAsync(final String url, final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    int status = conn.getResponseCode();
                    // HttpURLConnection follows redirects by default, so this is normally the
                    // status of the last hop.
                    if (status != HttpURLConnection.HTTP_OK) {
                        conn.disconnect();
                        listener.onGetDataFailed(String.valueOf(status));
                        return;
                    }
                    byte[] body;
                    try (InputStream in = conn.getInputStream()) {
                        body = in.readAllBytes();
                    }
                    conn.disconnect();
                    // Called after disconnect, on this worker thread, with the whole body in
                    // memory.
                    listener.onGetDataSucceed(body);
                } catch (IOException e) {
                    // Covers connect, read and malformed-URL errors, and reports the exception's
                    // text.
                    listener.onGetDataFailed(e.toString());
                }
            }
        }).start();
    }
}
