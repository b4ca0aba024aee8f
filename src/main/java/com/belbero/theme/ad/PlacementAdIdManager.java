/*
 * Builds, once per process, a map from placement keys to PlacementAdId objects holding Facebook
 * and Google ad unit ids read from string resources. The first call to instance creates the
 * singleton and fills the map from its Context. Later calls return the same object and ignore
 * their argument. getPlacementAdId then reads entries, giving null for any key the constructor did
 * not store.
 */
package com.belbero.theme.ad;

import android.content.Context;

import com.belbero.theme.lovecandies.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: store the placement id number.
 */
public class PlacementAdIdManager {

    private static  PlacementAdIdManager placementAdIdManager;
    private Map<String, PlacementAdId> adPlacementIds ;

    public static PlacementAdIdManager instance(Context context){
        // The outer null check skips the lock once the instance exists; the inner one stops two
        // threads that both saw null from each building an instance.
        if(placementAdIdManager == null){
            synchronized (PlacementAdIdManager.class){
                if(placementAdIdManager == null){
                    placementAdIdManager = new PlacementAdIdManager(context);
                }
            }
        }

        return placementAdIdManager;
    }

    private PlacementAdIdManager(Context context){
        adPlacementIds = new HashMap<>();

        // With a null Context the map stays empty, and because the instance is cached, every
        // lookup returns null for the rest of the process.
        if(context != null){
            PlacementAdId placementAdId = new PlacementAdId();
            String facebookAppId = context.getString(R.string.facebook_app_id);
            String facebookAdId = context.getString(R.string.start_theme_facebook_ad);
            // An ad id with no underscore is prefixed with the app id, so app id 123 and ad id 456
            // give 123_456, while an id already holding an underscore is used as is; each
            // placement below repeats this rule.
            if(!facebookAdId.contains("_")){
                facebookAdId = facebookAppId + "_" + facebookAdId;
            }
            placementAdId.setFacebookAdId(facebookAdId);
            // The Google id joins the app id and the ad unit with a slash, so 111 and 222 give
            // 111/222.
            placementAdId.setGoogleAdId(context.getString(R.string.google_app_id) + "/"
                    + context.getString(R.string.start_theme_google_ad));

            adPlacementIds.put(PlacementAdId.START_THEME_PLACEMENT, placementAdId);

            // A fresh PlacementAdId per placement keeps each map entry a separate object.
            placementAdId = new PlacementAdId();
            facebookAdId = context.getString(R.string.use_theme_facebook_ad);

            if(!facebookAdId.contains("_")){
                facebookAdId = facebookAppId + "_" + facebookAdId;
            }

            placementAdId.setFacebookAdId(facebookAdId);
            placementAdId.setGoogleAdId(context.getString(R.string.google_app_id) + "/"
                    + context.getString(R.string.use_theme_google_ad));

            adPlacementIds.put(PlacementAdId.USE_THEME_PLACEMENT, placementAdId);

            placementAdId = new PlacementAdId();
            facebookAdId = context.getString(R.string.exit_theme_facebook_ad);

            if(!facebookAdId.contains("_")){
                facebookAdId = facebookAppId + "_" + facebookAdId;
            }
            placementAdId.setFacebookAdId(facebookAdId);
            placementAdId.setGoogleAdId(context.getString(R.string.google_app_id) + "/"
                    + context.getString(R.string.exit_theme_google_ad));

            adPlacementIds.put(PlacementAdId.EXIT_THEME_PLACEMENT, placementAdId);

            placementAdId = new PlacementAdId();
            facebookAdId = context.getString(R.string.review_theme_facebook_ad);

            if(!facebookAdId.contains("_")){
                facebookAdId = facebookAppId + "_" + facebookAdId;
            }
            placementAdId.setFacebookAdId(facebookAdId);
            placementAdId.setGoogleAdId(context.getString(R.string.google_app_id) + "/"
                    + context.getString(R.string.review_theme_google_ad));

            // The back placement is filled from the review resources.
            adPlacementIds.put(PlacementAdId.BACK_THEME_PLACEMENT, placementAdId);

            placementAdId = new PlacementAdId();
            facebookAdId = context.getString(R.string.preview_theme_facebook_ad);

            if(!facebookAdId.contains("_")){
                facebookAdId = facebookAppId + "_" + facebookAdId;
            }

            // Preview and banner entries get only a Facebook id; no Google id is set for them.
            placementAdId.setFacebookAdId(facebookAdId);
            adPlacementIds.put(PlacementAdId.PREVIEW_THEME_PLACEMENT, placementAdId);

            placementAdId = new PlacementAdId();
            facebookAdId = context.getString(R.string.banner_theme_facebook_ad);

            if(!facebookAdId.contains("_")){
                facebookAdId = facebookAppId + "_" + facebookAdId;
            }

            placementAdId.setFacebookAdId(facebookAdId);
            adPlacementIds.put(PlacementAdId.BANNER_THEME_PLACEMENT, placementAdId);
        }
    }

    /**
     * Returns null for any unknown key. Keys keep their leading dot, as in
     * PlacementAdId.EXIT_THEME_PLACEMENT.
     */
    public PlacementAdId getPlacementAdId(String placement){
        if(adPlacementIds.containsKey(placement)){
            return adPlacementIds.get(placement);
        }

        return null;
    }
}
