/*
 * Holds one chapter's data: an id, a title, an unlock time kept as a plain string, a flag for
 * whether it can be entered, an int switch status and the list of SectionModel entries it
 * contains, all read and written through plain getters and setters with no checks.
 */
package com.galsarix.play.model;

import java.util.List;

public class ChapterModel {

	/**
	 * 章节id
	 */
	private String unitId;

	/**
	 * 章节标题
	 */
	private String title;


	/**
	 * 章节解锁时间
	 */
	private String unlockedTime;


	/**
	 * 是否可以点击进入
	 */
	private boolean canOpen;

	/**
	 * 是否开关打开
 	 */
	private int openStatus;

	/**
	 * 课程列表对象
	 */
	private List<SectionModel> itemList;


	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUnlockedTime() {
		return unlockedTime;
	}

	public void setUnlockedTime(String unlockedTime) {
		this.unlockedTime = unlockedTime;
	}

	public boolean isCanOpen() {
		return canOpen;
	}

	public void setCanOpen(boolean canOpen) {
		this.canOpen = canOpen;
	}


	public List<SectionModel> getItemList() {
		return itemList;
	}

	/**
	 * Stores the caller's list reference as given, so later changes made to that list are seen
	 * through getItemList, and a null list stays null.
	 */
	public void setItemList(List<SectionModel> itemList) {
		this.itemList = itemList;
	}

	/**
	 * openStatus is an int kept apart from the boolean canOpen, and no setter here derives one
	 * from the other.
	 */
	public int getOpenStatus() {
		return openStatus;
	}

	public void setOpenStatus(int openStatus) {
		this.openStatus = openStatus;
	}
}
