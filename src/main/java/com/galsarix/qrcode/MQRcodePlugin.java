/*
 * Starts a QR scan screen for the page and hands the decoded result back by calling window.scan in
 * the web view, not through the Cordova callback. The "scan" action launches MipcaActivityCapture
 * for a result. onActivityResult parses the returned JSON and passes it on, or passes an empty
 * object on failure. Any other action goes to the base class.
 */
package com.galsarix.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class MQRcodePlugin extends CordovaPlugin {

	private Context context;
	/**
	 * Set in initialize and used in onActivityResult to reach the web view.
	 */
	public MQRcodePlugin instance;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		instance = this;
		// Used both to build the scan intent and to show the error toast.
		this.context = cordova.getActivity().getApplicationContext();
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		Log.e("devlog", "result.args:" + args.toString());

		if (action.equals("scan")) {
			Intent intent = new Intent(context, MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Passing this makes Cordova route the result to this plugin's onActivityResult;
			// request code 1 is not checked there.
			this.cordova.startActivityForResult(this, intent, 1);
			return true;
		}

		return super.execute(action, args, callbackContext);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled scan is only logged and never calls window.scan.
		if (resultCode == Activity.RESULT_OK) {
			try {
				Bundle result = intent.getExtras();
				// Parsing and then re-serializing means only a string Gson can read as a map
				// reaches the page. Null extras or unreadable JSON throw into the catch below.
				HashMap mHashMap = new Gson().fromJson(
						result.getString("result"), HashMap.class);
				instance.webView.sendJavascript("window.scan("
						+ new Gson().toJson(mHashMap).toString() + ")");

			} catch (Exception e) {
				Toast.makeText(context, "识别二维码错误", Toast.LENGTH_SHORT).show();
				// After any failure the page still receives window.scan({}), unlike a cancel,
				// which sends nothing.
				instance.webView.sendJavascript("window.scan("
						+ new Gson().toJson(new HashMap()).toString() + ")");
			}
		} else {
			Log.e("devlog", "resultCode=" + resultCode);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

}
