// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = QQ.class.getSimpleName();

    @Override
    protected Throwable clientNotExist() {
        return new QQClientNotExistException();
    }

    public static class ShareParams extends Platform.ShareParams {
    }

    /** Reported when no QQ client is installed. */
    public static class QQClientNotExistException extends RuntimeException {
    }
}
