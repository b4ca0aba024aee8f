// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.NativeAd (no network for the load; the ad's
// texts are made from the placement id and its pictures are addresses the stand-in server answers).
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        ALL
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Rating {
        private final double value;

        Rating(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }
    }

    private final String placementId;
    private AdListener adListener;
    /** Also set by NativeAdsManager, whose ads come loaded. */
    boolean loaded;
    private View.OnTouchListener touchListener;
    private final List<View> registeredViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        loadAd(MediaCacheFlag.ALL);
    }

    /** Answers on the main thread: an ad for a non-empty placement id, "No fill" otherwise. */
    public void loadAd(MediaCacheFlag flag) {
        // The flag is ignored and no media is fetched ahead. The SDK caches media as the flag
        // asks.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                adListener.onError(this, AdError.NO_FILL);
            } else {
                loaded = true;
                adListener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public Image getAdIcon() {
        return new Image("http://cdn.fbads.example/" + placementId + "/icon.png");
    }

    public Image getAdCoverImage() {
        return new Image("http://cdn.fbads.example/" + placementId + "/cover.png");
    }

    public String getAdTitle() {
        return "Ad " + placementId;
    }

    public String getAdBody() {
        return "Stand-in ad for placement " + placementId;
    }

    public String getAdSocialContext() {
        return "Sponsored by " + placementId;
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public String getAdSubtitle() {
        return "Placement " + placementId;
    }

    public String getAdChoicesLinkUrl() {
        return "http://cdn.fbads.example/" + placementId + "/adchoices";
    }

    public Rating getAdStarRating() {
        // Always 4.5, whatever the ad. The SDK reports each ad's own rating.
        return new Rating(4.5);
    }

    /** Downloads the picture off the main thread and sets it on the main thread; a failed download leaves the view as it was. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(image.getUrl()).openConnection();
                Bitmap bitmap;
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
                if (bitmap != null) {
                    new Handler(Looper.getMainLooper()).post(() -> imageView.setImageBitmap(bitmap));
                }
            } catch (IOException e) {
                // nothing to show
            }
        }).start();
    }

    /** Clicks on the view, or on any view inside it, report onAdClicked to the ad's listener. */
    public void registerViewForInteraction(View view) {
        unregisterView();
        registerTree(view);
    }

    /** Clicks on the listed views report onAdClicked to the ad's listener. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        for (View clickable : clickableViews) {
            register(clickable);
        }
    }

    private void registerTree(View view) {
        register(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                registerTree(group.getChildAt(i));
            }
        }
    }

    private void register(View view) {
        view.setOnClickListener(v -> adListener.onAdClicked(this));
        view.setOnTouchListener(touchListener);
        registeredViews.add(view);
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
        }
        registeredViews.clear();
    }

    /** Applies to the views registered from now on. */
    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
