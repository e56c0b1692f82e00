package com.galsarix.play;

import io.socket.client.IO;
import io.socket.client.Socket;

public class SocketUtils {

    public Socket mSocket;
    private static SocketUtils socketUtils;

    public static SocketUtils getInstance() {
        if (null == socketUtils) {
            socketUtils = new SocketUtils();
        }
        return socketUtils;
    }

    /**
     * A new client is built only when none exists or the current one is disconnected; the old one
     * is closed first. IO.socket does not connect it.
     */
    public void init(String url) {
        if (mSocket == null || !mSocket.connected()) {
            if (mSocket != null) {
                mSocket.close();
            }
            try {
                mSocket = IO.socket(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
