package com.pridefen.ads.view;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The screen of an interstitial ad, started with the "requestId" extra of its request. Open
 * instances are kept by that id so a close message of the request can finish them.
 */
public class InterstitialActivity extends Activity {
    /**
     * Keyed by request id; a second activity opened with the same id replaces the first in the
     * map.
     */
    private static Map<Integer, InterstitialActivity> openActivities = new HashMap<Integer, InterstitialActivity>();
    private int requestId;

    public static void closeMeByRequestId(int requestId) {
        InterstitialActivity activity = openActivities.get(requestId);
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when the extra is missing, so every such activity shares that one key.
        requestId = getIntent().getIntExtra("requestId", -1);
        openActivities.put(requestId, this);
    }

    @Override
    protected void onDestroy() {
        // Drops the entry so a destroyed activity is neither kept alive by the map nor finished
        // again.
        openActivities.remove(requestId);
        super.onDestroy();
    }
}
