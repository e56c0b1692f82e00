/*
 * One quiz question tied to a video second, with its options and its graded result; it is
 * Serializable, and its options list holds Serializable AnswerOptionModel items.
 */
package com.galsarix.play.model;

import java.io.Serializable;
import java.util.List;

/**
 * 视频中的一道题
 */
public class QuestionModel implements Serializable {

	private String questionId;

	/**
	 * multiple_answers 多选 / multiple_choice 单选 / true_false 判断
	 */
	private String questionType;

	private String name;

	private String questionName;

	/**
	 * 答案解析
	 */
	private String comment;

	/**
	 * 弹出题目的视频时间点（秒）
	 */
	private int videoTimeNode;

	/**
	 * Each option carries its own correct and picked flags; the question's overall result is kept
	 * in userAnswer, not computed here from the options.
	 */
	private List<AnswerOptionModel> options;

	/**
	 * 判分结果：是否答对
	 */
	private boolean userAnswer;

	/**
	 * 正确答案的选项号，如 "AC"
	 */
	private String rightAnswer;

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getQuestionType() {
		return questionType;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQuestionName() {
		return questionName;
	}

	public void setQuestionName(String questionName) {
		this.questionName = questionName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Whole seconds, the same unit as ExaminationModel's examinationTime.
	 */
	public int getVideoTimeNode() {
		return videoTimeNode;
	}

	public void setVideoTimeNode(int videoTimeNode) {
		this.videoTimeNode = videoTimeNode;
	}

	public List<AnswerOptionModel> getOptions() {
		return options;
	}

	public void setOptions(List<AnswerOptionModel> options) {
		this.options = options;
	}

	public boolean getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(boolean userAnswer) {
		this.userAnswer = userAnswer;
	}

	public String getRightAnswer() {
		return rightAnswer;
	}

	public void setRightAnswer(String rightAnswer) {
		this.rightAnswer = rightAnswer;
	}
}
