package com.belbero.theme.bean;

import java.util.List;

/**
 * The theme feed's reply, read by Gson: {"data":[{"id":..,"googlePlayUrl":..,"previewUrl":..,"logoUrl":..}]}.
 */
public class JsonBean {
    /**
     * Gson leaves this null when the reply has no "data" field.
     */
    public List<ThemeBean> data;

    public static class ThemeBean {
        /**
         * Stays 0 when the entry has no id.
         */
        public int id;
        /** The theme app's package id, not a full link. */
        public String googlePlayUrl;
        public String previewUrl;
        public String logoUrl;
    }
}
