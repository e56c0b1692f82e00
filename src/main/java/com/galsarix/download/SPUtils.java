/*
 * Static helpers over private SharedPreferences files, with a separate file for each kind of
 * value. There are manual-pause flags keyed by item id, the current and total download sizes under
 * fixed keys, and question JSON keyed by question id. Two string flags, "page" and "isAllow", are
 * read from a shared hybrid file. Every write uses commit, which stores the value synchronously on
 * the calling thread before returning. Each read supplies its own default for missing entries.
 */
package com.galsarix.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SPUtils {
    private static final String DOWNLOAD_PAUSESTATE_FILE = "download_pausestate_file";
    private static final String DOWNLOAD_CURFILESIZE_FILE = "download_curfilesize_file";
    private static final String CURFILESIZE_KEY = "curfilesize_key";
    private static final String DOWNLOAD_TOTALFILESIZE_FILE = "download_totalfilesize_file";
    private static final String TOTALFILESIZE_KEY = "totalfilesize_key";
    private static final String QUESTIONDATA_FILE = "questiondata_file";
    private static final String DOWNLOAD_FINISHFILESIZE_FILE = "download_finishfilesize_file";
    /**
     * Both constants name the same file, so the "page" and "isAllow" keys live together. This
     * class only reads them and never writes them.
     */
    private static final String DOWNLOAD_REFRESH_BYPAGE = "gxb-hybrid";
    private static final String DOWNLOAD_ISALLOW_BYH5 = "gxb-hybrid";

    /**
     * 保存下载暂停的状态
     *
     * @param ctx
     */
    public static void saveIsManualPause(String itemId, boolean isManualPause, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(DOWNLOAD_PAUSESTATE_FILE,
                Context.MODE_PRIVATE);
        // commit blocks until the write finishes, so the flag is stored before the method returns.
        sp.edit().putBoolean(itemId, isManualPause).commit();
    }

    /**
     * 获取下载暂停的状态
     *
     * @param ctx
     */
    public static boolean getIsManualPause(String itemId, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(DOWNLOAD_PAUSESTATE_FILE,
                Context.MODE_PRIVATE);
        // The default is true, so an item with no saved flag counts as manually paused.
        return sp.getBoolean(itemId,true);
    }

    /**
     * 保存当前下载的文件的大小
     *
     * @param fileSize
     * @param context
     */
    public static void saveCurrentDownloadingFileSize(long fileSize, Context context) {
        SharedPreferences sp = context.getSharedPreferences(DOWNLOAD_CURFILESIZE_FILE,
                Context.MODE_PRIVATE);
        sp.edit().putLong(CURFILESIZE_KEY, fileSize).commit();
    }

    /**
     * 获取当前下载的文件的大小
     *
     * @param context
     */
    public static long getCurrentDownloadingFileSize(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DOWNLOAD_CURFILESIZE_FILE,
                Context.MODE_PRIVATE);
        // Returns 0 when no size has been saved yet.
        return sp.getLong(CURFILESIZE_KEY, 0);
    }

    /**
     * The total size uses its own file and key, so it is stored independently of the current size.
     */
    public static void saveTotalDownloadingFileSize(long fileSize, Context context) {
        SharedPreferences sp = context.getSharedPreferences(DOWNLOAD_TOTALFILESIZE_FILE,
                Context.MODE_PRIVATE);
        sp.edit().putLong(TOTALFILESIZE_KEY, fileSize).commit();
    }

    public static long getTotalDownloadingFileSize(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DOWNLOAD_TOTALFILESIZE_FILE,
                Context.MODE_PRIVATE);
        // Returns 0 when no total has been saved.
        return sp.getLong(TOTALFILESIZE_KEY, 0);
    }

    public static void saveQuestionData(String quId, String QuestionJsonData, Context context) {
        SharedPreferences sp = context.getSharedPreferences(QUESTIONDATA_FILE,
                Context.MODE_PRIVATE);
        // A later save for the same quId replaces the earlier JSON.
        sp.edit().putString(quId, QuestionJsonData).commit();
    }

    public static String getQuestionData(String quId, Context context) {
        SharedPreferences sp = context.getSharedPreferences(QUESTIONDATA_FILE,
                Context.MODE_PRIVATE);
        // Returns "" both when nothing was saved and when "" was saved, so callers cannot tell
        // these apart.
        return sp.getString(quId, "");
    }

    public static void removeQuestionData(String quId, Context context) {
        SharedPreferences sp = context.getSharedPreferences(QUESTIONDATA_FILE,
                Context.MODE_PRIVATE);
        // Removes only this question's entry and leaves other question ids untouched.
        sp.edit().remove(quId).commit();
    }

    public static String getRefreshDownloadBypage(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DOWNLOAD_REFRESH_BYPAGE,
                Context.MODE_PRIVATE);
        // Returns "" when the key has never been set.
        return sp.getString("page", "");
    }

    public static String getIsAllowByH5(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DOWNLOAD_ISALLOW_BYH5,
                Context.MODE_PRIVATE);
        // The flag is stored as the text "true" or "false" rather than a boolean, with "false" as
        // the default, so callers must compare strings.
        String isAllow = sp.getString("isAllow", "false");
        Log.e("appdebug", "isAllow:" + isAllow);
        return isAllow;
    }
}
