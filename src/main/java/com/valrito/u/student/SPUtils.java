/*
 * Saves and reads integer values by key in Android's system-wide settings table through the
 * content resolver.
 */
package com.valrito.u.student;

import android.content.Context;
import android.provider.Settings;

public class SPUtils {

    public static void saveOffLineLearnState(String key, int value, Context context) {
        Settings.System.putInt(context.getContentResolver(), key, value);
    }

       public static int getOfflineLearnState(String key, Context context) {
        int value = 0;
        try {
            // This overload throws when the key is absent; the catch then keeps 0, the same as a
            // stored 0.
            value = Settings.System.getInt(context.getContentResolver(), key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

}
