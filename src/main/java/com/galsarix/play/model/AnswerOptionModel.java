/*
 * One answer option of a quiz question, Serializable so it can travel inside a QuestionModel; its
 * two flags are independent, so an option can be correct yet not picked.
 */
package com.galsarix.play.model;

import java.io.Serializable;

/**
 * 题目的一个选项
 */
public class AnswerOptionModel implements Serializable {

	private String answerId;

	private String questionId;

	/**
	 * 选项内容（可含HTML）
	 */
	private String answerText;

	/**
	 * 是否为正确选项
	 */
	private boolean correct;

	/**
	 * 用户是否选择了该选项
	 */
	private boolean userAswer;

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getAnswerText() {
		return answerText;
	}

	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}

	public boolean getCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}

	/**
	 * Whether the user picked this option, unlike QuestionModel's getUserAnswer, which is the
	 * result for the whole question.
	 */
	public boolean getUserAswer() {
		return userAswer;
	}

	public void setUserAswer(boolean userAswer) {
		this.userAswer = userAswer;
	}
}
