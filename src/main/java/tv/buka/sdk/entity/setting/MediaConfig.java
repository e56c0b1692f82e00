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
	
	public boolean check() {
		return width > 0 && height > 0 && maxFramerate > 0 && audioCodecType != null && videoCodecType != null
				&& minBitrate <= startBitrate && startBitrate <= maxBitrate
				&& minBitrate <= targetBitrate && targetBitrate <= maxBitrate;
	}
	
	public int getWidth() {
		return width;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public int getStartBitrate() {
		return startBitrate;
	}
	
	public void setStartBitrate(int startBitrate) {
		this.startBitrate = startBitrate;
	}
	
	public int getMaxBitrate() {
		return maxBitrate;
	}
	
	public void setMaxBitrate(int maxBitrate) {
		this.maxBitrate = maxBitrate;
	}
	
	public int getMinBitrate() {
		return minBitrate;
	}
	
	public void setMinBitrate(int minBitrate) {
		this.minBitrate = minBitrate;
	}
	
	public int getTargetBitrate() {
		return targetBitrate;
	}
	
	public void setTargetBitrate(int targetBitrate) {
		this.targetBitrate = targetBitrate;
	}
	
	public int getMaxFramerate() {
		return maxFramerate;
	}
	
	public void setMaxFramerate(int maxFramerate) {
		this.maxFramerate = maxFramerate;
	}
	
	public AudioCodecType getAudioCodecType() {
		return audioCodecType;
	}
	
	public void setAudioCodecType(AudioCodecType audioCodecType) {
		this.audioCodecType = audioCodecType;
	}
	
	public VideoCodecType getVideoCodecType() {
		return videoCodecType;
	}
	
	public void setVideoCodecType(VideoCodecType videoCodecType) {
		this.videoCodecType = videoCodecType;
	}
	
}
