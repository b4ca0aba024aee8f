// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAd (only the type is used).
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
}
