// Replacement for xUtils 2's com.lidroid.xutils.BitmapUtils: downloads and decodes a picture with HttpURLConnection
// (no cache).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

public class BitmapUtils {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The address each view was last asked to show (main thread only); a reply for an older one is dropped. */
    private final Map<ImageView, String> lastUri = new WeakHashMap<>();
    private int readTimeout;
    private int connectTimeout;

    public BitmapUtils(Context context) {
    }

    public void configDefaultReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void configDefaultConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Calls onPreLoad, shows the config's loading picture, downloads and decodes the picture on a worker thread, then
     * calls onLoadCompleted or onLoadFailed on the main thread.
     */
    public void display(ImageView container, String uri, BitmapLoadCallBack<ImageView> callBack) {
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        callBack.onPreLoad(container, uri, config);
        container.setImageDrawable(config.getLoadingDrawable());
        lastUri.put(container, uri);
        new Thread(() -> {
            Bitmap bitmap = download(uri);
            mainHandler.post(() -> {
                if (!Objects.equals(uri, lastUri.get(container))) {
                    return;
                }
                if (bitmap != null) {
                    callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
                } else {
                    callBack.onLoadFailed(container, uri, null);
                }
            });
        }).start();
    }

    /** Null when the address does not answer 200 with a picture. */
    private Bitmap download(String uri) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
