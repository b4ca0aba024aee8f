/*
 * Receives the HTTP result of an ad request and reports the outcome through the RequestHolder. On
 * success the body is first decrypted when encryption is configured, then parsed by AdResponse. A
 * server error or an invalid single ad produces a data-fail message, while any exception thrown
 * during decryption or parsing is reported as a network error. A single request stores its first
 * ad and signals success. A multi request builds one child holder per valid ad, signals each
 * child, attaches the children to the parent and hands their native objects to the client
 * listener.
 */
package com.pridefen.ads.adserver;

import com.pridefen.ads.config.Config_Static;
import com.pridefen.ads.core.AdTemplateConfig;
import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.core.CTService;
import com.pridefen.ads.core.MultiAdsEventListener;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.utils.HttpRequester;
import com.pridefen.ads.utils.YeLog;
import com.pridefen.ads.utils.aes.RijindaelUtils;
import com.pridefen.ads.vo.AdsVO;

import java.util.ArrayList;
import java.util.List;

public class AdServerRequestListener implements HttpRequester.Listener {
    /**
     * The request this listener answers; most outcome messages go to it.
     */
    RequestHolder reqHolder;


    public AdServerRequestListener(RequestHolder requestParamHolder) {
        this.reqHolder = requestParamHolder;
    }

    @Override
    public void onGetDataSucceed(byte[] data) {
        byte[] newData = data;
        try {
            if (Config_Static.isEncrypt()) {
                String cipherText = new String(newData);
                YeLog.d("AdServerRequestListener-->cipherText:" + cipherText);
                // The hex string pwd is turned into bytes and then into a string key, and decrypt
                // takes the response body as text.
                String commonPwd = new String(RijindaelUtils.hexStr2Bytes(pwd));
                newData = RijindaelUtils.decrypt(cipherText, commonPwd).getBytes();
            }
            parseData(newData);
        } catch (Exception e) {
            // The exception detail is dropped, so a decryption or parsing failure looks the same
            // as a network failure.
            onGetDataFailed("Error when handle response from Ad Server");
        }

    }

    @Override
    public void onGetDataFailed(String error) {
        // The error text is ignored, and every failure maps to one network-error message.
        reqHolder.sendAdMsg(CTMsgEnum.MSG_ID_AD_NETWORK_ERR);

    }

    /**
     * parse data
     *
     * @param data
     */
    private void parseData(byte[] data) {

        AdResponse adResponse = AdResponse.parseData(data, reqHolder.isNative());
        if (adResponse.hasError()) {
            reqHolder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "CT ADServer Error:" + adResponse
                    .getErrorMsg());
            return;
        }
        AdsVO adsVO = adResponse.getFirstAdsVO();
        // Only a single request's ad is checked here. In multi-request mode every ad, the first one
        // included, is filtered later, one by one.
        if (!reqHolder.isMultiReq() && (adsVO == null || !adsVO.isDataValid())) {
            reqHolder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "empty data or invalid data");
            return;
        }
        // A single-request success goes through the request handler with source type ct, not
        // through the holder's own sendAdMsg.
        if (!reqHolder.isMultiReq()) {
            // Success parsing json to an adsVO
            reqHolder.setAdsVO(adsVO);
            reqHolder.getRequestHandler()
                    .sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL,
                    AdTemplateConfig.AdSourceType.ct);
        } else {
            handleAppwallRequestAfterSuccessfulResponse(adResponse.getAllAds());
        }

    }

    /**
     * Invalid ads are skipped with a log line, so the children keep ad_list order minus the
     * rejects; for example, three ads with the second invalid yield two children. The client
     * listener is cast to MultiAdsEventListener, so multi requests need that listener type.
     */
    private void handleAppwallRequestAfterSuccessfulResponse(List<AdsVO> allAds) {
        if (allAds == null || allAds.size() == 0) {
            reqHolder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "empty data or invalid data");
        } else {
            List<RequestHolder> children = new ArrayList<RequestHolder>();
            for (int i = 0; i < allAds.size(); i++) {
                AdsVO adsVO = allAds.get(i);
                if (adsVO != null && adsVO.isDataValid()) {
                    RequestHolder oneChildHolder = CTService.getAdByAdsVO(adsVO, reqHolder);
                    children.add(oneChildHolder);
                } else {
                    YeLog.d("AdServerRequestListener-->handleAppwallRequestAfterSuccessfulResponse-->one child failed:" + adsVO.toString());
                }
            }
            if (children.size() == 0) {
                reqHolder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL,
                        "empty data or invalid data");
            } else {
                List<CTAdvanceNative> resAdvanceNatives = new ArrayList<CTAdvanceNative>();
                for (RequestHolder one : children) {
                    // Each child's native object is cast to CTAdvanceNative, and each child is
                    // signalled before the list reaches the client.
                    resAdvanceNatives.add((CTAdvanceNative) one.getCTNative());
                    one.getRequestHandler()
                            .sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, AdTemplateConfig.AdSourceType.ct);
                }
                reqHolder.setChildren(children);
                MultiAdsEventListener listener = (MultiAdsEventListener) reqHolder.getClientEventListener();
                listener.onMultiNativeAdsSuccessful(resAdvanceNatives);
            }
        }

    }

    // Hex-encoded password used to decrypt the server response
    private String pwd = "YOUR_HEX_ENCODED_AES_KEY";
}
