/*
 * A video download node that overrides the parent node's pre-delete and after-success hooks,
 * adding no file work of its own in either.
 */
package com.galsarix.download.model;

import android.content.Context;

public class DownloadVideoNode extends DownloadCourseNode {
    public DownloadVideoNode(Context mContext) {
        super(mContext);
    }

    @Override
    protected void preDeleteFileFromLocal(String parentFold, String saveFilePath) {
    }

    @Override
    protected void afterDownloadSuccess(String parentFolder, String saveFilePath) {
        if (isDownloadOver()) {

        }
    }
}
