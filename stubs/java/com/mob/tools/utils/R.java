// Stand-in for the ShareSDK tools' resource lookup (com.mob.tools.utils.R).
package com.mob.tools.utils;

import android.content.Context;

public class R {

    /** The id of the app's string resource with this name, or 0 when there is none. */
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
