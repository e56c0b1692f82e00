/*
 * Holds the four fields each signalling block carries. The no-argument constructor fills them for
 * sending from Config and the device build. The string constructor reads them from received JSON.
 * Subclasses start their own output from baseJson.
 */
package tv.buka.sdk.entity.block;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.config.Config;

/**
 * 每个block都带的基础字段: sdk, version_code, device, os
 */
public class BaseBlock {
	
	private final String KEY_SDK = "sdk", KEY_VERSION_CODE = "version_code", KEY_DEVICE = "device", KEY_OS = "os";
	
	private String mSdk;
	private int mVersion_code;
	private String mDevice;
	private String mOs;
	
	/**
	 * 本机要发出的block
	 */
	public BaseBlock() {
		mSdk = Config.getInstance().getSdk();
		mVersion_code = Config.getInstance().getVersionCode();
		mDevice = Build.MODEL;
		// For example, release "9" gives the os string "android 9".
		mOs = "android " + Build.VERSION.RELEASE;
	}
	
	/**
	 * 收到的block, 字段都可缺
	 */
	public BaseBlock(String json) {
		try {
			// If json is not a valid object, control jumps to the catch and all four fields keep
			// their defaults, null and 0.
			JSONObject obj = new JSONObject(json);
			// Missing keys don't throw: optString with a null fallback gives null, and optInt
			// gives 0.
			mSdk = obj.optString(KEY_SDK, null);
			mVersion_code = obj.optInt(KEY_VERSION_CODE);
			mDevice = obj.optString(KEY_DEVICE, null);
			mOs = obj.optString(KEY_OS, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * org.json's put with a null value removes the key, so a field that was missing on input is
	 * also left out here.
	 */
	protected JSONObject baseJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_SDK, mSdk);
			json.put(KEY_VERSION_CODE, mVersion_code);
			json.put(KEY_DEVICE, mDevice);
			json.put(KEY_OS, mOs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public String getSdk() {
		return mSdk;
	}
	
	public int getVersion_code() {
		return mVersion_code;
	}
	
	public String getDevice() {
		return mDevice;
	}
	
	public String getOs() {
		return mOs;
	}
	
}
