/*
 * Middle level of the chapter tree: a titled section holding its VideoModel list, which stays null
 * until set.
 */
package com.galsarix.play.model;

import java.util.List;

/**
 * 章节树的第二级：小节及其视频列表
 */
public class SectionModel {

	private String title;

	private String itemId;

	private List<VideoModel> videolist;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public List<VideoModel> getVideolist() {
		return videolist;
	}

	public void setVideolist(List<VideoModel> videolist) {
		this.videolist = videolist;
	}
}
