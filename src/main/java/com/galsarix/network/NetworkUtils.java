/*
 * Classifies the active connection reported by ConnectivityManager into the three NetworkStatus
 * values; currentNetwork and checkedNetwork are thin views over that one lookup.
 */
package com.galsarix.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galsarix.network.NetworkDefine.NetworkStatus;

/**
 * 网络状态检测
 */
public class NetworkUtils {

    /**
     * 无连接为 NONE，移动网络为 WWAN，WiFi 与有线网络为 WIFI
     */
    public static NetworkStatus getNetWorkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as no connection
        // instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkStatus.MC_NETWORK_STATUS_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetworkStatus.MC_NETWORK_STATUS_WWAN;
        }
        // Every connected type that is not mobile lands here, not only WiFi and wired.
        return NetworkStatus.MC_NETWORK_STATUS_WIFI;
    }

    public static NetworkStatus currentNetwork(Context context) {
        return getNetWorkStatus(context);
    }

    public static boolean checkedNetwork(Context context) {
        return getNetWorkStatus(context) != NetworkStatus.MC_NETWORK_STATUS_NONE;
    }
}
