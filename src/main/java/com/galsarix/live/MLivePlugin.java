/*
 * Cordova bridge that turns a "live" call from the web side into a LiveModel and opens
 * LiveActivity with it; any other action goes to CordovaPlugin's default handling, which returns
 * false for actions it does not know.
 */
package com.galsarix.live;

import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进入直播间：live [{roomId, loginId, userName, token, role, teacherName, introduce}]
 */
public class MLivePlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.e("LiveLog", "live:" + args);
        if (action.equals("live")) {
            // Every key is read with getString or getInt, so a missing key throws JSONException
            // out of execute before any activity starts; getInt also accepts a numeric string such
            // as "2".
            JSONObject json = args.getJSONObject(0);
            LiveModel liveModel = new LiveModel();
            liveModel.setRoomId(json.getString("roomId"));
            liveModel.setLoginId(json.getString("loginId"));
            liveModel.setUserName(json.getString("userName"));
            liveModel.setToken(json.getString("token"));
            liveModel.setRole(json.getInt("role"));
            liveModel.setTeacherName(json.getString("teacherName"));
            liveModel.setIntroduce(json.getString("introduce"));
            Intent intent = new Intent(cordova.getActivity(), LiveActivity.class);
            intent.putExtra("live", liveModel);
            cordova.getActivity().startActivity(intent);
            // Success is reported as soon as the activity is launched, not when the room is
            // joined.
            callbackContext.success();
            return true;
        }
        return super.execute(action, args, callbackContext);
    }
}
