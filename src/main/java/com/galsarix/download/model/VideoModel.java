/*
 * Holds one chapter exchanged with the H5 page as JSON: Gson fills the private fields directly on
 * parsing and reads them on output, so the getters and setters matter only to Java callers.
 */
package com.galsarix.download.model;

/**
 * One chapter as the H5 page sends it to start and as Gson sends it back: the field names are the
 * JSON keys.
 */
public class VideoModel {
    /**
     * Numbers default to 0 and strings to null when the JSON leaves a key out, so a missing uid or
     * chapterId reads as 0.
     */
    private int uid;
    /**
     * When null, Gson's default settings omit the key from the output instead of writing null.
     */
    private String token;
    private String classId;
    private String className;
    private String unitId;
    private String unitName;
    private int unitIndex;
    private String itemId;
    private String itemName;
    /**
     * An int, as is DownloadCourseNode.chapterId; a JSON value with a fraction fails to parse into
     * it.
     */
    private int chapterId;
    private String chapterName;
    private int chapterIndex;
    /**
     * Sent as a string; DownloadCourseNode writes its own type into the FILETYPE column.
     */
    private String type;
    /**
     * A float, so Gson writes it with a decimal point, such as 0.5 or 1.0.
     */
    private float downloadProgress;
    private int state;
    /**
     * Carried as a plain value from the JSON, while DownloadCourseNode builds its path from
     * Constants.DOWNLOAD_PATH.
     */
    private String videoPath;
    /**
     * A long, so sizes above 2,147,483,647 bytes still fit.
     */
    private long videoSize;
    private String videoUrl;
    private String videoName;
    /**
     * Also present on DownloadCourseNode, which keeps it without writing it to the row.
     */
    private int totalChaptersNum;
    private int learnState;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

    public int getUnitIndex() {
        return unitIndex;
    }

    public void setUnitIndex(int unitIndex) {
        this.unitIndex = unitIndex;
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

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(float downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public int getTotalChaptersNum() {
        return totalChaptersNum;
    }

    public void setTotalChaptersNum(int totalChaptersNum) {
        this.totalChaptersNum = totalChaptersNum;
    }

    public int getLearnState() {
        return learnState;
    }

    public void setLearnState(int learnState) {
        this.learnState = learnState;
    }
}
