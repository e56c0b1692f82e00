/*
 * Built only through timeWithSeconds; milliseconds multiplies by 1000L in long arithmetic, so 90
 * gives 90000 and large second counts cannot overflow int.
 */
package com.galsarix.play.model;

import java.io.Serializable;

/**
 * 播放时间点，以秒保存
 */
public class MCTime implements Serializable {

	private int seconds;

	public static MCTime timeWithSeconds(int seconds) {
		MCTime time = new MCTime();
		time.seconds = seconds;
		return time;
	}

	public int seconds() {
		return seconds;
	}

	public long milliseconds() {
		return seconds * 1000L;
	}
}
