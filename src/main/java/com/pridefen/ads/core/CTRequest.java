/*
 * Holds the caller's settings for one ad request as plain fields with getters and setters and no
 * checks, so any value set, such as an adNum of zero, is kept as given. The defaults are no close
 * button, not native and one ad. The listener getter never returns null: when none is set, it
 * returns one empty listener shared by all requests.
 */
package com.pridefen.ads.core;

public class CTRequest {

    private AdType adType;
    private AdTemplateConfig.AdSourceType adSourceType;
    private int requestId;
    private boolean isTest;
    private String slotId;
    private CTAdEventListener clientEventListener;
    /**
     * Created once when the class loads and handed to every request that has no listener of its
     * own.
     */
    private static CTAdEventListener defaultClientEventListener = new EmptyCTAdEventListener();
    // 是否显示 close_button , 默认不显示
    private boolean isShowCloseButton = false;
    private boolean isNative = false;
    private CTImageType imageType;
    /**
     * The number of ads to ask for; it starts at one and setAdNum stores any value unchanged.
     */
    private int adNum = 1;
    private boolean isUseAdmobExpress;

    public boolean isUseAdmobExpress() {
        return isUseAdmobExpress;
    }

    public void setUseAdmobExpress(boolean useAdmobExpress) {
        isUseAdmobExpress = useAdmobExpress;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" requestId = ").append(requestId);
        sb.append(" slotId = ").append(slotId);
        sb.append(" isTest = ").append(isTest);
        sb.append(" adType = ").append(adType);
        sb.append(" isShowCloseButton = ").append(isShowCloseButton);
        sb.append(" imageType = ").append(imageType);

        return sb.toString();
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public CTAdEventListener getClientEventListener() {
        // The fallback lets callers fire events without a null check, and setting the listener
        // back to null restores it.
        return clientEventListener == null ? defaultClientEventListener : clientEventListener;
    }

    public void setClientEventListener(
            CTAdEventListener clientEventListener) {
        this.clientEventListener = clientEventListener;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public boolean isTest() {
        return isTest;
    }

    public void setTest(boolean isTest) {
        this.isTest = isTest;
    }

    public AdType getAdType() {
        return adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public boolean isShowCloseButton() {
        return isShowCloseButton;
    }

    public void setShowCloseButton(boolean isShowCloseButton) {
        this.isShowCloseButton = isShowCloseButton;
    }

    public AdTemplateConfig.AdSourceType getAdSourceType() {
        return adSourceType;
    }

    public void setAdSourceType(AdTemplateConfig.AdSourceType adSourceType) {
        this.adSourceType = adSourceType;
    }

    public boolean isNative() {
        return isNative;
    }

    public void setNative(boolean aNative) {
        isNative = aNative;
    }

    public CTImageType getImageType() {
        return imageType;
    }

    public void setImageType(CTImageType imageType) {
        this.imageType = imageType;
    }

    public void setAdNum(int adNum) {
        this.adNum = adNum;
    }

    public int getAdNum() {
        return adNum;
    }

}
