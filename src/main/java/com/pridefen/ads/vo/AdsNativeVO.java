package com.pridefen.ads.vo;

import com.pridefen.ads.utils.Utils;

/**
 * A native ad: the AdsVO fields plus the visible assets of native_adobj.
 */
public class AdsNativeVO extends AdsVO {

    public static class NativeVO {
        public String iconUrl;
        public String title;
        public String imageUrl;
        public String desc;
        public String buttonStr;
        public String rate;
        public String choicesLinkUrl;
    }

    public NativeVO nativeData;

    /**
     * Also needs a title to show.
     */
    @Override
    public boolean isDataValid() {
        // A null nativeData or an empty title makes the ad invalid even when it has a landing
        // address.
        return super.isDataValid() && nativeData != null && Utils.isNotEmpty(nativeData.title);
    }
}
