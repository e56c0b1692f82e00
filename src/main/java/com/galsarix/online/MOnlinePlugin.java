/*
 * Tracks how long a user stays online and reports it, as a Cordova plugin driven by JavaScript
 * actions. On initialization it first uploads any online-time records saved on disk under
 * Constants.UPLOAD_ONLINE_TIME. Each execute call copies uid and tid from the JSON in the first
 * argument into the shared static Constants and fills the section model from them. "onlineStart"
 * stamps a start time, and "onlineStop" stamps a stop time, uploads the interval through
 * MainActivity and clears the ids.
 */
package com.galsarix.online;

import android.content.Context;
import android.util.Log;

import com.galsarix.play.Utils;
import com.galsarix.play.model.PlaySectionModel;
import com.valrito.u.student.Constants;
import com.valrito.u.student.MainActivity;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MOnlinePlugin extends CordovaPlugin{

    private Context context;
    private PlaySectionModel sectionModel;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // The activity is kept as the context for every later upload call.
        context = cordova.getActivity();
        sectionModel = new PlaySectionModel();
        // Saved records are sent at plugin setup, before any JavaScript action reaches execute.
        uploadNonNetOnlineTime(context);
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // If the first argument is missing, is not valid JSON, or lacks a key, the exception is
        // swallowed and Constants keeps its earlier ids; when uid parses but tid is missing, only
        // uid changes.
        try {
            JSONObject jsonObj = new JSONObject(args.getString(0));
            Constants.uid=jsonObj.getString("uid");
            Constants.tid=jsonObj.getString("tid");
        }catch (Exception e){
        }
        // The model receives the times held before this call's action runs, so on "onlineStop" its
        // stop time is the previous one; the upload below is given the start time and the fresh
        // stop time explicitly.
        sectionModel.setUid(Constants.uid);
        sectionModel.setTenantId(Constants.tid);
        sectionModel.setOnlineStartTime(Constants.onlineStartTime);
        sectionModel.setOnlineStopTime(Constants.onlineStopTime);

        Log.e("OnlineTime", "args.json:" + args.toString());
        if (action.equals("onlineStart")) {
                Constants.onlineStartTime = System.currentTimeMillis();
                Log.e("OnlineTime", "onlineStart");
                return true;
        }
        if (action.equals("onlineStop")) {
                Constants.onlineStopTime = System.currentTimeMillis();
                MainActivity.uploadOnlineTime(context, sectionModel, Constants.onlineStartTime,Constants.onlineStopTime,0);
                // After a stop, a later call whose arguments fail to parse sends empty ids.
                Constants.uid="";
                Constants.tid="";
                Log.e("OnlineTime", "onlineStop");
                return true;
        }
        return super.execute(action, args, callbackContext);
    }

    /**
     * 上传本地保存的在线时间
     */
    public static void uploadNonNetOnlineTime(Context context){
        File file = new File(Constants.UPLOAD_ONLINE_TIME);
        if(file.exists()){
            // Each file in the directory is read back by name through Utils.getObject; a null
            // result is skipped and the rest are still uploaded.
            if(file != null && file.listFiles().length>0){
                for (int i =0;i < file.listFiles().length;i++){
                    String filename = file.listFiles()[i].getName();
                    PlaySectionModel p =
                            (PlaySectionModel) Utils.getObject(context,filename,Constants.UPLOAD_ONLINE_TIME);
                    if(p != null){
                        MainActivity.uploadOnlineTime(context,p,p.getOnlineStartTime(),p.getOnlineStopTime(),1);
                    }
                }
            }
        }
    }
}
