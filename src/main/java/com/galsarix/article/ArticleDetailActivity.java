/*
 * Shows one article passed in through the Intent, with its HTML body in a WebView, a vote button,
 * a share button and a paged comment list, and lets a signed-in user vote on the article or on
 * single comments and post a comment. Comments come from the server a page at a time: the first
 * call fills the list and builds the adapter, each pull-up call appends the next page, and curPage
 * is shared by these calls and advanced after every parsed response. The access token read from
 * the Intent gates voting and posting; when it is null or empty those actions show a toast and
 * send nothing. Keyboard visibility is inferred from size changes of the root layout, which swap
 * the comment bar for the input bar and reset the anonymous-name choice. Votes change the screen
 * first and then send POST to add or DELETE to remove.
 */
package com.galsarix.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galsarix.Utils.TimeUtils;
import com.galsarix.share.share.ShareActivity;
import com.galsarix.xutils.HttpXUtils3Manager;
import com.galsarix.xutils.XUtils3Callback;
import com.google.gson.Gson;
import com.gxb.huixiaoke.R;
import com.valrito.u.student.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 文章详情页
 */

public class ArticleDetailActivity extends Activity implements View.OnClickListener,View.OnLayoutChangeListener {
    /**
     * Read from the "article" extra in onCreate; every header view and request URL reads from it,
     * so without that extra onCreate fails at the first getTitle call.
     */
    private ArticleModel articleModel;
    private ImageView back, iv_share,iv_praise,iv_checkname;
    private TextView tv_comment_cancel, tv_comment_release,tv_article_title,
            tv_comment_null_tip,tv_article_praise_num,tv_loadmore,tv_article_author,tv_article_time,tv_nickname;
    private LinearLayout ll_nickname_check;
    private RelativeLayout rl_comment_layout, rl_comment_input_layout,rootView,comment_loadmore_layout;
    private PullRefreshView scroll_layout;
    private EditText comment_input_edit;
    private RecyclerView comment_list;
    private WebView tv_article_content;
    private View shade_view;
    private ProgressBar pb_loadmore;

    private CommentRecyclerAdapter recyclerAdapter;

    Context mContext;

    // 选中之后随机名字
    private String nameStr [] = {"李白","诸葛亮","小乔","周瑜","貂蝉","吕小布","亚瑟","娜可露露","狄仁杰","李莫愁","李元芳","花木兰","妲己",
            "孙悟空","雅典娜","牛魔王","红孩儿","毛利小五郎","安妮","思聪王","薛之谦","佟湘玉","郭德纲","岳云鹏",
            "张绍刚","撒贝宁","费玉清","吴亦凡","陈冠希","金箍棒","iPhone 8","汪峰","江直树","香菜","香蕉皮","皮皮虾","唐·尼古拉斯·赵四","闰土的猹","范·迪塞尔","约翰·列侬"};

    /**
     * accessToken comes from the "token" extra and may be null, which is why every check tests
     * both null and empty. articleTimeStr is overwritten by every getCreateTime call, including
     * the calls made while binding comment rows.
     */
    private String accessToken = "" ,articleTimeStr = "";
    /**
     * curPage is the next page to request, starting at 1, and numPage is sent as pageSize.
     * articlePraiseNum and articleIsPraise hold the article's vote state on screen and are toggled
     * locally on each tap.
     */
    private int articlePraiseNum = 0,articleIsPraise = 0,screenHeight = 0,keyHeight = 0,
            curPage = 1,numPage = 10;
    /**
     * True while an anonymous name is chosen; commentRelease turns it into anonymity 1 or 0, and
     * onLayoutChange resets it to false each time the keyboard opens.
     */
    private boolean isCheckName = false;

    /**
     * Handed to the adapter by reference, so both load paths change this list in place rather than
     * replacing it.
     */
    private List<CommentModel> comments = new ArrayList<>();     // 当前评论列表

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.articledetail_layout);
        mContext = this;

        // Kept in a field because onResume registers the layout listener on it, which needs this
        // lookup done first.
        rootView = (RelativeLayout) findViewById(R.id.root_layout);
        // 软键盘弹出判定高度
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        // Example: a 1920-pixel display gives keyHeight 640, so the root must shrink or grow by
        // more than 640 pixels between two layouts to count as the keyboard opening or closing.
        keyHeight = screenHeight / 3;
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // 获取传递过来的articleModel
        articleModel = (ArticleModel) getIntent().getSerializableExtra("article");
        accessToken = getIntent().getStringExtra("token");

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        tv_article_title = (TextView) findViewById(R.id.tv_article_title);
        tv_article_title.setText(articleModel.getTitle());

        tv_article_author = (TextView) findViewById(R.id.article_author);
        // The author name is formatted into the article_author string template.
        tv_article_author.setText(getResources().getString(R.string.article_author,articleModel.getAuthor()));

        tv_article_time = (TextView) findViewById(R.id.article_publish_time);
        long articleTime = articleModel.getCreatedAt();
        // Converted to relative text by getCreateTime, which also stores the result in
        // articleTimeStr.
        tv_article_time.setText(getCreateTime(articleTime));

        tv_article_content = (WebView) findViewById(R.id.article_content);
        // The body is HTML text loaded straight into the WebView as UTF-8, with no base URL and no
        // history URL.
        tv_article_content.loadDataWithBaseURL(null, articleModel.getContent(), "text/html", "utf-8", null);

        rl_comment_layout = (RelativeLayout) findViewById(R.id.comment_layout);
        iv_praise = (ImageView) findViewById(R.id.iv_praise);
        // hasVote 0 means not voted; any other value shows the voted icon.
        articleIsPraise = articleModel.getHasVote();
        if (articleIsPraise == 0){
            iv_praise.setImageResource(R.drawable.article_unpraise_icon);
        } else{
            iv_praise.setImageResource(R.drawable.article_praise_icon);
        }
        tv_article_praise_num = (TextView) findViewById(R.id.tv_article_praise_num);
        articlePraiseNum = articleModel.getVoteCount();
        // A count of zero or below shows empty text instead of "0"; the click handler applies the
        // same rule after each toggle.
        if (articlePraiseNum <= 0){
            tv_article_praise_num.setText("");
        } else {
            tv_article_praise_num.setText(articlePraiseNum + "");
        }
        iv_praise.setOnClickListener(this);

        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);

        rl_comment_input_layout = (RelativeLayout) findViewById(R.id.comment_input_layout);
        tv_comment_cancel = (TextView) findViewById(R.id.comment_cancel);
        tv_comment_cancel.setOnClickListener(this);
        tv_comment_release = (TextView) findViewById(R.id.comment_release);
        tv_comment_release.setOnClickListener(this);
        ll_nickname_check = (LinearLayout) findViewById(R.id.nickname_check_layout);
        ll_nickname_check.setOnClickListener(this);
        iv_checkname = (ImageView) findViewById(R.id.iv_checkname);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        comment_input_edit = (EditText) findViewById(R.id.comment_input_edit);
        comment_input_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {// 编辑框内容发生变化，改发布评论的可点击状态及文字颜色
                // The text is trimmed first, so input of only spaces keeps the release button
                // disabled and grey.
                if (comment_input_edit.getText().toString().trim().length() > 0){
                    tv_comment_release.setEnabled(true);
                    tv_comment_release.setTextColor(getResources().getColor(R.color.color_1fb4ff));
                } else {
                    tv_comment_release.setEnabled(false);
                    tv_comment_release.setTextColor(getResources().getColor(R.color.color_8d8d8d));
                }
            }
        });

        scroll_layout = (PullRefreshView) findViewById(R.id.scroll_layout);

        shade_view = findViewById(R.id.shade_view);

        tv_comment_null_tip = (TextView) findViewById(R.id.tv_comment_null_tip);
        comment_list = (RecyclerView) findViewById(R.id.comment_list);

        comment_loadmore_layout = (RelativeLayout) findViewById(R.id.comment_loadmore_layout);
        tv_loadmore = (TextView) findViewById(R.id.tv_loadmore);
        pb_loadmore = (ProgressBar) findViewById(R.id.pb_loading);

        // The load-more row starts hidden.
        comment_loadmore_layout.setVisibility(View.GONE);

        // Tag 0 loads the first page and creates recyclerAdapter; it has to come before any
        // pull-up, since the tag 1 path calls notifyDataSetChanged on that adapter.
        getCommentList(0);

        PullRefreshUtil.setRefresh(scroll_layout, false, true);

        // 上拉加载
        scroll_layout.setOnPullUpRefreshListener(new PullRefreshView.OnPullUpRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull-up requests the page held in curPage and appends it to the shown list.
                getCommentList(1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume so keyboard-driven size changes of the root reach onLayoutChange.
        rootView.addOnLayoutChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back: // 退出文章详情页
                finish();
                break;
            case R.id.iv_share: // 分享
                Intent intent = new Intent(ArticleDetailActivity.this, ShareActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Title, cover image URL, description, article link and the type "article" go into
                // one JSON object, passed to ShareActivity as a string in the "sharecontent"
                // extra.
                JSONObject sharejson = null;
                try {
                    sharejson = new JSONObject();
                    sharejson.put("title",articleModel.getTitle());
                    sharejson.put("url","https://files.example" + articleModel.getCover());
                    sharejson.put("text",articleModel.getDesc());
                    sharejson.put("linkUrl",Constants.ARTICLE_URL + articleModel.getArticleId());
                    sharejson.put("type","article");
                } catch (Exception e){
                    e.printStackTrace();
                }
                intent.putExtra("sharecontent", sharejson.toString());
                startActivity(intent);
                break;
            case R.id.iv_praise: // 点赞
                // Voting needs a token; without one only a toast shows and the count stays as it
                // is.
                if (accessToken == null || accessToken.equals("")){
                    Toast.makeText(this,getString(R.string.nologin_praise_tip),Toast.LENGTH_SHORT).show();
                } else {
                    // Example: count 5 and not voted becomes 6 and voted; a second tap brings it
                    // back to 5 and not voted.
                    if (articleIsPraise == 0){
                        articlePraiseNum ++;
                        iv_praise.setImageResource(R.drawable.article_praise_icon);
                        articleIsPraise = 1;
                    } else {
                        articlePraiseNum --;
                        iv_praise.setImageResource(R.drawable.article_unpraise_icon);
                        articleIsPraise = 0;
                    }
                    if (articlePraiseNum <= 0){
                        tv_article_praise_num.setText("");
                    } else {
                        tv_article_praise_num.setText(articlePraiseNum + "");
                    }
                    // Sent after the screen changes, with the new state: 1 leads to a POST, 0 to a
                    // DELETE.
                    articlePraise(articleIsPraise, articleModel.getArticleId());
                }
                break;
            case R.id.comment_cancel:   // 隐藏输入框
                hideInputFromWindow(comment_input_edit);
                break;
            case R.id.comment_release:  // 发布评论
                if (accessToken == null || accessToken.equals("")){
                    Toast.makeText(this,getString(R.string.nologin_comment_release_tip),Toast.LENGTH_SHORT).show();
                } else {
                    // commentRelease reads the current input text and the nickname label at this
                    // moment.
                    commentRelease();
                }
                break;
            case R.id.nickname_check_layout:    // 选中匿名评论
                // Turning it off restores the default label; turning it on picks an index from 0
                // to nameStr.length − 1, so the name can differ each time it is switched on.
                if (isCheckName){
                    iv_checkname.setImageResource(R.drawable.comment_uncheckname);
                    tv_nickname.setText(getString(R.string.comment_checkname_default));
                    isCheckName = false;
                } else {
                    iv_checkname.setImageResource(R.drawable.comment_checkname);
                    tv_nickname.setText(nameStr[(int)(Math.random() * nameStr.length)]);
                    isCheckName = true;
                }
                break;
        }
    }

    /**
     * view 布局改变事件
     * @param view
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @param oldLeft
     * @param oldTop
     * @param oldRight
     * @param oldBottom
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Both bottoms must be nonzero so a first layout pass, where the old size is still 0, is
        // not taken for a keyboard. Example with keyHeight 640: bottom going from 1920 to 1100 is
        // a drop of 820, which counts as the keyboard opening.
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyHeight){// 如果输入框出现，则隐藏评论布局，显示输入框布局，同时调整看评论列表显示最小高度，以使输入框可以显示到可视区域内
            shade_view.setVisibility(View.VISIBLE);
            rl_comment_layout.setVisibility(View.GONE);
            rl_comment_input_layout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // The bottom margin equals the height of the bar now shown, so the scroll area ends
            // above it; the same top margin is used in both branches.
            layoutParams.setMargins(0,132,0,rl_comment_input_layout.getHeight());
            scroll_layout.setLayoutParams(layoutParams);
            // The anonymous choice is cleared each time the keyboard opens, so every new comment
            // starts with the default name.
            isCheckName = false;
            iv_checkname.setImageResource(R.drawable.comment_uncheckname);
            tv_nickname.setText(getString(R.string.comment_checkname_default));
            comment_input_edit.setFocusable(true);
            comment_input_edit.setFocusableInTouchMode(true);
            comment_input_edit.requestFocus();
        } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyHeight){
            shade_view.setVisibility(View.GONE);
            rl_comment_layout.setVisibility(View.VISIBLE);
            rl_comment_input_layout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0,132,0,rl_comment_layout.getHeight());
            scroll_layout.setLayoutParams(layoutParams);
            comment_input_edit.clearFocus();
        }
    }

    // 评论列表
    private List<CommentModel> getCommentList(final int tag){
        // Collects the comments parsed from this one response; onSuccess fills it on the callback.
        List<CommentModel> commentModels = new ArrayList<>();
        String url;
        // Without a token the query leaves out access_token; both forms ask for page curPage of
        // size numPage, so curPage 2 gives curPage=2&pageSize=10.
        if (accessToken == null || accessToken.equals("")){
            url = "https://api.example/app/charging/comment/article/"+articleModel.getArticleId() + "/api?curPage=" + curPage + "&pageSize=" + numPage;
        } else {
            url = "https://api.example/app/charging/comment/article/"+articleModel.getArticleId() + "/api?curPage=" + curPage + "&pageSize=" + numPage + "&access_token=" +accessToken;
        }
        RequestParams params = new RequestParams(url);
        HttpXUtils3Manager.getHttpRequest(this, params, new XUtils3Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // This local ArticleModel hides the field; it carries only this response's
                    // paging and comments, and the article shown on screen is not touched.
                    ArticleModel articleModel = new ArticleModel();
                    Log.e("ArticleDetail", "commentResult:" + result);
                    JSONObject dataJson = new JSONObject(result);
                    JSONObject commentListJson = new JSONObject(dataJson.get("data").toString());
                    // In org.json, JSONObject.NULL equals null, so a JSON null for paging is
                    // skipped; an absent key throws JSONException instead, which ends in
                    // refreshFinish below.
                    if (!commentListJson.get("paging").equals(null)){
                        JSONObject pageJSONObject = new JSONObject(commentListJson.get("paging").toString());
                        articleModel.setCurPage(pageJSONObject.getInt("curPage"));
                        articleModel.setTotalPage(pageJSONObject.getInt("totalPage"));
                    }
                    if (!commentListJson.get("dataList").equals(null)) {
                        JSONArray commentList = new JSONArray(commentListJson.getString("dataList"));
                        for (int i = 0;i<commentList.length();i++){
                            CommentModel commentModel = new CommentModel();
                            JSONObject commentJson = commentList.getJSONObject(i);
                            // avatarUrl and postList are optional; every other key is read
                            // directly, so a missing one or a non-numeric count aborts the whole
                            // page through the catch blocks.
                            if (commentJson.has("avatarUrl"))
                                commentModel.setHeadImageUrl(commentJson.get("avatarUrl").toString());
                            commentModel.setAnonymity(Integer.parseInt(commentJson.get("anonymity").toString()));
                            commentModel.setCommentId(commentJson.get("commentId").toString());
                            commentModel.setName(commentJson.get("name").toString());
                            commentModel.setContent(commentJson.get("content").toString());
                            commentModel.setUserId(commentJson.get("userId").toString());
                            commentModel.setIsPraise(Integer.parseInt(commentJson.get("hasVote").toString()));
                            commentModel.setPraiseNum(Integer.parseInt(commentJson.get("voteCount").toString()));
                            commentModel.setPosition(Integer.parseInt(commentJson.get("position").toString()));
                            commentModel.setTime(commentJson.getLong("createdAt"));
                            if (commentJson.has("postList")){
                                // Only the content text of each reply is kept.
                                JSONArray replyList = new JSONArray(commentJson.get("postList").toString());
                                List<ReplyModel> replyModels = new ArrayList<ReplyModel>();
                                for (int j=0;j<replyList.length();j++){
                                    ReplyModel replyModel = new ReplyModel();
                                    JSONObject replayJson = replyList.getJSONObject(j);
                                    replyModel.setReplyContent(replayJson.getString("content"));
                                    replyModels.add(replyModel);
                                }
                                commentModel.setReplyModelList(replyModels);
                            }
                            commentModels.add(commentModel);
                        }
                        articleModel.setCommentList(commentModels);
                    }
                    // Advanced on every parsed response, even an empty page, and before the paging
                    // checks below, which rely on the new value.
                    curPage ++;
                    // On the first load emptiness is judged from the new page; on a pull-up it is
                    // judged from the comments already shown, before this page is appended.
                    if ((tag == 0 ? commentModels : comments).size() <= 0){// 如果评论为空，则显示暂无评论布局
                        tv_comment_null_tip.setVisibility(View.VISIBLE);
                        comment_list.setVisibility(View.GONE);
                    } else {    // 存在评论，则隐藏暂无评论布局显示评论列表
                        tv_comment_null_tip.setVisibility(View.GONE);
                        comment_list.setVisibility(View.VISIBLE);
                    }
                    if (tag == 0){
                        // 评论列表
                        comments.clear();
                        comments.addAll(commentModels);

                        // The adapter holds the same list object as comments, so later appends
                        // appear after notifyDataSetChanged.
                        recyclerAdapter = new CommentRecyclerAdapter(ArticleDetailActivity.this,comments);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(ArticleDetailActivity.this){
                            @Override
                            public boolean canScrollVertically() {
                                // Vertical scrolling is turned off for the list itself.
                                return false;
                            }
                        };
                        comment_list.setLayoutManager(layoutManager);
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        comment_list.setItemAnimator(new DefaultItemAnimator());
                        comment_list.setAdapter(recyclerAdapter);

                    } else if (tag == 1){
                        // Because curPage was already incremented, the first check is true only
                        // when the page just loaded lies past the last one. For example, with
                        // totalPage 3, pages 1 to 3 are appended, and loading page 3 leaves curPage
                        // at 4 and turns further loading off.
                        if (curPage > articleModel.getTotalPage() + 1){// 已加载全部
                            scroll_layout.isMore(false);
                        } else {
                            scroll_layout.isMore(curPage <= articleModel.getTotalPage());
                            // Appended rows land in the list the adapter shares, and
                            // notifyDataSetChanged redraws every row.
                            comments.addAll(commentModels);
                            recyclerAdapter.notifyDataSetChanged();
                        }
                    }
                    // Every path through onSuccess and onError ends in refreshFinish, so the pull
                    // indicator stops whether the page loaded or not.
                    if (scroll_layout != null)
                        scroll_layout.refreshFinish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    scroll_layout.refreshFinish();
                } catch (Exception e){
                    e.printStackTrace();
                    scroll_layout.refreshFinish();
                }
            }

            @Override
            public void onError(Throwable ex, String message) {
                scroll_layout.refreshFinish();
            }

            @Override
            public void onFinished() {

            }
        });
        return commentModels;
    }

    // 文章点赞
    private void articlePraise(int isPraise,String articleId){
        // 点赞为 POST，取消点赞为 DELETE
        String url = "https://api.example/app/chargingVote/article/" + articleId +"/api?access_token=" + accessToken;
        RequestParams params = new RequestParams(url);
        // Any isPraise other than 0 or 1 sends nothing. The callbacks only log success, so the
        // state the caller already put on screen stays whatever the server answers.
        if (isPraise == 0){
            HttpXUtils3Manager.deleteHttpRequest(this, params, new XUtils3Callback() {
                @Override
                public void onSuccess(String result) {
                    Log.e("ArticleDetail","取消文章点赞");
                }

                @Override
                public void onError(Throwable ex, String message) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else if (isPraise == 1){
            HttpXUtils3Manager.postHttpRequest(this, params, new XUtils3Callback() {
                @Override
                public void onSuccess(String result) {
                    Log.e("ArticleDetail","手动文章点赞");
                }

                @Override
                public void onError(Throwable ex, String message) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    // 评论点赞
    private void commentPraise(int isPraise,String commentId){
        // Same pattern as articlePraise, keyed by the comment id: 0 sends DELETE, 1 sends POST,
        // other values send nothing.
        String url = "https://api.example/app/chargingVote/comment/"+ commentId + "/api?access_token=" + accessToken;
        RequestParams params = new RequestParams(url);
        if (isPraise == 0){
            HttpXUtils3Manager.deleteHttpRequest(this, params, new XUtils3Callback() {
                @Override
                public void onSuccess(String result) {
                    Log.e("ArticleDetail","取消评论点赞");
                }

                @Override
                public void onError(Throwable ex, String message) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else if (isPraise == 1){
            HttpXUtils3Manager.postHttpRequest(this, params, new XUtils3Callback() {
                @Override
                public void onSuccess(String result) {
                    Log.e("ArticleDetail","手动评论点赞");
                }

                @Override
                public void onError(Throwable ex, String message) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    // 评论发布
    private void commentRelease(){
        // The token goes in the query string; the comment itself goes in the JSON body.
        String url = "https://api.example/app/chargingComment/api?access_token=" + accessToken;
        CommentModel commentModel = new CommentModel();
        // The name is the label text: a random name when anonymous is chosen, otherwise the
        // default label string.
        commentModel.setName(tv_nickname.getText().toString());
        commentModel.setArticleId(articleModel.getArticleId());
        commentModel.setContent(comment_input_edit.getText().toString());
        if (isCheckName){
            commentModel.setAnonymity(1);
        } else {
            commentModel.setAnonymity(0);
        }
        RequestParams params = new RequestParams(url);
        // The body is the Gson JSON of this CommentModel; with Gson's default settings, fields
        // left null are left out.
        params.setAsJsonContent(true);
        params.setBodyContent(new Gson().toJson(commentModel));
        HttpXUtils3Manager.postHttpRequest(this, params, new XUtils3Callback() {
            @Override
            public void onSuccess(String result) {
                // Clearing the input runs the TextWatcher, which disables the release button
                // again; hiding the keyboard lets onLayoutChange bring the comment bar back once
                // the root grows past keyHeight.
                comment_input_edit.setText("");
                hideInputFromWindow(comment_input_edit);
                Toast.makeText(ArticleDetailActivity.this,getResources().getString(R.string.comment_commit_success),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable ex, String message) {
                // On failure the typed text stays in the input box.
                Toast.makeText(ArticleDetailActivity.this,getResources().getString(R.string.comment_commit_error),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    //隐藏软键盘
    private void hideInputFromWindow(View view){
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        // Hiding needs the window token of the view the keyboard was opened for.
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    // 根据时间戳计算文章时间
    private String getCreateTime(long createTime){
        // Each bucket truncates by integer division. Example: a gap of 125,000 ms is 125 s, giving
        // "2分钟前"; 90,000,000 ms is 25 hours, which is over a day, giving "1天前".
        long currentTime = System.currentTimeMillis();
        // A timestamp later than now gives a negative gap and also lands in this branch.
        if ((currentTime-createTime)/1000 < 60){    // 不足一分钟
            articleTimeStr = ((currentTime-createTime)/1000) + "秒前";
        } else if ((currentTime-createTime)/1000 >= 60 && 3600 > (currentTime-createTime)/1000){ // 一分钟到一小时
            articleTimeStr = ((currentTime-createTime)/(1000 * 60)) + "分钟前";
        } else if ((currentTime-createTime)/1000 >= 3600 && (currentTime-createTime)/1000 < 24 * 60 * 60){    // 一小时到一天内
            articleTimeStr = ((currentTime-createTime)/(1000 * 60 * 60)) + "小时前";
        } else if ((currentTime-createTime)/1000/60/60 >= 24 && (currentTime-createTime)/1000/60/60 < 30 * 24){    // 一天到一个月
            articleTimeStr = ((currentTime-createTime)/(1000 * 60 * 60 * 24)) + "天前";
        } else if ((currentTime-createTime)/1000/60/60/24 >= 30){ // 超过30天
            articleTimeStr = TimeUtils.timeToYearMouthDay(createTime / 1000);
        }
        return articleTimeStr;
    }

    /**
     * 评论列表适配器
     */
    private class CommentRecyclerAdapter extends RecyclerView.Adapter<CommentRecyclerAdapter.CommentViewHolder> {

        /**
         * datas is the activity's comments list itself, not a copy made here.
         */
        private Context mContext;
        private List<CommentModel> datas;
        private LayoutInflater inflater;

        public CommentRecyclerAdapter(Context context, List<CommentModel> datas) {
            mContext = context;
            this.datas = datas;
        }

        @Override
        public CommentViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            inflater = LayoutInflater.from(parent.getContext());
            // Inflated without a parent; the holder below looks up all of the row's views once.
            View view = inflater.inflate(R.layout.comment_item_layout, null, false);
            CommentViewHolder commentViewHolder = new CommentViewHolder(view);
            return commentViewHolder;
        }

        @Override
        public void onBindViewHolder(final CommentViewHolder holder, final int position) {
            // Example: userId 23 gives 23 % 7 + 1 = 3, so comment_portrait_3; any non-negative id
            // maps to 1 through 7. This parse sits outside the try, so a non-numeric userId throws
            // out of binding.
            int headNum = (Integer.parseInt(datas.get(position).getUserId()) % 7) + 1; // 默认头像编号

            // 头像判定
            try {
                // The drawable id is found by name through reflection on the static fields of
                // R.drawable, which is why get takes null.
                int resourceId = Integer.parseInt(R.drawable.class.getDeclaredField("comment_portrait_" + headNum).get(null).toString());
                // Anonymity 0 loads the server avatar through Picasso at 50 by 50; any other value
                // shows the numbered portrait. If the lookup fails, the catch only logs and the
                // image keeps what it showed before.
                if (datas.get(position).getAnonymity() == 0)
                    Picasso.with(mContext).load(datas.get(position).getHeadImageUrl()).resize(50, 50).into(holder.iv_head);
                else
                    holder.iv_head.setImageResource(resourceId);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }

            // 用户昵称
            holder.tv_nickname.setText(datas.get(position).getName());

            // 评论点赞状态及点赞数目
            holder.tv_praise_num.setText(datas.get(position).getPraiseNum() +"");
            int isPraise = datas.get(position).getIsPraise();
            if (isPraise == 0){
                holder.iv_praise_icon.setImageResource(R.drawable.comment_unpraise);
                holder.tv_praise_num.setTextColor(getResources().getColor(R.color.color_788189));
            } else {
                holder.iv_praise_icon.setImageResource(R.drawable.comment_praise);
                holder.tv_praise_num.setTextColor(getResources().getColor(R.color.color_1FB6FF));
            }

            // 评论时间
            long commentTime = datas.get(position).getTime();
            // Shares articleTimeStr with the article header, which is safe here because the return
            // value is used at once.
            holder.tv_comment_time.setText(getCreateTime(commentTime));

            // 评论内容
            holder.tv_comment_content.setText(datas.get(position).getContent());

            // 顶评判定
            int isDing = datas.get(position).getPosition();
            // Position 0 hides the top-comment icon; any other value shows it.
            if (isDing == 0){
                holder.iv_ding_icon.setVisibility(View.GONE);
            } else {
                holder.iv_ding_icon.setVisibility(View.VISIBLE);
            }

            // 评论点赞
            holder.iv_praise_icon.setOnClickListener(new View.OnClickListener() {
                // These copies are taken when the row is bound. Each tap toggles them and writes
                // them back to datas, so a rebind shows the vote as it now stands.
                int isPraise = datas.get(position).getIsPraise();
                int praiseNum = datas.get(position).getPraiseNum();
                @Override
                public void onClick(View view) {
                    // Logs only whether a token exists, never its value.
                    Log.e("ArticleDetail","accessToken set: " + (accessToken != null && !accessToken.equals("")));
                    if (accessToken == null || accessToken.equals("")){
                        Toast.makeText(ArticleDetailActivity.this,getString(R.string.nologin_praise_tip),Toast.LENGTH_SHORT).show();
                    } else {
                        if (isPraise == 0){
                            praiseNum++;
                            holder.iv_praise_icon.setImageResource(R.drawable.comment_praise);
                            holder.tv_praise_num.setTextColor(getResources().getColor(R.color.color_1FB6FF));
                            holder.tv_praise_num.setText(praiseNum + "");
                            isPraise = 1;
                        } else {
                            praiseNum--;
                            holder.iv_praise_icon.setImageResource(R.drawable.comment_unpraise);
                            holder.tv_praise_num.setTextColor(getResources().getColor(R.color.color_788189));
                            holder.tv_praise_num.setText(praiseNum + "");
                            isPraise = 0;
                        }
                        datas.get(position).setIsPraise(isPraise);
                        datas.get(position).setPraiseNum(praiseNum);
                        // Sends the new state for this comment, with the same POST or DELETE rule
                        // as the article vote.
                        commentPraise(isPraise,datas.get(position).getCommentId());
                    }
                }
            });

            // 评论回复列表
            if (datas.get(position).getReplyModelList() != null && datas.get(position).getReplyModelList().size() > 0){
                ArrayList<HashMap<String,String>> replaylist = new ArrayList<HashMap<String,String>>();
                for (int i=0;i<datas.get(position).getReplyModelList().size();i++){
                    HashMap<String,String> map = new HashMap<String,String>();
                    map.put("content",datas.get(position).getReplyModelList().get(i).getReplyContent());
                    replaylist.add(map);
                }
                SimpleAdapter adapter = new SimpleAdapter(ArticleDetailActivity.this, replaylist,R.layout.replay_item_layout, new String[]{"content"},
                        new int[]{R.id.tv_replay_content});
                holder.reply_listview.setAdapter(adapter);
            } else {
                // Holders are reused, so clearing the adapter keeps a recycled row from showing
                // the replies of the comment it showed before.
                holder.reply_listview.setAdapter(null);
            }
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so its size already includes any page appended before
            // notifyDataSetChanged.
            return datas.size();
        }

        class CommentViewHolder extends RecyclerView.ViewHolder {
            /**
             * Views of one row, found once in the constructor and reused on every bind.
             */
            ImageView iv_head,iv_ding_icon,iv_praise_icon;
            TextView tv_nickname,tv_praise_num,tv_comment_time,tv_comment_content;
            ListView reply_listview;

            public CommentViewHolder(View view) {
                super(view);
                iv_head = (ImageView) view.findViewById(R.id.iv_head);
                tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
                iv_ding_icon = (ImageView) view.findViewById(R.id.iv_ding_icon);
                iv_praise_icon = (ImageView) view.findViewById(R.id.iv_praise_icon);
                tv_praise_num = (TextView) view.findViewById(R.id.tv_praise_num);
                tv_comment_time = (TextView) view.findViewById(R.id.tv_comment_time);
                tv_comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
                reply_listview = (ListView) view.findViewById(R.id.replay_listview);
            }
        }
    }
}
