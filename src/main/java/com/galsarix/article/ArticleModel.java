/*
 * Holds one article for display as a serializable bean whose setters are filled from parsed
 * responses and whose getters feed the screen, with no logic beyond storing values. Article fields
 * and the comment page fields are set from two different responses, so one instance can carry
 * values applied at different times, and curPage and totalPage stay 0 until the comment list is
 * applied.
 */
package com.galsarix.article;

import java.io.Serializable;
import java.util.List;

/**
 * 文章详情，由文章接口的 data 解析而来；分页信息来自评论列表接口
 */
public class ArticleModel implements Serializable {
    /**
     * Fixed at 1 so instances written by Java serialization still read back after compatible field
     * changes; changing it makes older serialized copies fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 文章ID
     */
    private String articleId;

    /**
     * 标题
     */
    private String title;

    /**
     * 摘要
     */
    private String desc;

    /**
     * 作者
     */
    private String author;

    /**
     * 发布时间（毫秒）
     */
    private long createdAt;

    /**
     * 正文（HTML）
     */
    private String content;

    /**
     * 封面图片路径
     */
    private String cover;

    /**
     * 作者用户ID
     */
    private String userId;

    /**
     * 点赞数
     */
    private int voteCount;

    /**
     * 当前用户是否已点赞，0 否 1 是
     */
    private int hasVote;

    /**
     * 评论当前页
     */
    private int curPage;

    /**
     * 评论总页数
     */
    private int totalPage;

    /**
     * 评论列表
     */
    private List<CommentModel> commentList;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * A long because millisecond times such as 1,700,000,000,000 exceed the int limit of
     * 2,147,483,647.
     */
    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    /**
     * Returns the 0 or 1 flag as an int, not a boolean, so callers compare against 1.
     */
    public int getHasVote() {
        return hasVote;
    }

    public void setHasVote(int hasVote) {
        this.hasVote = hasVote;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    /**
     * The list is stored as given, not copied, so later changes to it show through; for the whole
     * model to serialize, the list object itself must be serializable as well as each
     * CommentModel.
     */
    public void setCommentList(List<CommentModel> commentList) {
        this.commentList = commentList;
    }
}
