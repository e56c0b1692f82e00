/*
 * Parses a block whose one extra field is session_id. When the key is missing, getString throws,
 * the error is printed, and getSessionId returns null.
 */
package tv.buka.sdk.entity.block;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信令服务的session应答和用户下线推送: {session_id}
 */
public class SessionBlock extends BaseBlock {
	
	private final String KEY_SESSION_ID = "session_id";
	private String mSessionId;
	
	public SessionBlock(String json) {
		super(json);
		try {
			mSessionId = new JSONObject(json).getString(KEY_SESSION_ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getSessionId() {
		return mSessionId;
	}
	
}
