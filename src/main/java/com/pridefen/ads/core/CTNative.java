package com.pridefen.ads.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.InterstitialAd;

/**
 * The view handed to the client. The rendered ad goes inside it, and the client adds it to its own
 * layouts.
 */
public class CTNative extends FrameLayout {
    protected RequestHolder holder;
    private boolean isLoaded = false;
    private ProgressBar progressBar;
    private InterstitialAd adMobInterstitialAd;

    public CTNative(Context context) {
        super(context);
    }

    /**
     * The holder of the request this view belongs to; set by CTService, used to send its
     * messages.
     */
    public void setRequestHolder(RequestHolder holder) {
        this.holder = holder;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    /**
     * A small spinner in the middle, on top of the ad, while a click's landing address is parsed.
     */
    public void showProgressbar() {
        if (progressBar == null) {
            progressBar = new ProgressBar(getContext());
        }
        // Removed first so that a repeated call does not add the spinner twice. addView throws for
        // a view that already has a parent.
        removeView(progressBar);
        // Added last, so it draws above the ad.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void hideProgressbar() {
        if (progressBar != null) {
            removeView(progressBar);
        }
    }

    /**
     * Adds a close mark in the top right corner; a click on it closes the ad.
     */
    public void showCloseButton(boolean isShow) {
        if (!isShow) {
            return;
        }
        // Each call with true adds a new close mark, so calling it twice gives two marks.
        ImageView closeView = new ImageView(getContext());
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This needs setRequestHolder to have run. CTService.newHolder calls it before the
                // view reaches the client.
                holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_CLICK_CLOSED);
            }
        });
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void setAdMobInterstitialAd(InterstitialAd interstitialAd) {
        this.adMobInterstitialAd = interstitialAd;
    }

    /**
     * The view a Facebook ad registers its clicks on.
     */
    public View getInteractionView() {
        // Returns the whole frame, not the ad view placed inside it.
        return this;
    }
}
