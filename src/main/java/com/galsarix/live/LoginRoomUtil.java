/*
 * Initializes the live SDK with a fixed organization key, checks for a network connection, then
 * joins a room through the connect manager. It reports back through a two-method callback:
 * loginCallBack with the room id, or netError when offline. SDK init runs first even when the
 * network check then fails.
 */
package com.galsarix.live;

import android.content.Context;

import com.galsarix.network.NetworkUtils;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.manager.ConnectManager;

/**
 * 登录直播间：初始化直播SDK，再连接房间
 */
public class LoginRoomUtil {

    // 机构标识
    private static final String ORGANIZATION_CIPHER = "org-7f3a21";

    public interface LoginRoomCallBack {
        void loginCallBack(String content);

        void netError();
    }

    /**
     * SDK 在这里同步初始化，之后 onStart 才用到 MediaManager。
     * loginCallBack 在发出连接后立即回调，这样登录时已有的流在到达前就有监听。
     */
    public static void loginRoomRoleWith3(Context context, String roomId, String loginId, String userName, String token, int role, LoginRoomCallBack callBack) {
        BukaSDK.getInstance().init(context, ORGANIZATION_CIPHER);
        if (!NetworkUtils.checkedNetwork(context)) {
            callBack.netError();
            return;
        }
        // Arguments go in the order roomId, loginId, token, userName, role, which differs from
        // this method's own parameters, where userName comes before token.
        ConnectManager.getInstance().connect(roomId, loginId, token, userName, role);
        callBack.loginCallBack(roomId);
    }
}
