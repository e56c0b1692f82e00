// Stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK), a share and sign-in
// service that is not served by any registry. Only the members the app calls.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<>();

    public static void initSDK(Context context) {
    }

    /** The same platform object for a name each time; null for a name it does not know. */
    public static synchronized Platform getPlatform(String name) {
        if (platforms.isEmpty()) {
            for (Platform p : new Platform[]{new QQ(), new QZone(), new Wechat(), new WechatMoments(), new SinaWeibo()}) {
                platforms.put(p.getName(), p);
            }
        }
        return platforms.get(name);
    }

    public static void logDemoEvent(int event, Platform platform) {
    }
}
