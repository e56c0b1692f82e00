/*
 * Parses the user-count push on top of BaseBlock. A missing or non-integer num_user prints the
 * error and leaves the count at 0.
 */
package tv.buka.sdk.entity.block;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线人数推送: {num_user}
 */
public class NumBlock extends BaseBlock {
	
	private final String KEY_NUM_USER = "num_user";
	private int mNumUser;
	
	public NumBlock(String json) {
		super(json);
		try {
			mNumUser = new JSONObject(json).getInt(KEY_NUM_USER);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int getNumUser() {
		return mNumUser;
	}
	
}
