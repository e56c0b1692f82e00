/*
 * A serializable holder for one reply's text, kept as an element of CommentModel's reply list.
 */
package com.galsarix.article;

import java.io.Serializable;

/**
 * 评论的回复
 */
public class ReplyModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 回复内容
     */
    private String replyContent;

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }
}
