/*
 * Leaf of the chapter tree: one video with its title, ids, progress values and learn status.
 */
package com.galsarix.play.model;

/**
 * 章节树的第三级：一个视频
 */
public class VideoModel {

	/**
	 * 学习状态，toString 为接口中的 "0" / "1" / "2"
	 */
	public enum VideoPlayStatus {
		/**
		 * toString returns the code, so string concatenation and String.valueOf give "0", "1" or
		 * "2", while name() still gives the constant name such as VIEDO_UNPLAY.
		 */
		VIEDO_UNPLAY("0"), VIEDO_PLAYING("1"), VIEDO_PLAYED("2");

		private final String code;

		VideoPlayStatus(String code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return code;
		}
	}

	private String title;

	private String chapterId;

	private String contentId;

	private String contentType;

	/**
	 * Stored as the enum, not the raw code, so a status string from the API must be mapped to a
	 * constant before setLearnStatus.
	 */
	private VideoPlayStatus learnStatus;

	private long process;

	private long processEnd;

	private long processStart;

	private String state;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public VideoPlayStatus getLearnStatus() {
		return learnStatus;
	}

	public void setLearnStatus(VideoPlayStatus learnStatus) {
		this.learnStatus = learnStatus;
	}

	public void setProcess(long process) {
		this.process = process;
	}

	public void setProcessEnd(long processEnd) {
		this.processEnd = processEnd;
	}

	public void setProcessStart(long processStart) {
		this.processStart = processStart;
	}

	public void setState(String state) {
		this.state = state;
	}
}
