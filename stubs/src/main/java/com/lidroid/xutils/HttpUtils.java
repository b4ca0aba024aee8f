// Replacement for xUtils 2's com.lidroid.xutils.HttpUtils: a form request with HttpURLConnection.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sends the body parameters as a form (UTF-8) on a worker thread and reads the reply text; calls back on the main
     * thread: onSuccess for a 2xx status, otherwise onFailure.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        // Unlike xUtils 2, whose send returns an HttpHandler that can cancel the request, this
        // stub returns nothing, and each request runs on its own new thread with no way to stop
        // it.
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setRequestMethod(method.name());
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(params.getBody().getBytes(StandardCharsets.UTF_8));
                    }
                    int code = connection.getResponseCode();
                    if (code / 100 == 2) {
                        String text = readText(connection.getInputStream());
                        mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<>(text)));
                    } else {
                        String msg = code + " " + connection.getResponseMessage();
                        mainHandler.post(() -> callBack.onFailure(new HttpException(msg), msg));
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                mainHandler.post(() -> callBack.onFailure(new HttpException(e), e.toString()));
            }
        }).start();
    }

    private static String readText(InputStream in) throws IOException {
        try (InputStream input = in) {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
