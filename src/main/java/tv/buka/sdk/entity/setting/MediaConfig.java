/*
 * Publishing parameters with built-in defaults. There are no setters, so each instance carries
 * exactly the values below.
 */
package tv.buka.sdk.entity.setting;

import tv.buka.sdk.options.AudioCodecType;
import tv.buka.sdk.options.VideoCodecType;

/**
 * 发布流的媒体参数, 默认 848x480
 */
public class MediaConfig {
	
	private int width = 848;
	private int height = 480;
	private int startBitrate = 500;
	private int maxBitrate = 800;
	private int minBitrate = 100;
	private int targetBitrate = 500;
	private int maxFramerate = 15;
	private AudioCodecType audioCodecType = AudioCodecType.OPUS;
	private VideoCodecType videoCodecType = VideoCodecType.VP8;
	
	/**
	 * Rejects a non-positive size or frame rate, a null codec, or a start or target bitrate
	 * outside min..max. With the defaults, min 100 is at most 500 for both start and target, and
	 * 500 is at most max 800, so check returns true.
	 */
	public boolean check() {
		return width > 0 && height > 0 && maxFramerate > 0 && audioCodecType != null && videoCodecType != null
				&& minBitrate <= startBitrate && startBitrate <= maxBitrate
				&& minBitrate <= targetBitrate && targetBitrate <= maxBitrate;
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
	
	public AudioCodecType getAudioCodecType() {
		return audioCodecType;
	}
	
	public VideoCodecType getVideoCodecType() {
		return videoCodecType;
	}
	
}
