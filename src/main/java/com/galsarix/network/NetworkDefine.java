/*
 * Network connection states with fixed integer codes, none 0, mobile 1 and WiFi 2, read through
 * value().
 */
package com.galsarix.network;

/**
 * 网络状态定义
 */
public class NetworkDefine {

    public enum NetworkStatus {
        MC_NETWORK_STATUS_NONE(0),
        MC_NETWORK_STATUS_WWAN(1),
        MC_NETWORK_STATUS_WIFI(2);

        private final int value;

        NetworkStatus(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
