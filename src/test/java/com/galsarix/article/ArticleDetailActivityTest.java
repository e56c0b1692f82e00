/*
 * Robolectric tests for the article detail screen, run against a PageBridge whose server records
 * each request as a line in server.log. They cover paging by pull-up, posting named and anonymous
 * comments, the login checks on voting and commenting, voting and taking a vote back, and the
 * share intent. Each test opens the screen through open with a JSON argument array, then waits
 * with until or settle. It reads views back by id and counts log lines by method-and-URL prefix.
 */
package com.galsarix.article;

import static com.galsarix.article.ArticlePluginTest.open;
import static com.galsarix.article.ArticlePluginTest.text;
import static com.galsarix.article.ArticlePluginTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.galsarix.share.share.ShareActivity;
import com.gxb.huixiaoke.R;
import com.valrito.u.student.Constants;
import com.valrito.u.student.PageBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

    /** Scrolls to the bottom and drags the page up, as the user pulls up for more. */
    private static void pullUp(PageBridge page, PullRefreshView scroll) throws Exception {
        scroll.scrollTo(0, Integer.MAX_VALUE >> 2);
        long t = SystemClock.uptimeMillis();
        int h = scroll.getHeight();
        // The drag runs from five sixths of the height to one sixth. A view 600 px tall goes from
        // y 500 to y 100, an upward swipe of two thirds of the view. All three events share
        // downTime t, so they form one gesture.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, h * 5 / 6, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, h / 6, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, h / 6, 0));
        page.settle(100);
    }

    /** The bound row that shows this comment text. */
    private static View row(RecyclerView list, String content) {
        // Only attached children are searched, so a comment scrolled out of the bound rows returns
        // null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tv_comment_content).equals(content)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static int drawable(View root, int id) {
        // Gives the resource id the ImageView's current drawable was created from, read through
        // its Robolectric shadow, so tests can tell praise icons apart.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static long count(PageBridge page, String prefix) {
        // Locks the log while streaming it, so entries added meanwhile cannot break the iteration.
        synchronized (page.server.log) {
            return page.server.log.stream().filter(l -> l.startsWith(prefix)).count();
        }
    }

    @Test
    public void pullingUpAppendsTheNextPageUpToTheLast() throws Exception {
        PageBridge page = new PageBridge();
        ArticleDetailActivity screen = open(page, "[{\"articleId\":\"1\"}]");
        RecyclerView list = screen.findViewById(R.id.comment_list);
        PullRefreshView scroll = screen.findViewById(R.id.scroll_layout);

        // The first pull loads page 2, after which the list holds 12 items from pages 1 and 2
        // together.
        pullUp(page, scroll);
        until(page, () -> list.getAdapter().getItemCount() == 12);
        assertEquals(12, list.getAdapter().getItemCount());
        page.settle(200);
        // rebound rows show their own replies only: two comments have replies
        int withReplies = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ListView replies = list.getChildAt(i).findViewById(R.id.replay_listview);
            // A row counts only when its reply ListView has an adapter with at least one item. A
            // row with no adapter counts zero.
            withReplies += replies.getAdapter() != null && replies.getAdapter().getCount() > 0 ? 1 : 0;
        }
        assertEquals(2, withReplies);

        // page 2 is the last: pulling on asks for no page past it
        pullUp(page, scroll);
        page.settle(500);
        // The prefix includes curPage=3, so requests for any other page are not counted here.
        assertEquals(0, count(page, "GET api.example/app/charging/comment/article/1/api?curPage=3"));
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void postsNamedAndAnonymousCommentsThatShowOnTheNextLoad() throws Exception {
        PageBridge page = new PageBridge();
        // With an accessToken the user may post. The named comment is expected to show the
        // nickname the server ties to this token.
        String args = "[{\"articleId\":\"2\",\"accessToken\":\"tok-1001\"}]";
        ArticleDetailActivity screen = open(page, args);
        EditText edit = screen.findViewById(R.id.comment_input_edit);
        View release = screen.findViewById(R.id.comment_release);

        edit.setText("我每周日回看笔记");
        release.performClick();
        // The post is confirmed by its toast, after which the input must be empty.
        until(page, () -> "评论发表成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", edit.getText().toString());

        // Toggling the nickname box switches to anonymous posting, and the bar then shows an alias
        // in place of its default label.
        screen.findViewById(R.id.nickname_check_layout).performClick();
        String alias = text(screen.findViewById(R.id.comment_input_layout), R.id.tv_nickname);
        assertNotEquals("匿名发表", alias);
        edit.setText("提问栏我也在用");
        release.performClick();
        // Waiting on the toast again would pass at once, since the latest toast already reads the
        // success text. The emptied input marks this second post instead.
        until(page, () -> edit.getText().length() == 0);

        // Reopening the screen loads comments from the server again, so both posts must come back
        // from stored data, not from local state.
        RecyclerView list = open(page, args).findViewById(R.id.comment_list);
        View named = row(list, "我每周日回看笔记");
        assertEquals("王小明", text(named, R.id.tv_nickname));
        View anonymous = row(list, "提问栏我也在用");
        // The anonymous row shows the alias chosen earlier. Its portrait number works out as 1001
        // = 7 × 143, so 1001 % 7 is 0, plus 1 gives portrait 1.
        assertEquals(alias, text(anonymous, R.id.tv_nickname));
        // anonymous comments show the default portrait numbered by the user id (1001 % 7 + 1)
        assertEquals(R.drawable.comment_portrait_1, drawable(anonymous, R.id.iv_head));
    }

    @Test
    public void withoutATokenTheTipsShowAndAnEmptyCommentCannotBeSent() throws Exception {
        PageBridge page = new PageBridge();
        // No accessToken is given, so each action below must stop at a login toast.
        ArticleDetailActivity screen = open(page, "[{\"articleId\":\"2\"}]");
        // POSTs made while opening are counted first, so the final check sees only new ones.
        long posts = count(page, "POST");

        screen.findViewById(R.id.iv_praise).performClick();
        assertEquals("登录后才能点赞", ShadowToast.getTextOfLatestToast());
        RecyclerView list = screen.findViewById(R.id.comment_list);
        // The comment's praise icon gives a second login toast; shownToastCount of 2 confirms that
        // both clicks showed one.
        row(list, "提问栏这个好。").findViewById(R.id.iv_praise_icon).performClick();
        assertEquals(2, ShadowToast.shownToastCount());

        EditText edit = screen.findViewById(R.id.comment_input_edit);
        View release = screen.findViewById(R.id.comment_release);
        // Whitespace-only text keeps the send button disabled, and one real character enables it.
        edit.setText("   ");
        assertFalse(release.isEnabled());
        edit.setText("好");
        assertTrue(release.isEnabled());
        release.performClick();
        assertEquals("登录后才能发表评论", ShadowToast.getTextOfLatestToast());
        // After waiting, the POST count must be unchanged, because the refused comment sent
        // nothing.
        page.settle(300);
        assertEquals(posts, count(page, "POST"));
    }

    @Test
    public void votesOnTheArticleAndACommentAndTakesTheArticleVoteBack() throws Exception {
        PageBridge page = new PageBridge();
        String args = "[{\"articleId\":\"2\",\"accessToken\":\"tok-1002\"}]";
        ArticleDetailActivity screen = open(page, args);
        View root = screen.getWindow().getDecorView();

        // The count and icon change at once, before the server answers. until then waits for the
        // single POST to be logged.
        screen.findViewById(R.id.iv_praise).performClick();
        assertEquals("1", text(root, R.id.tv_article_praise_num));
        assertEquals(R.drawable.article_praise_icon, drawable(root, R.id.iv_praise));
        until(page, () -> count(page, "POST api.example/app/chargingVote/article/2/api?access_token=tok-1002") == 1);
        // A second click takes the vote back: the count shows empty rather than "0", and a DELETE
        // goes to the same URL.
        screen.findViewById(R.id.iv_praise).performClick();
        assertEquals("", text(root, R.id.tv_article_praise_num));
        assertEquals(R.drawable.article_unpraise_icon, drawable(root, R.id.iv_praise));
        until(page, () -> count(page, "DELETE api.example/app/chargingVote/article/2/api?access_token=tok-1002") == 1);

        View comment = row(screen.findViewById(R.id.comment_list), "提问栏这个好。");
        comment.findViewById(R.id.iv_praise_icon).performClick();
        // The comment starts at 4 votes on the server, so one click shows 5.
        assertEquals("5", text(comment, R.id.tv_praise_num));
        until(page, () -> count(page, "POST api.example/app/chargingVote/comment/201/api?access_token=tok-1002") == 1);
        // a rebound row shows the vote as it now stands
        RecyclerView list = screen.findViewById(R.id.comment_list);
        // Forcing a rebind checks that the adapter's data, not just the clicked view, holds the
        // new count and the filled icon.
        list.getAdapter().notifyDataSetChanged();
        page.settle(100);
        comment = row(list, "提问栏这个好。");
        assertEquals("5", text(comment, R.id.tv_praise_num));
        assertEquals(R.drawable.comment_praise, drawable(comment, R.id.iv_praise_icon));

        // the server kept both: the article vote taken back, the comment vote counted
        ArticleDetailActivity again = open(page, args);
        // A zero article count shows as an empty text, not "0".
        assertEquals("", text(again.getWindow().getDecorView(), R.id.tv_article_praise_num));
        comment = row(again.findViewById(R.id.comment_list), "提问栏这个好。");
        assertEquals("5", text(comment, R.id.tv_praise_num));
        assertEquals(R.drawable.comment_praise, drawable(comment, R.id.iv_praise_icon));
    }

    @Test
    public void sharingOpensThePickerWithTheArticle() throws Exception {
        PageBridge page = new PageBridge();
        ArticleDetailActivity screen = open(page, "[{\"articleId\":\"1\"}]");

        // The click starts ShareActivity with a JSON string under the "sharecontent" extra that
        // holds the image url, the link and the type.
        screen.findViewById(R.id.iv_share).performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        JSONObject content = new JSONObject(started.getStringExtra("sharecontent"));
        assertEquals("https://files.example/jpg/article/1.png", content.getString("url"));
        // The link is ARTICLE_URL with the article id appended, so article 1 gives ARTICLE_URL +
        // "1".
        assertEquals(Constants.ARTICLE_URL + "1", content.getString("linkUrl"));
        assertEquals("article", content.getString("type"));
        // The click must start exactly one activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
