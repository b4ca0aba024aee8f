package com.pridefen.ads.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pridefen.ads.external.FbNativeAdLoader;
import com.pridefen.ads.utils.HttpRequester;
import com.pridefen.ads.utils.Utils;

/**
 * A native ad: the client reads the texts and URLs, fills its own layout with them, and hands the
 * layout back with addADLayoutToADContainer. Setting the icon or image URL downloads it; the
 * request reports success once both downloads are finished.
 */
public class CTAdvanceNative extends CTNative {
    private String title;
    private String desc;
    private String iconUrl;
    private String imageUrl;
    private String buttonStr;
    private String rate;
    private String choicesLinkUrl;
    private AdTemplateConfig.AdSourceType nativeAdSourceType;
    private FbNativeAdLoader fbNativeAdLoader;
    /**
     * volatile, so a flag set in a download callback is seen by whichever thread checks both
     * flags.
     */
    private volatile boolean iconDownloadFinished = false;
    private volatile boolean imageDownloadFinished = false;

    public CTAdvanceNative(Context context) {
        super(context);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getButtonStr() {
        return buttonStr;
    }

    public void setButtonStr(String buttonStr) {
        this.buttonStr = buttonStr;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getChoicesLinkUrl() {
        return choicesLinkUrl;
    }

    public void setChoicesLinkUrl(String choicesLinkUrl) {
        this.choicesLinkUrl = choicesLinkUrl;
    }

    public void setNativeAdSourceType(AdTemplateConfig.AdSourceType nativeAdSourceType) {
        this.nativeAdSourceType = nativeAdSourceType;
    }

    public void setFbNativeAdLoader(FbNativeAdLoader fbNativeAdLoader) {
        this.fbNativeAdLoader = fbNativeAdLoader;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * An empty URL counts as downloaded at once; the request's own success message then finds it
     * finished.
     */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        // Set before the download starts, so a quick callback's true is not overwritten with
        // false.
        iconDownloadFinished = Utils.isNullOrEmpty(iconUrl);
        download(iconUrl, true);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        // Set before the download starts, for the same reason as the icon flag.
        imageDownloadFinished = Utils.isNullOrEmpty(imageUrl);
        download(imageUrl, false);
    }

    /**
     * Fetches the picture ahead of showing it; finished or failed, it marks the download done and
     * tells the request, which reports success once both are done.
     */
    private void download(String url, final boolean isIcon) {
        // A null or empty URL starts no request. Its flag is already true.
        if (Utils.isNullOrEmpty(url)) {
            return;
        }
        HttpRequester.executeAsync(url, new HttpRequester.Listener() {
            @Override
            public void onGetDataSucceed(byte[] data) {
                finished(isIcon);
            }

            @Override
            public void onGetDataFailed(String error) {
                // A failed download also counts as finished, so a broken picture never holds the
                // ad back.
                finished(isIcon);
            }
        });
    }

    private void finished(boolean isIcon) {
        if (isIcon) {
            iconDownloadFinished = true;
        } else {
            imageDownloadFinished = true;
        }
        // Sent once per download. The two flags, not the count of messages, tell whether both are
        // done.
        holder.sendAdMsg(CTMsgEnum.MSG_ID_ADVANCE_NATIVE_DOWNLOAD_FINISHED);
    }

    public boolean isIconDownloadFinished() {
        return iconDownloadFinished;
    }

    public boolean isImageDownloadFinished() {
        return imageDownloadFinished;
    }

    /**
     * The client's filled layout becomes the only content of this view, taken from any parent it
     * still has.
     */
    public void addADLayoutToADContainer(View adLayout) {
        // A view can have only one parent, and addView throws if it still has one. The parent is
        // taken to be a ViewGroup.
        if (adLayout.getParent() != null) {
            ((ViewGroup) adLayout.getParent()).removeView(adLayout);
        }
        // Any earlier layout is removed, so the container always holds exactly one child.
        removeAllViews();
        addView(adLayout);
    }

    /**
     * A click on the view is a click on the ad; a Facebook ad takes the view into its own SDK.
     */
    public void registeADClickArea(View view) {
        // For fb ads, setFbNativeAdLoader must have been called first.
        if (nativeAdSourceType == AdTemplateConfig.AdSourceType.fb) {
            fbNativeAdLoader.registerViewForInteraction(view);
        } else {
            // Replaces any click listener the view already had.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every click sends one message. Repeated clicks are not merged.
                    holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_CLICKED);
                }
            });
        }
    }
}
