/*
 * Carries one comment both ways: the list screen fills and reads it, and posting sends every field
 * through Gson, so field names double as request keys and renaming one changes the body. Replies
 * hang off it as a nested list of ReplyModel that Gson writes along with the comment.
 */
package com.galsarix.article;

import java.io.Serializable;
import java.util.List;

/**
 * 文章评论；发布评论时整个对象经 Gson 转为请求体
 */
public class CommentModel implements Serializable {
    /**
     * Same fixed version as the other article beans; changing it breaks reading copies serialized
     * earlier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 评论ID
     */
    private String commentId;

    /**
     * 文章ID
     */
    private String articleId;

    /**
     * 评论用户ID（数字）
     */
    private String userId;

    /**
     * 昵称
     */
    private String name;

    /**
     * 头像地址
     */
    private String headImageUrl;

    /**
     * 是否匿名，0 否 1 是
     */
    private int anonymity;

    /**
     * 评论内容
     */
    private String content;

    /**
     * 当前用户是否已点赞，0 否 1 是
     */
    private int isPraise;

    /**
     * 点赞数
     */
    private int praiseNum;

    /**
     * 顶评位置，0 为普通评论
     */
    private int position;

    /**
     * 评论时间（毫秒）
     */
    private long time;

    /**
     * 回复列表
     */
    private List<ReplyModel> replyModelList;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The id is kept as a String even though it holds a number, so comparisons must use equals
     * rather than ==.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public int getAnonymity() {
        return anonymity;
    }

    /**
     * Takes 0 or 1 as an int, so Gson writes a JSON number rather than true or false.
     */
    public void setAnonymity(int anonymity) {
        this.anonymity = anonymity;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<ReplyModel> getReplyModelList() {
        return replyModelList;
    }

    /**
     * Stored by reference; when the comment is posted, a null list is left out of the body under
     * Gson's default settings, while an empty list goes out as [].
     */
    public void setReplyModelList(List<ReplyModel> replyModelList) {
        this.replyModelList = replyModelList;
    }
}
