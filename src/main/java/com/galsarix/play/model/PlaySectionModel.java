/*
 * Carries one playable section from the web layer to the player, and also serves as the on-disk
 * record that Utils serializes for retrying uploads. Playback-log files use the ids, token and
 * stateLog, while learn-time files use the ids plus learnStartTime and learnStopTime. Because the
 * class is Serializable, every field type must be serializable too, or saveObject's write fails
 * and is only logged. No serialVersionUID is declared, so the default one follows the class's
 * fields; after a field change, files saved earlier no longer deserialize and getObject returns
 * null for them.
 */
package com.galsarix.play.model;

import java.io.Serializable;
import java.util.List;

/**
 * 播放的一节：由 MPlayPlugin 填写后交给播放页，也用于保存未上传的日志和在线时长
 */
public class PlaySectionModel implements Serializable {

	/**
	 * 课程id
	 */
	private String classId;

	/**
	 * 章节id
	 */
	private String chapterId;

	/**
	 * 学校id
	 */
	private String schoolId;

	/**
	 * 机构id
	 */
	private String tenantId;

	/**
	 * access_token
	 */
	private String token;

	/**
	 * 章节树 JSON 或本地文件路径
	 */
	private String data;

	/**
	 * 播放类型 0 课程 / 1 本地 / 其他 直接播放
	 */
	private String type;

	/**
	 * 标题
	 */
	private String title;

	/**
	 * 用户id
	 */
	private String uid;

	/**
	 * 学习状态 0/1/2
	 */
	private String learnStatus;

	/**
	 * 播放地址
	 */
	private String mediaUrl;

	/**
	 * 字幕地址
	 */
	private String videoSrt;

	/**
	 * 视频id
	 */
	private String videoId;

	/**
	 * 视频封面
	 */
	private String videoCover;

	/**
	 * 1 本地/已下载，0 在线
	 */
	private int openVideoTag;

	/**
	 * 播放进度
	 */
	private MCTime progress;

	/**
	 * 最大观看进度
	 */
	private MCTime maxViewTime;

	/**
	 * 播放日志
	 */
	private List<OperationStateLogModel> stateLog;

	/**
	 * 学习开始时间 ms
	 */
	private long learnStartTime;

	/**
	 * 学习结束时间 ms
	 */
	private long learnStopTime;

	/**
	 * 在线开始时间 ms
	 */
	private long onlineStartTime;

	/**
	 * 在线结束时间 ms
	 */
	private long onlineStopTime;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	/**
	 * Used both in the upload URL path and, with learnStartTime, in the retry file name, so a null
	 * id becomes "null" in both.
	 */
	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	/**
	 * Sent as the access_token query parameter; a saved record keeps the token copied when it was
	 * saved, and retries reuse that token.
	 */
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Sent as the userId query parameter on both kinds of upload.
	 */
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLearnStatus() {
		return learnStatus;
	}

	public void setLearnStatus(String learnStatus) {
		this.learnStatus = learnStatus;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getVideoSrt() {
		return videoSrt;
	}

	public void setVideoSrt(String videoSrt) {
		this.videoSrt = videoSrt;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public void setVideoCover(String videoCover) {
		this.videoCover = videoCover;
	}

	public int getOpenVideoTag() {
		return openVideoTag;
	}

	public void setOpenVideoTag(int openVideoTag) {
		this.openVideoTag = openVideoTag;
	}

	/**
	 * An object field, so it is null until set; MCTime holds whole seconds.
	 */
	public MCTime getProgress() {
		return progress;
	}

	public void setProgress(MCTime progress) {
		this.progress = progress;
	}

	public MCTime getMaxViewTime() {
		return maxViewTime;
	}

	public void setMaxViewTime(MCTime maxViewTime) {
		this.maxViewTime = maxViewTime;
	}

	/**
	 * Sent as the JSON body of the playback-log upload, serialized with Gson.
	 */
	public List<OperationStateLogModel> getStateLog() {
		return stateLog;
	}

	public void setStateLog(List<OperationStateLogModel> stateLog) {
		this.stateLog = stateLog;
	}

	/**
	 * Zero, the default, means learning has not started; uploadLearnTime skips any start at or
	 * below 0.
	 */
	public long getLearnStartTime() {
		return learnStartTime;
	}

	public void setLearnStartTime(long learnStartTime) {
		this.learnStartTime = learnStartTime;
	}

	public long getLearnStopTime() {
		return learnStopTime;
	}

	public void setLearnStopTime(long learnStopTime) {
		this.learnStopTime = learnStopTime;
	}

	public long getOnlineStartTime() {
		return onlineStartTime;
	}

	public void setOnlineStartTime(long onlineStartTime) {
		this.onlineStartTime = onlineStartTime;
	}

	public long getOnlineStopTime() {
		return onlineStopTime;
	}

	public void setOnlineStopTime(long onlineStopTime) {
		this.onlineStopTime = onlineStopTime;
	}
}
