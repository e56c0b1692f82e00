/*
 * Holds one user's identity fields (session, user and login ids, role, nickname) and moves them
 * between a JSON string, a User bean and a TLV-encoded byte packet. The JSON constructor reads
 * whatever user keys are present on top of the base fields handled by BaseBlock. json() merges
 * these fields back into baseJson(), and tlv() hands that text to PackageManager under a type the
 * caller chooses.
 */
package tv.buka.sdk.entity.block;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.entity.User;
import tv.buka.sdk.manager.PackageManager;

public class UserBlock extends BaseBlock {
	
	private final String KEY_USER_ID = "user_id";
	private final String KEY_LOGIN_ID = "login_id";
	private final String KEY_ROLE = "role";
	private final String KEY_USER_NICKNAME = "user_nickname";
	private final String KEY_SESSION_ID = "session_id";
	
	private String mUserId;
	private String mLoginId;
	private int mRole;
	private String mUserNickname;
	private String mSessionId;
	
	/**
	 * Each key is read only if it is present, so absent keys leave fields at null or 0. A
	 * JSONException from bad text or a wrong value type stops parsing at that key, and values read
	 * before it are kept.
	 */
	public UserBlock(String json) {
		super(json);
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.has(KEY_ROLE)) {
				setRole(obj.getInt(KEY_ROLE));
			}
			if (obj.has(KEY_USER_ID)) {
				setUserId(obj.getString(KEY_USER_ID));
			}
			if (obj.has(KEY_LOGIN_ID)) {
				setLoginId(obj.getString(KEY_LOGIN_ID));
			}
			if (obj.has(KEY_USER_NICKNAME)) {
				setUserNickname(obj.getString(KEY_USER_NICKNAME));
			}
			if (obj.has(KEY_SESSION_ID)) {
				setSessionId(obj.getString(KEY_SESSION_ID));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (getSessionId() == null) {
			Log.e("sdkdev", "session_id is null :::" + json);
		}
	}
	
	/**
	 * Builds a block from values already in hand without parsing, so base fields are left to
	 * whatever BaseBlock's no-argument constructor sets.
	 */
	public UserBlock(String sessionId, String userId, String loginId, int role, String userNickname) {
		setSessionId(sessionId);
		setUserId(userId);
		setRole(role);
		setLoginId(loginId);
		setUserNickname(userNickname);
	}
	
	/**
	 * Copies the base device fields and this block's user fields into a new User, in the order the
	 * User constructor takes them.
	 */
	public User bean() {
		return new User(getSdk(), getVersion_code(), getDevice(), getOs(), getSessionId(), getUserId(), getLoginId(), getRole(), getUserNickname());
	}
	
	public byte[] tlv(char type) {
		return PackageManager.getInstance().writeTlv(type, json().toString());
	}
	
	/**
	 * Starts from the base JSON so base and user fields share one object. The session id is
	 * written through getSessionId(), so an unset id goes out as an empty string.
	 */
	protected JSONObject json() {
		JSONObject json = super.baseJson();
		try {
			json.put(KEY_USER_ID, getUserId());
			json.put(KEY_ROLE, getRole());
			json.put(KEY_USER_NICKNAME, getUserNickname());
			json.put(KEY_LOGIN_ID, getLoginId());
			json.put(KEY_SESSION_ID, getSessionId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		this.mUserId = userId;
	}

	public String getLoginId() {
		return mLoginId;
	}

	public void setLoginId(String loginId) {
		this.mLoginId = loginId;
	}

	public int getRole() {
		return mRole;
	}

	public void setRole(int role) {
		this.mRole = role;
	}

	public String getUserNickname() {
		return mUserNickname;
	}

	public void setUserNickname(String userNickname) {
		this.mUserNickname = userNickname;
	}

	/**
	 * Lazily replaces a null id with an empty string, so callers and json() always get a non-null
	 * value from here.
	 */
	public String getSessionId() {
		if (mSessionId == null) {
			mSessionId = "";
		}
		return mSessionId;
	}

	public void setSessionId(String sessionId) {
		this.mSessionId = sessionId;
	}
	
}
