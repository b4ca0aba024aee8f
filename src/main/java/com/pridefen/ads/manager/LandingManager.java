package com.pridefen.ads.manager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.utils.ContextHolder;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;
import com.pridefen.ads.vo.AdsVO;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Resolves an ad's click address to where it finally leads, and opens the landing address.
 */
public class LandingManager {
    /**
     * Allows up to eleven requests: the first one plus ten redirects.
     */
    private static final int MAX_REDIRECTS = 10;

    /**
     * Follows clickUrl's redirects on a worker thread. The result goes to adsVO.parsedDeepLink and
     * is reported as DEEP_PRE_PARSE_ (isPre) or DEEP_PARSE_ SUCCESSFUL; an error or no address gives
     * the matching _FAILED.
     */
    public static void checkAndParseDeepLink(final RequestHolder holder, final boolean isPre) {
        // Read on the calling thread. The worker later writes parsedDeepLink on this same object.
        final AdsVO adsVO = holder.getAdsVO();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = null;
                try {
                    // A malformed clickUrl throws MalformedURLException, an IOException, so it
                    // ends as a failed parse.
                    address = resolve(adsVO.clickUrl);
                } catch (IOException e) {
                    YeLog.e("LandingManager::checkAndParseDeepLink::" + e);
                }
                YeLog.d("LandingManager::parsed::" + address);
                // Null and empty both count as failure. In that case parsedDeepLink keeps whatever
                // value it had.
                if (Utils.isNotEmpty(address)) {
                    adsVO.parsedDeepLink = address;
                    holder.sendAdMsg(isPre ? CTMsgEnum.MSG_ID_DEEP_PRE_PARSE_SUCCESSFUL : CTMsgEnum.MSG_ID_DEEP_PARSE_SUCCESSFUL);
                } else {
                    holder.sendAdMsg(isPre ? CTMsgEnum.MSG_ID_DEEP_PRE_PARSE_FAILED : CTMsgEnum.MSG_ID_DEEP_PARSE_FAILED);
                }
            }
        }).start();
    }

    /**
     * For a click that waited on a pre-parse now finished: lands with what it found, or reports
     * the parse as failed.
     */
    public static void checkDeepLink(RequestHolder holder) {
        // Only reads what the pre-parse stored and starts no new request.
        if (Utils.isNotEmpty(holder.getAdsVO().parsedDeepLink)) {
            holder.sendAdMsg(CTMsgEnum.MSG_ID_DEEP_PARSE_SUCCESSFUL);
        } else {
            holder.sendAdMsg(CTMsgEnum.MSG_ID_DEEP_PARSE_FAILED);
        }
    }

    /**
     * Opens final_url (or clickUrl without one) with ACTION_VIEW. An ad from another source has no
     * AdsVO and nothing to open here.
     */
    public static void startLanding(RequestHolder holder) {
        AdsVO adsVO = holder.getAdsVO();
        if (adsVO == null) {
            return;
        }
        // final_url may already hold the parsed deep link, set by TrackUtil.handleFinalUrl.
        String url = Utils.isNotEmpty(adsVO.final_url) ? adsVO.final_url : adsVO.clickUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // ContextHolder keeps the application context, which is not an activity, so an activity
        // started from it needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CTMsgEnum result;
        try {
            ContextHolder.getContext().startActivity(intent);
            result = CTMsgEnum.MSG_ID_LANDING_DEEP_SUCCESSFUL;
        } catch (ActivityNotFoundException e) {
            YeLog.e("LandingManager::startLanding::" + e);
            result = CTMsgEnum.MSG_ID_LANDING_DEEP_FAIL;
        }
        // LANDING_PAGE_SHOW is sent first whatever the outcome, and the result follows it.
        holder.sendAdMsg(CTMsgEnum.MSG_ID_LANDING_PAGE_SHOW);
        holder.sendAdMsg(result);
    }

    /**
     * A redirect to a non-http(s) address ends at that address (the deep link); a 200 ends at the
     * address that answered it; anything else resolves to nothing.
     */
    private static String resolve(String url) throws IOException {
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are followed by hand so that a non-http Location, the deep link, is caught
            // instead of failing as an unknown protocol.
            conn.setInstanceFollowRedirects(false);
            int status = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            // Only the status and Location are used, so the body is never read.
            conn.disconnect();
            if (status == HttpURLConnection.HTTP_OK) {
                return url;
            }
            // For example, a 204 or 404 ends here, and so does a 302 without a Location header.
            if (status < 300 || status >= 400 || location == null) {
                return null;
            }
            if (!location.startsWith("http://") && !location.startsWith("https://")) {
                return location;
            }
            url = location;
        }
        // Eleven redirects in a row resolve to nothing.
        return null;
    }
}
