/*
 * Do-nothing base for xUtils download callbacks. Every method is empty, so a subclass overrides
 * only the events it needs. userTag keeps whatever object the caller passed in, for those
 * overrides to read.
 */
package com.galsarix.xutils;

import org.xutils.common.Callback;

/**
 * 文件下载回调，userTag 由调用方带入，子类按需覆盖
 */
public class XUtils3DownloadCallBack<T> implements Callback.ProgressCallback<T> {

    protected Object userTag;

    public XUtils3DownloadCallBack(Object userTag) {
        this.userTag = userTag;
    }

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
    }
}
