// Stand-in for ShareSDK's SinaWeibo platform (cn.sharesdk.sina.weibo.SinaWeibo).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/**
 * A platform that reports a missing client with a plain RuntimeException.
 */
public class SinaWeibo extends Platform {

    public static final String NAME = SinaWeibo.class.getSimpleName();

    @Override
    protected Throwable clientNotExist() {
        return new RuntimeException("no Weibo client");
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
