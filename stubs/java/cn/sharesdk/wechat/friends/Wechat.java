// Stand-in for ShareSDK's Wechat platform (cn.sharesdk.wechat.friends.Wechat).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = Wechat.class.getSimpleName();

    @Override
    protected Throwable clientNotExist() {
        return new WechatClientNotExistException();
    }

    public static class ShareParams extends Platform.ShareParams {
    }

    /** Reported when no WeChat client is installed. */
    public static class WechatClientNotExistException extends RuntimeException {
    }
}
