package com.belbero.theme.listener;

import com.pridefen.ads.core.EmptyCTAdEventListener;

/**
 * The app's CTAdEventListener: does nothing, so callers override only the callbacks they need.
 */
public class MyCTAdEventListener extends EmptyCTAdEventListener {
}
