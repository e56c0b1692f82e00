/*
 * Plain mutable holder for one recording's parameters; every field starts null, and nothing here
 * checks that from is one of the known sources.
 */
package com.galsarix.record;

/**
 * 一次录音的参数：话题、令牌、来源（discuss / bigbang）和 lid
 */
public class RecordModel {
	private String topicId;
	private String token;
	private String from;// 来源，bigbang 存到 sound 目录
	private String lid;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}
}
