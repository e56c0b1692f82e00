// Stand-in for ShareSDK's WechatMoments platform (cn.sharesdk.wechat.moments.WechatMoments).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * A platform that reports a missing client with Wechat's exception type.
 */
public class WechatMoments extends Platform {

    public static final String NAME = WechatMoments.class.getSimpleName();

    @Override
    protected Throwable clientNotExist() {
        return new Wechat.WechatClientNotExistException();
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
