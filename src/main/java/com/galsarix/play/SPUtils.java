/*
 * Reads and writes small flags and the user id in SharedPreferences. The exam-popup and exam-toast
 * flags live in separate files, keyed by strings the caller supplies, and a key that was never
 * saved reads as true. getUid reads "uid" from the "gxb-hybrid" file and returns an empty string
 * when it is absent.
 */
package com.galsarix.play;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {


    private final static String EXAMPOPUP_FILE = "exampopup_file";
    private final static String PLAYSPEED_FILE = "speed_file";
    private final static String EXAMTOAST_FILE = "examtoast_file";
    private final static String SPEED_KEY = "speed_key";

    private final static String GXB_UID = "gxb-hybrid";

    public static void saveIsExamPopup(String examTime, boolean isExamPopup, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(EXAMPOPUP_FILE, Context.MODE_APPEND);
        // commit writes synchronously, and its boolean result is discarded.
        sp.edit().putBoolean(examTime, isExamPopup).commit();
    }

    public static boolean isExamPopup(String key, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(EXAMPOPUP_FILE, Context.MODE_APPEND);
        boolean isExam = sp.getBoolean(key, true);
        return isExam;
    }

    public static void saveIsExaminationToast(String key, boolean isExamToast, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(EXAMTOAST_FILE, Context.MODE_PRIVATE);
        // commit writes synchronously here too, and its result is likewise discarded.
        sp.edit().putBoolean(key, isExamToast).commit();
    }

    public static boolean isExaminationToast(String key, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(EXAMTOAST_FILE, Context.MODE_PRIVATE);
        boolean isExamToast = sp.getBoolean(key, true);
        return isExamToast;
    }

    public static String getUid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(GXB_UID, Context.MODE_PRIVATE);
        String uid = sp.getString("uid", "");
        return uid;
    }

}
