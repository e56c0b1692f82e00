/*
 * Cordova plugin that, on the "browser" action, opens BrowserActivity with the first argument as
 * its "url" extra. The activity is started for result through the stored plugin instance with
 * request code 1. Any other action is passed to the base CordovaPlugin.
 */
package com.galsarix.browser;

import android.content.Context;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MBrowserPlugin extends CordovaPlugin {

	private MBrowserPlugin instance;

	public Context mContext;
	private String type = "";
    public MBrowserPlugin(){
		instance = this;
	}
	@Override
	protected  void pluginInitialize() {
		super.pluginInitialize();
		// An application context is kept, which is why the launch intent needs
		// FLAG_ACTIVITY_NEW_TASK.
		mContext = cordova.getActivity().getApplicationContext();
	}
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (action.equals("browser")) {
			// Once a URL containing "type=programming" is seen, type keeps that value for later
			// calls because nothing resets it.
			if (args.getString(0).contains("type=programming")){
				type = "programming";
			}
			Intent ie =  new Intent(mContext, BrowserActivity.class);
			ie.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ie.putExtra("url", args.getString(0));
			cordova.startActivityForResult(instance, ie, 1);
			return true;
		}

		return super.execute(action, args, callbackContext);
	}

}
