/*
 * Cordova plugin that, for any action and any arguments, opens a fixed chat URI through an
 * ACTION_VIEW intent started from the application context.
 */
package com.galsarix.comment;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MCommentPlugin extends CordovaPlugin {
    private String token = "" ;
    private String name="";
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Uri uri = Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin="+"1234567890");

        Intent it = new Intent(Intent.ACTION_VIEW,uri);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //从 Application Context 启动需要新任务
        cordova.getActivity().getApplicationContext().startActivity(it);

        // Always returns true without calling callbackContext, so the JavaScript side receives no
        // result.
        return true;
    }
}
