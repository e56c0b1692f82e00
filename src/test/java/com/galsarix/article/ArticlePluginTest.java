/*
 * Robolectric tests run the article-detail plugin action through a page bridge and check the
 * screen it starts. The open helper runs the action and polls until an activity start is recorded.
 * It then builds that activity from the recorded intent and waits for the comment list to get an
 * adapter, so the assertions see the first page of comments. The second test expects an unknown
 * article to end in a toast, with no screen started and no reply.
 */
package com.galsarix.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gxb.huixiaoke.R;
import com.valrito.u.student.PageBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ArticlePluginTest {

    /** Opens an article as the page does and waits for the screen's first page of comments. */
    static ArticleDetailActivity open(PageBridge page, String args) throws Exception {
        // exec returns the call id, which later await calls match replies against.
        String id = page.exec("ArticlePlugin", "articleDetail", args);
        // A one-element array lets the lambda keep the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda stores it instead of
        // asking a second time.
        until(page, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // execute returns true: the page gets no "invalid action" answer
        assertNull(page.await(id, 10));
        // Building from the recorded intent hands the action's extras to the activity; setup runs
        // it through create, start and resume.
        ArticleDetailActivity screen = Robolectric.buildActivity(ArticleDetailActivity.class, started[0]).setup().get();
        RecyclerView list = screen.findViewById(R.id.comment_list);
        // An adapter on the list is taken as the sign that comments loaded; the extra settle gives
        // the list time to lay out rows, so findViewByPosition(0) finds one.
        until(page, () -> list.getAdapter() != null);
        page.settle(100);
        return screen;
    }

    /** Lets the app run until the condition holds (at most 10 s). */
    static void until(PageBridge page, java.util.function.BooleanSupplier condition) throws Exception {
        // 200 rounds of 50 ms give the 10 s ceiling; on timeout it returns quietly, and the
        // caller's assertions report the failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            page.settle(50);
        }
    }

    /**
     * Throws if the id is missing from the tree or is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void opensTheArticleWithItsFirstCommentsAndDatesOlderThanAMonth() throws Exception {
        PageBridge page = new PageBridge();

        // The decor view is the window's root, so lookups reach every view of the screen.
        View screen = open(page, "[{\"articleId\":\"1\"}]").getWindow().getDecorView();

        assertEquals("如何养成每天学习一小时的习惯", text(screen, R.id.tv_article_title));
        assertEquals("作者：李老师", text(screen, R.id.article_author));
        // createdAt is in milliseconds; the date it shows is the article's, not one in the far future
        SimpleDateFormat day = new SimpleDateFormat("yyyy年MM月dd日");
        // The expected text is formatted from the same millisecond value in the JVM's default
        // zone, so the check holds whatever zone the tests run in.
        assertEquals(day.format(new Date(1584273600000L)), text(screen, R.id.article_publish_time));
        assertTrue(shadowOf((android.webkit.WebView) screen.findViewById(R.id.article_content)).getLastLoadDataWithBaseURL().data.contains("从小目标开始"));
        assertEquals("3", text(screen, R.id.tv_article_praise_num));
        RecyclerView list = screen.findViewById(R.id.comment_list);
        // 10 rows matches the pageSize=10 of the request checked below.
        assertEquals(10, list.getAdapter().getItemCount());
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("张三", text(first, R.id.tv_nickname));
        assertEquals(day.format(new Date(1584300000000L)), text(first, R.id.tv_comment_time));
        assertTrue(page.server.log.contains("GET api.example/app/charging/comment/article/1/api?curPage=1&pageSize=10"));
    }

    @Test
    public void anUnknownArticleGivesTheToast() throws Exception {
        PageBridge page = new PageBridge();

        String id = page.exec("ArticlePlugin", "articleDetail", "[{\"articleId\":\"404\"}]");
        // Only a toast is expected here, so the wait is on the toast rather than on an activity
        // start.
        until(page, () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("获取文章失败，稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(page.await(id, 10));
    }
}
