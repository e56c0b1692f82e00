// Stand-in for ShareSDK's QZone platform (cn.sharesdk.tencent.qzone.QZone).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;

/**
 * A platform that reports a missing client with QQ's exception type.
 */
public class QZone extends Platform {

    public static final String NAME = QZone.class.getSimpleName();

    @Override
    protected Throwable clientNotExist() {
        return new QQ.QQClientNotExistException();
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
