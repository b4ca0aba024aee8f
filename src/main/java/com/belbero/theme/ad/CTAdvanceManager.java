/*
 * Requests one ad for each of six placement keys, stores each successful result in a shared map
 * under its key, and forwards load, fail and close events to the listener. Each request goes
 * through its own callback, which records only the placement key it was made for. So the map and
 * the events stay tied to placement keys, not SDK slot ids. The banner placement is fetched with
 * CTService.getBanner and every other placement with getAdvanceNative at 19:10 image size. A click
 * on any ad clears ThemeActivity.isShowPreviewAd. Callers check a key with hasPlacementId and take
 * the view with getNativeContentAd.
 */
package com.belbero.theme.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.pridefen.ads.core.CTImageType;
import com.pridefen.ads.core.CTNative;
import com.pridefen.ads.core.CTService;
import com.belbero.theme.ThemeActivity;
import com.belbero.theme.listener.MyActionListener;
import com.belbero.theme.listener.MyCTAdEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that requests PrideFen ads per placement key and keeps the last loaded CTNative for
 * each key. It reports load, fail and close events to a single listener.
 */
public class CTAdvanceManager {
    /**
     * Created on the first instance() call; every caller shares this one object and its listener.
     */
    private static CTAdvanceManager adManager;
    /**
     * Holds the last successful ad per placement key; nothing here removes entries, so a key stays
     * present once an ad for it has loaded.
     */
    private static Map<String, CTNative> ctNativeMap;
    /**
     * Only one listener at a time: a later setActionListener call replaces the earlier one, and
     * callbacks arriving afterwards go to the new one.
     */
    private MyActionListener myActionListener;

    public static CTAdvanceManager instance() {
        if (adManager == null)
            adManager = new CTAdvanceManager();
        return adManager;
    }

    private CTAdvanceManager() {
        ctNativeMap = new HashMap<>();
    }

    public void setActionListener(MyActionListener myActionListener) {
        this.myActionListener = myActionListener;
    }

    /**
     * All six requests are started in this call; each result comes back through its own callback.
     */
    public void loadAd(Context context) {
        loadNativeAd(context, PlacementAdId.START_THEME_PLACEMENT);//启动
        loadNativeAd(context, PlacementAdId.BACK_THEME_PLACEMENT);//返回
        loadNativeAd(context, PlacementAdId.BANNER_THEME_PLACEMENT);
        loadNativeAd(context, PlacementAdId.EXIT_THEME_PLACEMENT);//退出
        loadNativeAd(context, PlacementAdId.USE_THEME_PLACEMENT);//使用
        loadNativeAd(context, PlacementAdId.PREVIEW_THEME_PLACEMENT);//预览
    }

    public void loadNativeAd(Context context, final String placementId) {
        // Maps the app's placement key to the SDK slot id that is actually requested.
        String slotId = PlacementIdManager.instance(context).getPlacementAdId(placementId);
        if (PlacementAdId.BANNER_THEME_PLACEMENT.equals(placementId)) {
            // Only the banner key takes this path; its listener body matches the native one below.
            CTService.getBanner(slotId, false, context, false, new MyCTAdEventListener() {
                @Override
                public void onAdviewGotAdSucceed(CTNative ctNative) {
                    // A null result is neither stored nor reported, so the listener gets no load
                    // or fail event for it.
                    if (ctNative != null) {
                        // Replaces any earlier ad stored under the same key.
                        ctNativeMap.put(placementId, ctNative);
                        if (myActionListener != null) {
                            myActionListener.load(placementId);
                        }
                    }
                }

                @Override
                public void onAdviewGotAdFail(CTNative ctNative) {
                    if (myActionListener != null) {
                        myActionListener.fail(placementId);
                    }
                }

                @Override
                public void onAdviewClicked(CTNative ctNative) {
                    super.onAdviewClicked(ctNative);
                    // Clearing this static flag on click affects ThemeActivity.
                    ThemeActivity.isShowPreviewAd = false;
                }

                @Override
                public void onAdviewClosed(CTNative ctNative) {
                    super.onAdviewClosed(ctNative);
                    if (myActionListener != null) {
                        myActionListener.close(placementId);
                    }
                }
            });
        } else {
            // Every placement other than the banner is requested as an advanced native ad with
            // 19:10 images.
            CTService.getAdvanceNative(slotId, context
                    , true, CTImageType.TYPE_19_TO_10, new MyCTAdEventListener() {
                        @Override
                        public void onAdviewGotAdSucceed(CTNative ctNative) {
                            if (ctNative != null) {
                                ctNativeMap.put(placementId, ctNative);
                                if (myActionListener != null) {
                                    myActionListener.load(placementId);
                                }
                            }
                        }

                        @Override
                        public void onAdviewGotAdFail(CTNative ctNative) {
                            if (myActionListener != null) {
                                myActionListener.fail(placementId);
                            }
                        }

                        @Override
                        public void onAdviewClicked(CTNative ctNative) {
                            super.onAdviewClicked(ctNative);
                            ThemeActivity.isShowPreviewAd = false;
                        }

                        @Override
                        public void onAdviewClosed(CTNative ctNative) {
                            super.onAdviewClosed(ctNative);
                            if (myActionListener != null) {
                                myActionListener.close(placementId);
                            }
                        }
                    });
        }
    }

    /**
     * True once any ad for the key has loaded, whether or not it has been shown since.
     */
    public boolean hasPlacementId(String placementId) {
        return ctNativeMap.containsKey(placementId);
    }

    public CTNative getNativeContentAd(String placementId) {
        // The entry stays in the map, so every call returns the same view object.
        CTNative ctNative = ctNativeMap != null ? ctNativeMap.get(placementId) : null;
        // A kept ad leaves the container of the screen that last showed it, so the next screen can add it.
        if (ctNative != null && ctNative.getParent() != null) {
            ((ViewGroup) ctNative.getParent()).removeView(ctNative);
        }
        return ctNative;
    }

}
