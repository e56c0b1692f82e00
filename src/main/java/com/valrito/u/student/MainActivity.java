/*
 * Cordova host activity that prepares xUtils and then loads the start page. It also offers a
 * static helper that posts one online-time span. The helper builds the query from the section's
 * uid and tenant id plus start and stop. Its callback either writes a PlaySectionModel under
 * UPLOAD_ONLINE_TIME or deletes that file, and the file is named from uid and start.
 */
package com.valrito.u.student;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.galsarix.play.Utils;
import com.galsarix.play.model.PlaySectionModel;
import com.galsarix.xutils.HttpXUtils3Manager;
import com.galsarix.xutils.XUtils3Callback;

import org.apache.cordova.CordovaActivity;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The Cordova main screen: it loads the page, which calls the native plugins.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils must be ready before any plugin or screen makes a request.
        x.Ext.init(getApplication());
        // launchUrl is filled in by CordovaActivity.onCreate from the app configuration, so
        // loading must come after the super call.
        loadUrl(launchUrl);
    }

    /**
     * 上传一段在线时长（start、stop 为 ms）。flag 0：新记录，失败时保存到 UPLOAD_ONLINE_TIME 等下次启动重传；
     * flag 1：重传保存的记录，成功后删除它的文件
     */
    public static void uploadOnlineTime(Context context, PlaySectionModel section, final long start, final long stop, final int flag) {
        final String uid = section.getUid();
        final String tenantId = section.getTenantId();
        // The same name is used for saving and for deleting, so a retry made with the original uid
        // and start finds its file. For example, uid "42" with start 1000 gives "42_1000".
        final String fileName = uid + "_" + start;
        RequestParams params = new RequestParams(Constants.ONLINE_TIME_URL);
        params.addQueryStringParameter("userId", uid);
        params.addQueryStringParameter("tenant_id", tenantId);
        params.addQueryStringParameter("start_time", start);
        params.addQueryStringParameter("stop_time", stop);
        HttpXUtils3Manager.postHttpRequest(context, params, new XUtils3Callback() {
            @Override
            public void onSuccess(String result) {
                Log.e("OnlineTime", "uploaded " + fileName);
                // A first upload (flag 0) that succeeds has no file on disk, so nothing is
                // deleted.
                if (flag == 1) {
                    Utils.deleteObject(fileName, Constants.UPLOAD_ONLINE_TIME);
                }
            }

            @Override
            public void onError(Throwable ex, String message) {
                Log.e("OnlineTime", "upload failed " + fileName + ": " + message);
                // A failed retry (flag 1) leaves its file in place for the next attempt. Flag
                // values other than 0 and 1 neither save nor delete.
                if (flag == 0) {
                    PlaySectionModel record = new PlaySectionModel();
                    record.setUid(uid);
                    record.setTenantId(tenantId);
                    record.setOnlineStartTime(start);
                    record.setOnlineStopTime(stop);
                    Utils.saveObject(fileName, record, Constants.UPLOAD_ONLINE_TIME);
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
