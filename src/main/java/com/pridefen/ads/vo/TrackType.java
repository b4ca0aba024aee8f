package com.pridefen.ads.vo;

/**
 * Which tracking list of an AdsVO TrackManager requests.
 */
public enum TrackType {
    /**
     * Only the bak_* tracking lists and the two dl*TrackUrl lists have a type; the pre_* lists
     * have none.
     */
    BAK_IMP_TRACK,
    BAK_CLK_TRACK,
    DEEPLINK_SUCC_TRACK,
    DEEPLINK_FAIL_TRACK
}
