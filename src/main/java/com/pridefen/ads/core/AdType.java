/*
 * The three ad kinds: banner, interstitial and native.
 */
package com.pridefen.ads.core;

public enum AdType {
    BANNER,
    INTERSTITIAL,
    NATIVE
}
