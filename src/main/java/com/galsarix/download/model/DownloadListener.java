/*
 * Callbacks a DownloadTask calls before, during and at the end of one node's download.
 */
package com.galsarix.download.model;

public interface DownloadListener {
    void preDownload(DownloadCourseNode node);

    void updateProcess(DownloadCourseNode node);

    void finishDownload(DownloadCourseNode node);

    void errorDownload(DownloadCourseNode node, String msg);
}
