/*
 * Carries the figures of one slow-loading log entry taken during video playback: buffering and
 * playing totals, where and for how long a slow load happened, plus a state, code rate,
 * browser-close flag, video URL and slow-down type. It implements Serializable, so a filled
 * instance can be passed as a whole through Java serialization; every field is a String, int or
 * long, so all of them go along with it.
 */
package com.galsarix.play.model;

import java.io.Serializable;

/**
 * 播放视频中的慢加载日志
 */
public class OperationStateLogModel implements Serializable {

	private String state;
	
	/**
	 * The four totals below are longs whose unit is set by the caller; the setters store any
	 * value, including negatives, without checking the totals against each other.
	 */
	private long ch;//总共的缓冲时间
	
	private long mh;//记录放慢速度后总共的缓冲时间
	
	private long ct;//记录总的播放时间
	
	private long ph;//总的真实播放的时间(累计不重复的记录）
	
	/**
	 * These two fields describe a single slow-load event, and each setter overwrites the stored
	 * value rather than adding to it, so a later event replaces an earlier one.
	 */
	private long slow_load_position;//发生慢加载的起始播放位
	
	private long slow_load_duration;//发生慢加载的播放时长
	
	private String code_rate;
	
	/**
	 * code_rate, is_close_browser and slow_down_type keep their defaults (null, 0, 0) until their
	 * setters run.
	 */
	private int is_close_browser;
	
	private String video_url;

	private int slow_down_type;
	
	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public long getCh() {
		return ch;
	}

	public void setCh(long ch) {
		this.ch = ch;
	}

	public long getMh() {
		return mh;
	}

	public void setMh(long mh) {
		this.mh = mh;
	}

	public long getCt() {
		return ct;
	}

	public void setCt(long ct) {
		this.ct = ct;
	}

	public long getPh() {
		return ph;
	}

	public void setPh(long ph) {
		this.ph = ph;
	}

	public long getSlow_load_position() {
		return slow_load_position;
	}

	public void setSlow_load_position(long slow_load_position) {
		this.slow_load_position = slow_load_position;
	}

	public long getSlow_load_duration() {
		return slow_load_duration;
	}

	public void setSlow_load_duration(long slow_load_duration) {
		this.slow_load_duration = slow_load_duration;
	}

	public String getCode_rate() {
		return code_rate;
	}

	public void setCode_rate(String code_rate)
	{
		this.code_rate = code_rate;
	}

	public int getIs_close_browser() {
		return is_close_browser;
	}

	public void setIs_close_browser(int is_close_browser)
	{
		this.is_close_browser = is_close_browser;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public int getSlow_down_type() 
	{
		return slow_down_type;
	}

	public void setSlow_down_type(int slow_down_type)
	{
		this.slow_down_type = slow_down_type;
	}
}
