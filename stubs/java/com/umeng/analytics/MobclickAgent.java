// Stand-in for the analytics SDK's MobclickAgent (com.umeng.analytics.MobclickAgent). The served
// com.umeng.umsdk:common:9.8.9 does not load under Robolectric on Java 17 (see README).
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "event " + eventId);
    }
}
