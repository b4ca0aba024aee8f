/*
 * Builds request objects the way CTService does, so tests can drive the SDK without fetching
 * templates. config() makes an AdTemplateConfig with one slot and a source order. holder() wires a
 * CTRequest, a CTNative, an AdRequestHandler and a RequestCache entry around that config. Listener
 * records each callback. waitFor runs main-looper messages in a loop until a condition holds or 20
 * seconds pass.
 */
package com.pridefen.ads.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pridefen.ads.utils.ContextHolder;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test side: holders built as CTService builds them, fed a template without the server; waiting on workers. */
public class SdkKit {
    /**
     * Each holder takes the next id, starting after 1,000,000, so holders created in one JVM never
     * share a request id.
     */
    private static int ids = 1_000_000;

    public static class Listener extends EmptyCTAdEventListener implements MultiAdsEventListener {
        /**
         * ok and fail keep the CTNative passed to the last success or failure callback and stay
         * null until one fires.
         */
        public CTNative ok, fail;
        public List<CTAdvanceNative> multi;
        public boolean landed;

        @Override public void onAdviewGotAdSucceed(CTNative r) { ok = r; }
        @Override public void onAdviewGotAdFail(CTNative r) { fail = r; }
        @Override public void onAdviewIntoLandpage(CTNative r) { landed = true; }
        @Override public void onMultiNativeAdsSuccessful(List<CTAdvanceNative> n) { multi = n; }
    }

    public static AdTemplateConfig config(String slotId, boolean active, String fbId, String tl,
                                          AdTemplateConfig.AdSourceType... order) {
        AdTemplateConfig c = new AdTemplateConfig();
        // The order is copied into a mutable list and padded with nulls to one entry per
        // AdSourceType, so a call that lists only fb still gets a full-length order.
        c.adSourceOrder = new ArrayList<>(Arrays.asList(order));
        while (c.adSourceOrder.size() < AdTemplateConfig.AdSourceType.values().length) c.adSourceOrder.add(null);
        c.template = new HashMap<>();
        AdTemplateConfig.OneTemplate t = new AdTemplateConfig.OneTemplate();
        t.isActive = active;
        t.fb_id = fbId;
        t.tl = tl;
        t.admob_id = "";
        c.template.put(slotId, t);
        return c;
    }

    public static RequestHolder holder(String slotId, boolean isNative, Listener l, AdTemplateConfig c) {
        // The context is set on every call, so SDK code reading ContextHolder gets the current
        // Robolectric application.
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        Context ctx = ContextHolder.getContext();
        CTRequest r = new CTRequest();
        r.setRequestId(++ids);
        r.setSlotId(slotId);
        r.setNative(isNative);
        r.setAdType(isNative ? AdType.NATIVE : AdType.BANNER);
        r.setClientEventListener(l);
        // Native requests get a CTAdvanceNative and banners a plain CTNative, and the view is then
        // linked back to its holder.
        RequestHolder h = new RequestHolder(r, isNative ? new CTAdvanceNative(ctx) : new CTNative(ctx));
        h.getCTNative().setRequestHolder(h);
        new AdRequestHandler(h);
        RequestCache.put(h);
        h.setAdTemplateConfig(c);
        return h;
    }

    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper is idled before each check, so the condition sees the effect of messages
            // that workers have posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            // On timeout the loop throws an AssertionError, so the test fails instead of hanging.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
