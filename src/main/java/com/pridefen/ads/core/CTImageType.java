package com.pridefen.ads.core;

/**
 * Image shape asked of the ad server for native ads; the name is sent as image_type.
 */
public enum CTImageType {
    /**
     * Renaming this constant changes the value the server receives.
     */
    TYPE_19_TO_10
}
