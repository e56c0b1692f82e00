/*
 * Base for a downloadable item. The URL, name and byte counts sit in public fields, and download,
 * save, delete and cancel are left to subclasses.
 */
package com.galsarix.download.model;

public abstract class DownloadNode {
    public String downloadUrl;

    public String filename;

    public long fileSize;

    public long downloadSize;

    public float downloadProgress;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFilename() {
        return filename;
    }

    public abstract void deleteFileFromLocal();

    public abstract void saveFileToLocal();

    public abstract long download(DownloadTask t);

    public void setDownloadProgress(float progress) {
        downloadProgress = progress;
    }

    public abstract void cancel();

    public float getDownloadProgress() {
        // Derived from the byte counts, not the stored downloadProgress field: 25 of 100 bytes
        // gives 0.25, and a fileSize of 0 gives 0.
        if (fileSize != 0) {
            return (float) (downloadSize * 1.0 / (fileSize * 1.0));
        }
        return 0;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean isDownloadOver() {
        // Both counts must be non-zero, so a zero-size file never counts as over; more bytes than
        // fileSize still counts.
        return (getFileSize() != 0 && getDownloadSize() != 0
                && getFileSize() <= getDownloadSize());
    }

}
