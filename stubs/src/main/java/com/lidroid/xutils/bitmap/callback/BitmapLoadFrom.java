// Replacement for xUtils 2's com.lidroid.xutils.bitmap.callback.BitmapLoadFrom (the replacement keeps no cache, so
// every picture comes from its address).
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    URI
}
