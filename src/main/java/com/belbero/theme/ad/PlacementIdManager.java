/*
 * Follows the same lazy singleton pattern as PlacementAdIdManager, but maps each placement key
 * straight to one id string from the ct_ad resources, with no joining or prefixing. The map is
 * filled once from the Context of the first instance call, and getPlacementAdId returns null for
 * keys not stored.
 */
package com.belbero.theme.ad;

import android.content.Context;

import com.belbero.theme.lovecandies.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: store the placement id number.
 */
public class PlacementIdManager {

    private static PlacementIdManager placementIdManager;
    private Map<String, String> adPlacementIds;

    public static PlacementIdManager instance(Context context) {
        if (placementIdManager == null) {
            synchronized (PlacementIdManager.class) {
                if (placementIdManager == null) {
                    placementIdManager = new PlacementIdManager(context);
                }
            }
        }

        return placementIdManager;
    }

    private PlacementIdManager(Context context) {
        adPlacementIds = new HashMap<>();

        // A null Context on the first call leaves the map empty for the life of the process, since
        // later calls reuse the cached instance.
        if (context != null) {
            adPlacementIds.put(PlacementAdId.START_THEME_PLACEMENT, context.getString(R.string.start_theme_ct_ad));

            adPlacementIds.put(PlacementAdId.USE_THEME_PLACEMENT, context.getString(R.string.use_theme_ct_ad));

            adPlacementIds.put(PlacementAdId.EXIT_THEME_PLACEMENT, context.getString(R.string.exit_theme_ct_ad));

            // The back placement again takes the review resource.
            adPlacementIds.put(PlacementAdId.BACK_THEME_PLACEMENT, context.getString(R.string.review_theme_ct_ad));

            adPlacementIds.put(PlacementAdId.PREVIEW_THEME_PLACEMENT, context.getString(R.string.preview_theme_ct_ad));

            adPlacementIds.put(PlacementAdId.BANNER_THEME_PLACEMENT, context.getString(R.string.banner_theme_ct_ad));
        }
    }

    public String getPlacementAdId(String placement) {
        if (adPlacementIds.containsKey(placement)) {
            return adPlacementIds.get(placement);
        }

        return null;
    }
}
