/*
 * Holds download totals: the task count, the total, current and finished byte sizes, and free
 * space and network speed as ready-made strings. It is a plain bean and computes nothing.
 */
package com.galsarix.download.model;

public class DownloadManagerModel {
    /**
     * 所有任务
     */
    private int allTaskNum;

    /**
     * 总文件大小
     */
    private long totalFileSize;

    /**
     * Cur文件大小
     */
    private long curFileSize;

    /**
     * Finished文件大小
     */
    private long finishedFileSize;

    /**
     * 剩余空间
     */
    private String availableSize;

    /**
     * 网络速度
     */
    private String netSpeed;

    public int getAllTaskNum() {
        return allTaskNum;
    }

    public void setAllTaskNum(int allTaskNum) {
        this.allTaskNum = allTaskNum;
    }

    public long getTotalFileSize() {
        return totalFileSize;
    }

    public void setTotalFileSize(long totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public long getCurFileSize() {
        return curFileSize;
    }

    public void setCurFileSize(long curFileSize) {
        this.curFileSize = curFileSize;
    }

    public long getFinishedFileSize() {
        return finishedFileSize;
    }

    public void setFinishedFileSize(long finishedFileSize) {
        this.finishedFileSize = finishedFileSize;
    }

    /**
     * The int overload widens the value to long, so both setters store the same field the same
     * way; an int argument picks this one.
     */
    public void setFinishedFileSize(int finishedFileSize) {
        this.finishedFileSize = finishedFileSize;
    }

    public String getAvailableSize() {
        return availableSize;
    }

    /**
     * Stored as text, not bytes, so nothing here can add it to or compare it with the long sizes.
     */
    public void setAvailableSize(String availableSize) {
        this.availableSize = availableSize;
    }

    public String getNetSpeed() {
        return netSpeed;
    }

    public void setNetSpeed(String netSpeed) {
        this.netSpeed = netSpeed;
    }
}
