/*
 * Walks the template's ad-source order one entry per loadNext call. Each failure the request
 * handler receives calls loadNext again, so the next source is tried. currentOrder is the cursor
 * and is never reset, so one instance serves one pass.
 */
package com.pridefen.ads.core;

import com.pridefen.ads.external.AdMobLoader;
import com.pridefen.ads.external.FbNativeAdLoader;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;

public class AdLoaderByConfig {

    private AdTemplateConfig adTemplateConfig;
    private int requestId ;
    private int currentOrder = 0 ;


    public AdLoaderByConfig(int requestId , AdTemplateConfig adTemplateConfig){
        this.requestId = requestId;
        this.adTemplateConfig = adTemplateConfig ;
    }

    /**
     * Empty slots are skipped by recursion while the cursor stays below the number of AdSourceType
     * constants. For example, with four constants and entry 0 empty, the cursor becomes 1 and the
     * next entry is read. An empty slot reached at that bound ends the pass with
     * MSG_ID_ALL_ADSOURCE_FAIL.
     */
    public void loadNext(){
        AdTemplateConfig.AdSourceType adSourceType = adTemplateConfig.adSourceOrder.get(currentOrder++);
        if (adSourceType == null) {
            if (currentOrder < AdTemplateConfig.AdSourceType.values().length) {
                loadNext();
            } else {
                // 表明所有的广告源信息都已经尝试过了 , 都失败了，广告加载失败了。
                RequestCache.get(requestId).sendAdMsg(CTMsgEnum.MSG_ID_ALL_ADSOURCE_FAIL);
            }
            return;
        }

        loadByAdSourceType(adSourceType);

    }


    private void loadByAdSourceType(AdTemplateConfig.AdSourceType adSourceType) {
        YeLog.d("loadByAdSourceType"+adSourceType);
        RequestHolder holder = RequestCache.get(requestId);
        AdTemplateConfig.AdSourceType finalAdSourceType = adSourceType;
        // A global source type set on CTService overrides the template's choice; its name must
        // match an AdSourceType constant or valueOf throws.
        if (CTService.adSourceType != null) {
            finalAdSourceType = AdTemplateConfig.AdSourceType.valueOf(CTService.adSourceType);
        }

        //多请求时，一律用 ct 广告源
        if (holder.isMultiReq()) {
            finalAdSourceType = AdTemplateConfig.AdSourceType.ct;
        }

        switch (finalAdSourceType){

            case ad_d:
                // A missing unit id is reported as a data failure, which the handler answers with
                // another loadNext, so the next source is tried.
                if(Utils.isNullOrEmpty(holder.getAdMobUnitId())){
                    holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL);
                }else{
                    new AdMobLoader().loadAd(holder , adTemplateConfig);
                }
                break;
            case ad_c:
                if(Utils.isNullOrEmpty(holder.getAdMobUnitId())){
                    holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL);
                }else{
                    new AdMobLoader().loadAd(holder , adTemplateConfig);
                }
                break;
            case fb:
                if(Utils.isNullOrEmpty(holder.getFbId())){
                    holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL);
                }else{
                    new FbNativeAdLoader().loadAd(holder , adTemplateConfig);
                }
                break;
            // ct does not load here; it starts the handler's GAID step, which leads on to the ad
            // server.
            case ct:
                holder.sendAdMsg(CTMsgEnum.MSG_ID_START_LOAD_GAID);
                break;
        }
    }



}
