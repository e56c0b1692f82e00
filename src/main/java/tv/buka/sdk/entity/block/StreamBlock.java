/*
 * Carries the description of one media stream (ids, frame size, bitrate limits, frame rate, codec
 * and content codes, address and time) between received JSON, a Stream entity and an outgoing
 * binary frame. The parsing constructor reads all fifteen keys as required. The field constructor
 * copies its arguments, including a timestamp supplied by the caller. json() adds the fifteen keys
 * to the superclass JSON, tlv() frames that text under a type the caller chooses, and bean()
 * copies everything into a Stream.
 */
package tv.buka.sdk.entity.block;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.manager.PackageManager;

public class StreamBlock extends UserBlock {
    
    private long mAid, mVid;
    /**
     * Every int field defaults to 0, which is also what it holds after a parse that stopped early,
     * so 0 cannot tell an absent value from a real one.
     */
    private int mWidth, mHeight, mStartBitrate, mMaxBitrate, mMinBitrate, mTargetBitrate, mMaxFramerate, mAudioCodecCode,
            mVideoCodecCode, mContentType, mVideoType;
    private long mTimestamp;
    private String mIp;
    
    private final String KEY_AID = "aid", KEY_VID = "vid", KEY_WIDTH = "width", KEY_HEIGHT = "height", KEY_START_BITRATE = "start_bitrate", 
            KEY_MAX_BITRATE = "max_bitrate", KEY_MIN_BITRATE = "min_bitrate", KEY_TARGET_BITRATE = "target_bitrate", KEY_MAX_FRAMERATE = "max_framerate", 
            KEY_AUDIO_CODEC_CODE = "audio_codec_code", KEY_VIDEO_CODEC_CODE = "video_codec_code", KEY_CONTENT_TYPE = "content_type", 
            KEY_VIDEO_TYPE = "video_type", KEY_IP = "ip", KEY_TIMESTAMP = "timestamp";
    
    public StreamBlock(String message) {
    	super(message);
    	try {
    		// Every key is required and read in order. The first missing or ill-typed key stops
    		// parsing: a message lacking ip, for example, keeps ip null and timestamp 0 even if
    		// timestamp is present. The exception is only printed, leaving a partly filled block.
    		JSONObject json = new JSONObject(message);
			setAid(json.getLong(KEY_AID));
			setVid(json.getLong(KEY_VID));
			setWidth(json.getInt(KEY_WIDTH));
			setHeight(json.getInt(KEY_HEIGHT));
			setStartBitrate(json.getInt(KEY_START_BITRATE));
			setMaxBitrate(json.getInt(KEY_MAX_BITRATE));
			setMinBitrate(json.getInt(KEY_MIN_BITRATE));
			setTargetBitrate(json.getInt(KEY_TARGET_BITRATE));
			setMaxFramerate(json.getInt(KEY_MAX_FRAMERATE));
			setAudioCodecCode(json.getInt(KEY_AUDIO_CODEC_CODE));
			setVideoCodecCode(json.getInt(KEY_VIDEO_CODEC_CODE));
			setContentType(json.getInt(KEY_CONTENT_TYPE));
			setVideoType(json.getInt(KEY_VIDEO_TYPE));
			// ip is the only string field; Android's getString also accepts a non-string value
			// here by converting it to text.
			setIp(json.getString(KEY_IP));
			setTimestamp(json.getLong(KEY_TIMESTAMP));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	public StreamBlock(String sessionId, String userId, String loginId, int role, String userNickname, long aid,
			long vid, int width, int height, int startBitrate, int maxBitrate, int minBitrate, int targetBitrate,
			int maxFramerate, int audioCodecCode, int videoCodecCode, int contentType, int videoType, String ip,
			long timestamp) {
		super(sessionId, userId, loginId, role, userNickname);
		this.setAid(aid);
		this.setVid(vid);
		this.setWidth(width);
		this.setHeight(height);
		this.setStartBitrate(startBitrate);
		this.setMaxBitrate(maxBitrate);
		this.setMinBitrate(minBitrate);
		this.setTargetBitrate(targetBitrate);
		this.setMaxFramerate(maxFramerate);
		this.setAudioCodecCode(audioCodecCode);
		this.setVideoCodecCode(videoCodecCode);
		this.setContentType(contentType);
		this.setVideoType(videoType);
		this.setIp(ip);
		// Unlike the chat and rpc blocks, the time is not taken from the clock here, so its unit
		// is whatever the caller passes.
		this.setTimestamp(timestamp);
	}

	@Override
	public Stream bean() {
		// After the five user fields, the arguments follow the constructor's stream field order.
		// The sdk, version, device and os getters are inherited from the superclass.
		return new Stream(getSdk(), getVersion_code(), getDevice(), getOs(), getSessionId(), getUserId(), 
				getLoginId(), getRole(), getUserNickname(), getAid(), getVid(), getWidth(), getHeight(), getStartBitrate(), getMaxBitrate(), 
				getMinBitrate(), getTargetBitrate(), getMaxFramerate(), getAudioCodecCode(), getVideoCodecCode(), 
				getContentType(), getVideoType(), getIp(), getTimestamp());
	}
    
	@Override
	public byte[] tlv(char type) {
        // The caller supplies the frame type, so one stream block can be sent under different TLV
        // types; the content is the json() text.
        return PackageManager.getInstance().writeTlv(type, this.json().toString());
    }
	
	@Override
	protected JSONObject json() {
		// Writes the same fifteen keys the parsing constructor reads, so when ip is set, json()
		// output fed back into StreamBlock(String) restores these fields. A null ip is dropped by
		// org.json.
		JSONObject json = super.json();
		try {
			json.put(KEY_AID, getAid());
			json.put(KEY_VID, getVid());
			json.put(KEY_WIDTH, getWidth());
			json.put(KEY_HEIGHT, getHeight());
			json.put(KEY_START_BITRATE, getStartBitrate());
			json.put(KEY_MAX_BITRATE, getMaxBitrate());
			json.put(KEY_MIN_BITRATE, getMinBitrate());
			json.put(KEY_TARGET_BITRATE, getTargetBitrate());
			json.put(KEY_MAX_FRAMERATE, getMaxFramerate());
			json.put(KEY_AUDIO_CODEC_CODE, getAudioCodecCode());
			json.put(KEY_VIDEO_CODEC_CODE, getVideoCodecCode());
			json.put(KEY_CONTENT_TYPE, getContentType());
			json.put(KEY_VIDEO_TYPE, getVideoType());
			json.put(KEY_IP, getIp());
			json.put(KEY_TIMESTAMP, getTimestamp());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public long getAid() {
		return mAid;
	}

	public void setAid(long aid) {
		this.mAid = aid;
	}

	public long getVid() {
		return mVid;
	}

	public void setVid(long vid) {
		this.mVid = vid;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		this.mWidth = width;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		this.mHeight = height;
	}

	public int getStartBitrate() {
		return mStartBitrate;
	}

	public void setStartBitrate(int startBitrate) {
		this.mStartBitrate = startBitrate;
	}

	public int getMaxBitrate() {
		return mMaxBitrate;
	}

	public void setMaxBitrate(int maxBitrate) {
		this.mMaxBitrate = maxBitrate;
	}

	public int getMinBitrate() {
		return mMinBitrate;
	}

	public void setMinBitrate(int minBitrate) {
		this.mMinBitrate = minBitrate;
	}

	public int getTargetBitrate() {
		return mTargetBitrate;
	}

	public void setTargetBitrate(int targetBitrate) {
		this.mTargetBitrate = targetBitrate;
	}

	public int getMaxFramerate() {
		return mMaxFramerate;
	}

	public void setMaxFramerate(int maxFramerate) {
		this.mMaxFramerate = maxFramerate;
	}

	public int getContentType() {
		return mContentType;
	}

	public void setContentType(int contentType) {
		this.mContentType = contentType;
	}

	public int getVideoType() {
		return mVideoType;
	}

	public void setVideoType(int videoType) {
		this.mVideoType = videoType;
	}

	public String getIp() {
		return mIp;
	}

	public void setIp(String ip) {
		this.mIp = ip;
	}

	public int getVideoCodecCode() {
		return mVideoCodecCode;
	}

	public void setVideoCodecCode(int videoCodecCode) {
		this.mVideoCodecCode = videoCodecCode;
	}

	public int getAudioCodecCode() {
		return mAudioCodecCode;
	}

	public void setAudioCodecCode(int audioCodecCode) {
		this.mAudioCodecCode = audioCodecCode;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(long timestamp) {
		this.mTimestamp = timestamp;
	}

};
