/*
 * Groups the questions that pop up at one playback second; unlike QuestionModel it is not
 * Serializable, so writing it with Utils.saveObject would fail and only be logged.
 */
package com.galsarix.play.model;

import java.util.List;

/**
 * 同一时间点弹出的一组题目
 */
public class ExaminationModel {

	/**
	 * 弹出时间点（秒）
	 */
	private int examinationTime;

	private List<QuestionModel> questions;

	public int getExaminationTime() {
		return examinationTime;
	}

	public void setExaminationTime(int examinationTime) {
		this.examinationTime = examinationTime;
	}

	public List<QuestionModel> getQuestions() {
		return questions;
	}

	public void setQuestions(List<QuestionModel> questions) {
		this.questions = questions;
	}
}
