/*
 * Holds two connectivity flags, one for Wi-Fi and one for mobile data, both false until set
 * through the setters.
 */
package com.belbero.theme.event;

public class NetWorkerStateEvent {
    private boolean wifiState = false;
    private boolean mobileState = false;

    public void setWifiState(boolean state) {
        wifiState = state;
    }

    public boolean getWifiState() {
        return wifiState;
    }

    public void setMobileState(boolean state) {
        mobileState = state;
    }

    public boolean getMobileState() {
        return mobileState;
    }
}
