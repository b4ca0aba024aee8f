package com.pridefen.ads.core;

/**
 * Error codes a request records on its holder.
 */
public enum CTError {
    /**
     * Each error is stored through RequestHolder.addError as its enum name, a colon and the
     * message.
     */
    ERR_GET_GAID,
    ERR_INVALID_DATA,
    ERR_LANDING_URL,
    ERR_SLOT_TP_NULL,
    ERR_SLOT_CLOSED,
    ERR_GET_AD_CONFIG
}
