/*
 * Keeps one lazily created shared instance that classifies the current connection as Wi-Fi, mobile
 * or none from the Wi-Fi and mobile network states. init must be called with a Context before
 * getConnectState. getConnectState reads the ConnectivityManager from that Context and leaves the
 * latest states in the public fields.
 */
package com.zenvetia.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class NetWorkUtils {
    private static NetWorkUtils myself = null;
    private Context mContext;
    public State wifiState = null;
    public State mobileState = null;

    public static enum NetWorkState {
        WIFI, MOBILE, NONE;
    }

    public static NetWorkUtils instance() {
        if (myself == null) {
            myself = new NetWorkUtils();
        }
        return myself;
    }



    public void init(Context context) {
        this.mContext = context;
    }

    public NetWorkUtils.NetWorkState getConnectState() {
        ConnectivityManager cm = (ConnectivityManager) this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.getActiveNetworkInfo();
        // Both states are also stored in the public fields.
        // A device without one of them (a Wi-Fi-only tablet, say) has no info for it: its state is null.
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        this.wifiState = wifiInfo == null ? null : wifiInfo.getState();
        this.mobileState = mobileInfo == null ? null : mobileInfo.getState();
        // The result is MOBILE only when both infos exist, Wi-Fi is not connected and mobile is. A
        // connected Wi-Fi gives WIFI, and every other case gives NONE. For example, with no Wi-Fi
        // info and mobile CONNECTED, the result is NONE.
        return this.wifiState != null && this.mobileState != null && State.CONNECTED != this.wifiState && State.CONNECTED == this.mobileState ? NetWorkUtils.NetWorkState.MOBILE : (this.wifiState != null && this.mobileState != null && State.CONNECTED != this.wifiState && State.CONNECTED != this.mobileState ? NetWorkUtils.NetWorkState.NONE : (this.wifiState != null && State.CONNECTED == this.wifiState ? NetWorkUtils.NetWorkState.WIFI : NetWorkUtils.NetWorkState.NONE));
    }
}
