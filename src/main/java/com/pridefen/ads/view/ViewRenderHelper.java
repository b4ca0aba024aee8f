/*
 * Builds the view for a non-native ad and reports the outcome through the RequestHolder's
 * messages. renderWithAdData picks the path: the holder's HTML string for the fb source, otherwise
 * the AdsVO's bak_type picks an image download or inline HTML. Each success path calls setAdView
 * before sending MSG_ID_RENDER_SUCCESSFUL, so the handler of that message can read the view.
 */
package com.pridefen.ads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pridefen.ads.core.AdTemplateConfig;
import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.utils.ContextHolder;
import com.pridefen.ads.utils.HttpRequester;
import com.pridefen.ads.vo.AdsVO;

/**
 * Turns a non-native ad's data into a view: a Facebook ad's filled template, or the ad server's
 * image or HTML creative. The view is set on the holder before MSG_ID_RENDER_SUCCESSFUL.
 */
public class ViewRenderHelper {

    public static void renderWithAdData(RequestHolder holder) {
        // The fb branch returns before getAdsVO is read, so its rendering uses getH5String and
        // none of the AdsVO fields.
        if (holder.getAdSourceType() == AdTemplateConfig.AdSourceType.fb) {
            renderHtml(holder, holder.getH5String());
            return;
        }
        AdsVO adsVO = holder.getAdsVO();
        switch (adsVO.bak_type) {
            case IMAGE:
                renderImage(holder, adsVO.bak_img_url);
                break;
            case HTML:
                renderHtml(holder, adsVO.bak_html);
                break;
            // NONE lands here, which getCreativeType gives for any type string other than "img" or
            // "html"; no view is set.
            default:
                holder.sendAdMsg(CTMsgEnum.MSG_ID_RENDER_FAIL);
                break;
        }
    }

    private static void renderHtml(RequestHolder holder, String html) {
        WebView webView = new WebView(ContextHolder.getContext());
        // loadDataWithBaseURL loads asynchronously, so success is reported as soon as the WebView
        // exists, not when the page has finished loading.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        holder.setAdView(webView);
        holder.sendAdMsg(CTMsgEnum.MSG_ID_RENDER_SUCCESSFUL);
    }

    /**
     * The image is downloaded on a worker thread and set on the main thread.
     */
    private static void renderImage(final RequestHolder holder, String imgUrl) {
        final ImageView imageView = new ImageView(ContextHolder.getContext());
        HttpRequester.executeAsync(imgUrl, new HttpRequester.Listener() {
            @Override
            public void onGetDataSucceed(byte[] data) {
                // decodeByteArray returns null for bytes it cannot decode as an image, which
                // counts as a failed render.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    holder.sendAdMsg(CTMsgEnum.MSG_ID_RENDER_FAIL);
                    return;
                }
                // Posting keeps setAdView ahead of the success message on the handler's own
                // thread.
                holder.getRequestHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                        holder.setAdView(imageView);
                        holder.sendAdMsg(CTMsgEnum.MSG_ID_RENDER_SUCCESSFUL);
                    }
                });
            }

            @Override
            public void onGetDataFailed(String error) {
                holder.sendAdMsg(CTMsgEnum.MSG_ID_RENDER_FAIL);
            }
        });
    }
}
