/*
 * Bridges JavaScript calls from a Cordova web view to the native video player. execute accepts
 * "play", whose arguments are ten positional strings, and "playWeClass", whose first argument is a
 * JSON object. play turns either one into a PlaySectionModel, which is passed to
 * VideoPlayActivity, started for a result. When that activity returns, onActivityResult tells the
 * page to refresh through window.changeStatus(), and also through window.changeOfflineStatus()
 * when a download preference equals "downloadChapter". pluginInitialize uploads pending video logs
 * and offline learning time, and the time field is shared by both actions to suppress rapid
 * repeats.
 */
package com.galsarix.play;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galsarix.play.model.PlaySectionModel;
import com.galsarix.xutils.HttpXUtils3Manager;
import com.galsarix.xutils.XUtils3Callback;

import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MPlayPlugin extends CordovaPlugin {

    private Context context;
    private CallbackContext mCallbackContext;
    /**
     * Millisecond timestamp of the last accepted launch; 0 means none yet.
     */
    private long time = 0;
    /**
     * Points at this plugin; onActivityResult reaches the web view through it.
     */
    public MPlayPlugin instance = this;

    public MPlayPlugin() {
        Log.e("PlayerInit", instance + "");
    }

    /**
     * Called after plugin construction and fields have been initialized.
     *
     * @param cordova
     * @param webView
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // xUtils is initialized with the application so that the request in commitWPlayState can
        // run later.
        x.Ext.init(cordova.getActivity().getApplication());//初始化XUtils

    }

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        // The activity is kept as context here; play later replaces it with the application
        // context, which onActivityResult then uses.
        context = cordova.getActivity();
        Log.e("PlayerLog", "播放器初始化上传log");
        Utils.noCommitVideoLog(context, 0);
        Utils.uploadOfflineLearnTime(context);
    }

    /**
     * Executes the request.
     * <p>
     * This method is called from the WebView thread. To do a non-trivial amount of work, use:
     * cordova.getThreadPool().execute(runnable);
     * <p>
     * To run on the UI thread, use:
     * cordova.getActivity().runOnUiThread(runnable);
     *
     * @param action          The action to execute.
     * @param args            The exec() arguments, wrapped with some Cordova utilities.
     * @param callbackContext The callback context used when calling back into JavaScript.
     * @return Whether the action was valid.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.e("PlayerLog", "play:" + args);
        // "play" and "playWeClass" share one timestamp, so either is ignored within 500 ms of the
        // last accepted call of either kind.
        if (action.equals("play") && (time == 0 || new Date().getTime() - time > 500)) {
            mCallbackContext = callbackContext;
            PluginResult dataResult = new PluginResult(PluginResult.Status.OK, "js call init ok");
            // Keeping the callback lets the same JavaScript callback receive further results
            // instead of being released after this one.
            dataResult.setKeepCallback(true);
            mCallbackContext.sendPluginResult(dataResult);//回调JS，以保持HOOK住

            time = new Date().getTime();
            play(args, 1);//播放学分宝
            return true;
        } else if (action.equals("playWeClass")) {//播放WPlay
            Log.e("PlayerLog", "weclass:" + args);
            if (time == 0 || new Date().getTime() - time > 500) {
                play(args, 2);
                time = new Date().getTime();
            }
        }
        // Both action names return true even when the 500 ms check skipped the call; a skipped
        // "play" sends no result to its callback.
        return action.equals("play") || action.equals("playWeClass");
    }

    private void play(JSONArray json, int type) {
        context = cordova.getActivity().getApplicationContext();
        PlaySectionModel sectionModel = new PlaySectionModel();

        if (type == 1) {//学分宝
            try {
                // The fields follow a fixed positional order; a missing index throws
                // JSONException, which leaves the later fields unset while the player is still
                // launched.
                sectionModel.setClassId(json.get(0).toString());//课程设置id
                sectionModel.setChapterId(json.get(1).toString());//章节id
                sectionModel.setSchoolId(json.get(2).toString());//租户school id
                sectionModel.setTenantId(json.get(3).toString());//租户tenant id
                sectionModel.setToken(json.get(4).toString());//token
                sectionModel.setData(json.get(5).toString());//课程类型
                sectionModel.setType(json.get(6).toString());//是否公开
                sectionModel.setTitle(json.get(7).toString());//章节名
                sectionModel.setUid(json.get(8).toString());//用户id
                sectionModel.setLearnStatus(json.get(9).toString());//是否有学习权限
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (type == 2) {//WPlay（weClass）
            try {
                // uid, token and media URL default to the empty string when absent, so getToken()
                // below is non-null; classId, title and subtitles stay unset if missing.
                JSONObject jsonObject = json.getJSONObject(0);
                if (jsonObject.has("uid")) {
                    sectionModel.setUid(jsonObject.getString("uid"));//设置uid
                } else {
                    sectionModel.setUid("");//设置uid
                }
                if (jsonObject.has("access_token")) {
                    sectionModel.setToken(jsonObject.getString("access_token"));//设置token
                } else {
                    sectionModel.setToken("");//设置token
                }

                if (jsonObject.has("classId")) {
                    sectionModel.setClassId(jsonObject.getString("classId"));//设置classId
                }

                if (jsonObject.has("className")) {
                    sectionModel.setTitle(jsonObject.getString("className"));//设置className
                }

                if (jsonObject.has("promotionalVideo")) {
                    sectionModel.setMediaUrl(jsonObject.getString("promotionalVideo"));//设置视频path
                } else {
                    sectionModel.setMediaUrl("");//设置视频path
                }

                if (jsonObject.has("promotionalVideoSrt")) {
                    sectionModel.setVideoSrt(jsonObject.getString("promotionalVideoSrt"));//设置视频字幕
                }

                sectionModel.setType("3");//写死视频type

                if (!sectionModel.getToken().equals("")) {//若token为空，不走WPlay播放记录接口
                    commitWPlayState(sectionModel);//WPlay播放上传
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The model is sent as the "section" extra, the same key ExaminationResultActivity reads.
        Intent intent = new Intent(context, VideoPlayActivity.class);
        if (null != sectionModel) {
            intent.putExtra("section", sectionModel); //put数据
        }
        // Request code 1; the result comes back to this plugin's onActivityResult.
        cordova.startActivityForResult(this, intent, 1); //跳转
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("PlayerLog", "resultCode:" + resultCode);
        Log.e("PlayerLog", "onActivityResult");
        // Runs for every request and result code, so the page refreshes whether playback ended
        // normally or was cancelled.
        instance.webView.sendJavascript("window.changeStatus()");
        if (com.galsarix.download.SPUtils.getRefreshDownloadBypage(context).equals("downloadChapter")) {
            instance.webView.sendJavascript("window.changeOfflineStatus()");
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 进入播放器后WPlay接口上传
     */
    private void commitWPlayState(final PlaySectionModel section) {
        // The token and class id go as query parameters of the POST; success and failure are only
        // logged, and there is no retry.
        final String url = "https://app.example/hxk-app/discovery/playVideo/api";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("access_token", section.getToken());
        params.addQueryStringParameter("class_id", section.getClassId());
        HttpXUtils3Manager.postHttpRequest(context, params, new XUtils3Callback() {
            @Override
            public void onSuccess(String result) {
                Log.i("PlayerLog", "上传wplay记录成功");
            }

            @Override
            public void onError(Throwable ex, String message) {
                Log.i("PlayerLog", "上传wplay记录失败");
            }

            @Override
            public void onFinished() {
            }
        });
    }

}
