/*
 * Saves objects as Java-serialized files and uses them as a retry queue for uploads. Playback logs
 * in SECTION_LOG_PATH and learn-time records in LEARN_TIME_PATH are saved on failure, sent again
 * later and deleted once the server accepts them. Requests go through HttpXUtils3Manager
 * asynchronously, so each loop here fires all its posts at once and returns before any result
 * arrives. Also holds small helpers for version, screen size, click throttling and HTML stripping.
 */
package com.galsarix.play;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.galsarix.play.model.PlaySectionModel;
import com.galsarix.xutils.HttpXUtils3Manager;
import com.galsarix.xutils.XUtils3Callback;
import com.google.gson.Gson;
import com.valrito.u.student.Constants;

import org.xutils.http.RequestParams;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Utils {

    /**
     * 读取 dirPath 下以 fileName 保存的对象，读取失败返回 null
     */
    public static Object getObject(Context context, String fileName, String dirPath) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(new File(dirPath, fileName)));
            // Any failure, including a missing file, unreadable contents or a class that no longer
            // matches, is logged and becomes null, so callers must null-check before casting.
            return in.readObject();
        } catch (Exception e) {
            Log.e("Utils", "getObject " + fileName + ": " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * 把对象序列化保存到 dirPath/fileName，文件夹不存在时先创建；写完才返回
     */
    public static void saveObject(String fileName, Object obj, String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // The mkdirs result is not checked; if the folder still does not exist, the stream
            // constructor below throws and the error is only logged, so callers cannot tell
            // whether the object was stored.
            dir.mkdirs();
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(new File(dir, fileName)));
            out.writeObject(obj);
        } catch (Exception e) {
            Log.e("Utils", "saveObject " + fileName + ": " + e);
        } finally {
            close(out);
        }
    }

    /**
     * Used by getObject and saveObject in their finally blocks; it allows null because the stream
     * may never have been opened.
     */
    private static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除 dirPath 下保存的 fileName
     */
    public static void deleteObject(String fileName, String dirPath) {
        // The boolean result of delete is ignored, so a missing file is not an error.
        new File(dirPath, fileName).delete();
    }

    /**
     * Shared by every isFastDoubleClick caller, so a tap on one control can throttle another; 0
     * means no click has been accepted yet.
     */
    private static long lastClickTime;

    /**
     * 重新上传保存在 SECTION_LOG_PATH 下未上传成功的播放日志。
     * number 0：逐个上传，成功后删除该文件；number 1：播放页刚把它们重新上传成功，删除保存的日志
     */
    public static void noCommitVideoLog(Context context, int number) {
        File[] files = new File(Constants.SECTION_LOG_PATH).listFiles();
        // listFiles returns null when the folder does not exist or cannot be read, and then there
        // is nothing to retry.
        if (files == null) {
            return;
        }
        for (File file : files) {
            final String fileName = file.getName();
            // Only number 1 takes the delete-all path; any other value, not just 0, uploads.
            if (number == 1) {
                deleteObject(fileName, Constants.SECTION_LOG_PATH);
                continue;
            }
            PlaySectionModel p = (PlaySectionModel) getObject(context, fileName, Constants.SECTION_LOG_PATH);
            // Files that fail to deserialize are skipped and stay on disk.
            if (p == null) {
                continue;
            }
            RequestParams params = new RequestParams("https://app.service.example/hxk-app/log/video/" + p.getChapterId() + "/api");
            params.addQueryStringParameter("userId", p.getUid());
            params.addQueryStringParameter("access_token", p.getToken());
            params.addQueryStringParameter("os_version", getVersion(context));
            params.addQueryStringParameter("language", context.getResources().getConfiguration().locale.getLanguage());
            params.addQueryStringParameter("display_size", getScreenDisplay(context));
            params.addQueryStringParameter("os_name", "android");
            params.addQueryStringParameter("client_time", System.currentTimeMillis() + "");
            params.addQueryStringParameter("class_id", p.getClassId());
            params.addQueryStringParameter("chapter_id", p.getChapterId());
            params.addQueryStringParameter("tenant_id", p.getTenantId());
            params.addQueryStringParameter("school_id", p.getSchoolId());
            // The body is the state log list serialized to JSON by Gson; the identifying fields
            // travel in the query string.
            params.setAsJsonContent(true);
            params.setBodyContent(new Gson().toJson(p.getStateLog()));
            HttpXUtils3Manager.postHttpRequest(context, params, new XUtils3Callback() {
                @Override
                public void onSuccess(String result) {
                    // fileName is fixed per loop pass, so each callback deletes the file it
                    // posted; on error the file stays for the next retry.
                    deleteObject(fileName, Constants.SECTION_LOG_PATH);
                }

                @Override
                public void onError(Throwable ex, String message) {
                    Log.e("PlayerLog", "未上传的log上传失败:" + fileName);
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * 上传一段学习时长（startTime 到 stopTime，毫秒）。
     * flag 0：新记录，上传失败时保存到 LEARN_TIME_PATH；flag 1：重传保存的记录，成功后删除
     */
    public static void uploadLearnTime(Context context, PlaySectionModel section, long startTime, long stopTime, final int flag) {
        // 没有章节或还没开始播放，没有可上传的时长
        if (section == null || startTime <= 0) {
            return;
        }
        // 记下此刻的值：上传结果回来前播放页可能已换到下一节
        final PlaySectionModel record = new PlaySectionModel();
        record.setUid(section.getUid());
        record.setToken(section.getToken());
        record.setClassId(section.getClassId());
        record.setChapterId(section.getChapterId());
        record.setSchoolId(section.getSchoolId());
        record.setTenantId(section.getTenantId());
        record.setLearnStartTime(startTime);
        record.setLearnStopTime(stopTime);
        // The file name ties a saved record to its retry. Chapter "c12" with startTime 5000 gives
        // "c12_5000", and a retry of that record rebuilds the same name from its stored fields, so
        // the matching file is deleted.
        final String fileName = record.getChapterId() + "_" + startTime;
        RequestParams params = new RequestParams(Constants.UPLOAD_LEARN_TIME_URL + record.getChapterId() + "/api");
        params.addQueryStringParameter("userId", record.getUid());
        params.addQueryStringParameter("access_token", record.getToken());
        params.addQueryStringParameter("class_id", record.getClassId());
        params.addQueryStringParameter("chapter_id", record.getChapterId());
        params.addQueryStringParameter("tenant_id", record.getTenantId());
        params.addQueryStringParameter("school_id", record.getSchoolId());
        params.addQueryStringParameter("start_time", startTime + "");
        params.addQueryStringParameter("stop_time", stopTime + "");
        HttpXUtils3Manager.postHttpRequest(context, params, new XUtils3Callback() {
            @Override
            public void onSuccess(String result) {
                // Flag 1 deletes only on success, so a failed retry leaves its file for the next
                // uploadOfflineLearnTime run.
                if (flag == 1) {
                    deleteObject(fileName, Constants.LEARN_TIME_PATH);
                }
            }

            @Override
            public void onError(Throwable ex, String message) {
                Log.e("PlayerLog", "学习时长上传失败:" + fileName);
                // Flag 0 saves only on failure; a flag other than 0 or 1 neither saves nor
                // deletes.
                if (flag == 0) {
                    saveObject(fileName, record, Constants.LEARN_TIME_PATH);
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 重新上传保存的学习时长
     */
    public static void uploadOfflineLearnTime(Context context) {
        File[] files = new File(Constants.LEARN_TIME_PATH).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            PlaySectionModel p = (PlaySectionModel) getObject(context, file.getName(), Constants.LEARN_TIME_PATH);
            if (p != null) {
                // Retries pass flag 1 and the stored times; records saved by uploadLearnTime have
                // a startTime above 0, so they pass its early return.
                uploadLearnTime(context, p, p.getLearnStartTime(), p.getLearnStopTime(), 1);
            }
        }
    }

    /**
     * 系统版本号
     */
    public static String getVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * 屏幕分辨率，如 "1080*1920"
     */
    public static String getScreenDisplay(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * 距上次有效点击不到 ms 毫秒时返回 true
     */
    public static boolean isFastDoubleClick(long ms) {
        long time = System.currentTimeMillis();
        // Example with ms 500: after a tap accepted at 1000, calls at 1300 and 1400 return true
        // without moving lastClickTime. A call at 1600 returns false and records 1600. The very
        // first call always returns false.
        if (lastClickTime > 0 && time - lastClickTime < ms) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 去掉字符串中的 HTML 标签
     */
    public static String delHTMLTag(String htmlStr) {
        // Removes everything from "<" to the next ">", so "<p>Hi</p>" becomes "Hi". Entities such
        // as &amp; are kept, and a null input throws NullPointerException.
        return htmlStr.replaceAll("<[^>]*>", "");
    }
}
