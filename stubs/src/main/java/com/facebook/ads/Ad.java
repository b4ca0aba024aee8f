// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.Ad (no network).
package com.facebook.ads;

/** Any ad the stand-in hands to a listener. */
public interface Ad {
}
