/*
 * Models one chapter's video as a download unit backed by a row per chapter in downloadinfo.
 * saveVideoNodeToDB inserts the row, updateVideoDetailInDB adds the video name, subtitle and URL,
 * and download streams the file on the calling thread while reporting percent progress to the
 * task. Every run ends by writing the sizes back through saveFileToLocal. All row updates and
 * deletes match on chapterId, and subclasses hook in through the two empty methods.
 */
package com.galsarix.download.model;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.galsarix.download.db.DBCommon;
import com.valrito.u.student.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One chapter's video download: the chapter's fields, its row in downloadinfo and the transfer of
 * downloadUrl to Constants.DOWNLOAD_PATH + videoName.
 */
public abstract class DownloadCourseNode extends DownloadNode {
    /**
     * Used only to reach the ContentResolver for downloadinfo, and held for the node's lifetime.
     */
    protected Context mContext;

    private int uid;
    private String classId;
    private String className;
    private String unitId;
    private String unitName;
    private String itemId;
    private String itemName;
    /**
     * Key of every update and delete on the row; changing it after the row exists points later
     * writes at another chapter's row.
     */
    private int chapterId;
    private String chapterName;
    private int totalChaptersNum;
    private int chapterIndex;
    private int unitIndex;
    private String token;
    private String type;
    /**
     * File name under Constants.DOWNLOAD_PATH, stored as VIDEONAME; deleteFileFromLocal removes
     * the file only when it is set.
     */
    private String videoName;
    private String videoSrt;
    private String title;
    private String questionData;
    private int state;

    public DownloadCourseNode(Context context) {
        this.mContext = context;
    }

    /**
     * Hook run before the file and rows are removed, so a subclass still sees the file at
     * saveFilePath.
     */
    protected void preDeleteFileFromLocal(String parentFolder, String saveFilePath) {
    }

    /**
     * Hook run only after a run for which isDownloadOver reports true, before the row is written.
     */
    protected void afterDownloadSuccess(String parentFolder, String saveFilePath) {
    }

    /**
     * Blocks until the file is complete, the task is cancelled or the transfer fails. Each run
     * starts again from byte 0; the sizes and progress go to the row at the end.
     */
    @Override
    public long download(DownloadTask t) {
        // Same path formula as deleteFileFromLocal; the two must stay in step or deletes miss the
        // file.
        String saveFilePath = Constants.DOWNLOAD_PATH + videoName;
        HttpURLConnection connection = null;
        // Reset because each run opens a fresh stream and rewrites the file from the start, so
        // progress counts only this run's bytes.
        downloadSize = 0;
        try {
            connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            InputStream in = connection.getInputStream();
            // Content length is -1 when the server sends none, so fileSize and the derived
            // progress depend on that header.
            fileSize = connection.getContentLength();
            // Checked before creating the output stream, because FileOutputStream truncates an
            // existing file; a task cancelled here leaves any earlier file untouched and returns
            // 0.
            if (t.isCancelled()) {
                in.close();
                return downloadSize;
            }
            OutputStream out = new FileOutputStream(saveFilePath);
            byte[] buffer = new byte[8192];
            int n;
            // Cancellation is checked before every read, so a cancel stops within one 8192-byte
            // chunk and leaves a partial file.
            while (!t.isCancelled() && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                downloadSize += n;
                // Sends the progress scaled by 100 and truncated to an int, so a value of 0.374
                // goes out as 37.
                t.onTaskProgressUpdate((int) (getDownloadProgress() * 100));
            }
            out.close();
            in.close();
            if (isDownloadOver()) {
                afterDownloadSuccess(Constants.DOWNLOAD_PATH, saveFilePath);
            }
        } catch (IOException e) {
            // A failure is only logged; the caller learns of it through the returned byte count
            // and the row written in finally.
            Log.e("DownloadLog", "download " + chapterId + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Runs on success, cancel and failure alike, including the early return above, so the
            // row holds the latest sizes.
            saveFileToLocal();
        }
        // Bytes written in this run, not a total across runs.
        return downloadSize;
    }

    /**
     * Deletes the video file and the chapter's rows.
     */
    @Override
    public void deleteFileFromLocal() {
        String saveFilePath = Constants.DOWNLOAD_PATH + videoName;
        preDeleteFileFromLocal(Constants.DOWNLOAD_PATH, saveFilePath);
        if (videoName != null) {
            // The result is ignored, so a missing file does not stop the row delete below.
            new File(saveFilePath).delete();
        }
        // Removes every row whose CHAPTERID matches, whatever its uid.
        mContext.getContentResolver().delete(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO,
                DBCommon.DownloadColumns.CHAPTERID + "=?", new String[]{"" + chapterId});
    }

    /**
     * Writes the sizes and the progress to the chapter's row.
     */
    @Override
    public void saveFileToLocal() {
        // Writes only the transfer columns and FILENAME, leaving the chapter's descriptive columns
        // as inserted.
        ContentValues values = new ContentValues();
        values.put(DBCommon.DownloadColumns.FILENAME, videoName);
        values.put(DBCommon.DownloadColumns.FILESIZE, fileSize);
        values.put(DBCommon.DownloadColumns.DOWNLOADSIZE, downloadSize);
        values.put(DBCommon.DownloadColumns.ISDOWNLOADOVER, isDownloadOver() ? 1 : 0);
        values.put(DBCommon.DownloadColumns.PROGRESS, getDownloadProgress());
        updateRow(values);
    }

    /**
     * The task's cancel flag is what stops a running download.
     */
    @Override
    public void cancel() {
    }

    /**
     * Inserts the chapter's row with the transfer marked unfinished; it must run before any
     * update, since updateRow changes only rows that exist. FILENAME takes the inherited filename
     * while VIDEONAME takes videoName.
     */
    public void saveVideoNodeToDB() {
        ContentValues values = new ContentValues();
        values.put(DBCommon.DownloadColumns.UID, uid);
        values.put(DBCommon.DownloadColumns.CLASSID, classId);
        values.put(DBCommon.DownloadColumns.CLASSNAME, className);
        values.put(DBCommon.DownloadColumns.UNITID, unitId);
        values.put(DBCommon.DownloadColumns.UNITNAME, unitName);
        values.put(DBCommon.DownloadColumns.ITEMID, itemId);
        values.put(DBCommon.DownloadColumns.ITEMNAME, itemName);
        values.put(DBCommon.DownloadColumns.CHAPTERID, chapterId);
        values.put(DBCommon.DownloadColumns.CHAPTERNAME, chapterName);
        values.put(DBCommon.DownloadColumns.FILENAME, filename);
        values.put(DBCommon.DownloadColumns.FILESIZE, fileSize);
        values.put(DBCommon.DownloadColumns.DOWNLOADSIZE, downloadSize);
        values.put(DBCommon.DownloadColumns.DOWNLOADURL, downloadUrl);
        values.put(DBCommon.DownloadColumns.DOWNLOADPATH, Constants.DOWNLOAD_PATH);
        values.put(DBCommon.DownloadColumns.ISDOWNLOADOVER, 0);
        values.put(DBCommon.DownloadColumns.UNITINDEX, unitIndex);
        values.put(DBCommon.DownloadColumns.CHAPTERINDEX, chapterIndex);
        values.put(DBCommon.DownloadColumns.FILETYPE, type);
        values.put(DBCommon.DownloadColumns.VIDEOSRT, videoSrt);
        values.put(DBCommon.DownloadColumns.STATE, state);
        values.put(DBCommon.DownloadColumns.PROGRESS, getDownloadProgress());
        values.put(DBCommon.DownloadColumns.VIDEONAME, videoName);
        values.put(DBCommon.DownloadColumns.TOKEN, token);
        mContext.getContentResolver().insert(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, values);
    }

    /**
     * Stores what the chapter detail gave: the file name, the subtitle and the video URL.
     */
    public void updateVideoDetailInDB() {
        // download reads downloadUrl and videoName from the fields, not from this row, so the
        // setters must also be called before a download.
        ContentValues values = new ContentValues();
        values.put(DBCommon.DownloadColumns.VIDEONAME, videoName);
        values.put(DBCommon.DownloadColumns.VIDEOSRT, videoSrt);
        values.put(DBCommon.DownloadColumns.DOWNLOADURL, downloadUrl);
        updateRow(values);
    }

    /**
     * chapterId goes in as a ? argument, turned into text by "" + chapterId; nothing changes when
     * no row exists yet.
     */
    private void updateRow(ContentValues values) {
        mContext.getContentResolver().update(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, values,
                DBCommon.DownloadColumns.CHAPTERID + "=?", new String[]{"" + chapterId});
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setTotalChaptersNum(int totalChaptersNum) {
        this.totalChaptersNum = totalChaptersNum;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getUnitIndex() {
        return unitIndex;
    }

    public void setUnitIndex(int unitIndex) {
        this.unitIndex = unitIndex;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoSrt() {
        return videoSrt;
    }

    public void setVideoSrt(String videoSrt) {
        this.videoSrt = videoSrt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuestionData() {
        return questionData;
    }

    public void setQuestionData(String questionData) {
        this.questionData = questionData;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
