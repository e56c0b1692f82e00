/*
 * An immutable description of a published stream. User holds the publisher's fields, and the
 * constructor fixes the two ids, the picture size, the bitrate and frame-rate limits, the two
 * codec codes, the content and media types, an ip and a timestamp. The constructor checks none of
 * these values and has no setters.
 */
package tv.buka.sdk.entity;

/**
 * 一个用户发布的音视频流
 */
public class Stream extends User {
	
	private long aid, vid;
	/**
	 * These size, bitrate and frame-rate fields share their names with MediaConfig's.
	 * MediaConfig.check keeps start and target between min and max before publishing, but nothing
	 * here checks the values of a received stream.
	 */
	private int width, height, startBitrate, maxBitrate, minBitrate, targetBitrate, maxFramerate, audioCodecCode, videoCodecCode, contentType, videoType;
	private String ip;
	private long timestamp;
	
	public Stream(String sdk, int version_code, String device, String os, String sessionId, String userId, String loginId, int role, String userNickname,
			long aid, long vid, int width, int height, int startBitrate, int maxBitrate, int minBitrate, int targetBitrate, int maxFramerate,
			int audioCodecCode, int videoCodecCode, int contentType, int videoType, String ip, long timestamp) {
		super(sdk, version_code, device, os, sessionId, userId, loginId, role, userNickname);
		this.aid = aid;
		this.vid = vid;
		this.width = width;
		this.height = height;
		this.startBitrate = startBitrate;
		this.maxBitrate = maxBitrate;
		this.minBitrate = minBitrate;
		this.targetBitrate = targetBitrate;
		this.maxFramerate = maxFramerate;
		this.audioCodecCode = audioCodecCode;
		this.videoCodecCode = videoCodecCode;
		this.contentType = contentType;
		this.videoType = videoType;
		this.ip = ip;
		this.timestamp = timestamp;
	}
	
	public long getAid() {
		return aid;
	}
	
	public long getVid() {
		return vid;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getStartBitrate() {
		return startBitrate;
	}
	
	public int getMaxBitrate() {
		return maxBitrate;
	}
	
	public int getMinBitrate() {
		return minBitrate;
	}
	
	public int getTargetBitrate() {
		return targetBitrate;
	}
	
	public int getMaxFramerate() {
		return maxFramerate;
	}
	
	public int getAudioCodecCode() {
		return audioCodecCode;
	}
	
	public int getVideoCodecCode() {
		return videoCodecCode;
	}
	
	/* 3 为主讲(老师)的流 */
	public int getContentType() {
		return contentType;
	}
	
	/* 1 音频, 2 视频, 3 音视频 */
	public int getVideoType() {
		return videoType;
	}
	
	public String getIp() {
		return ip;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
}
