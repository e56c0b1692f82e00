/*
 * Sends GET, POST and DELETE requests through xUtils3 and adapts its string callback to the app's
 * XUtils3Callback, turning each error into a single message; downloads hand the caller's callback
 * to xUtils directly. All requests are asynchronous.
 */
package com.galsarix.xutils;

import android.content.Context;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * xUtils3 网络请求封装，x.Ext.init 由 MainActivity 完成
 */
public class HttpXUtils3Manager {

    public static void getHttpRequest(Context context, RequestParams params, XUtils3Callback callback) {
        x.http().get(params, new StringCallback(callback));
    }

    public static void postHttpRequest(Context context, RequestParams params, XUtils3Callback callback) {
        x.http().post(params, new StringCallback(callback));
    }

    public static void deleteHttpRequest(Context context, RequestParams params, XUtils3Callback callback) {
        x.http().request(HttpMethod.DELETE, params, new StringCallback(callback));
    }

    /**
     * 下载文件到 savePath，不自动重命名
     */
    public static void downLoadFile(String url, String savePath, XUtils3DownloadCallBack<File> callBack) {
        // The caller's callback goes to xUtils unwrapped, so it receives every xUtils callback
        // method directly.
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(savePath);
        params.setAutoRename(false);
        x.http().get(params, callBack);
    }

    private static class StringCallback implements Callback.CommonCallback<String> {

        private final XUtils3Callback callback;

        StringCallback(XUtils3Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(String result) {
            callback.onSuccess(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // For HTTP status errors the message is the server's response text; for other failures
            // it is the exception message, which may be null.
            String message = ex instanceof HttpException ? ((HttpException) ex).getResult() : ex.getMessage();
            callback.onError(ex, message);
        }

        /**
         * Cancellation is not passed on to XUtils3Callback.
         */
        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
            // xUtils calls this after success or error, so XUtils3Callback.onFinished is the place
            // for cleanup.
            callback.onFinished();
        }
    }
}
