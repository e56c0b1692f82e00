/*
 * Checks the share plugin: share starts the ShareActivity picker in a new task with the share JSON
 * as an extra and sends the page no reply. In the picker, a platform button shares through that
 * platform's client and closes the picker, or shows an install tip and leaves it open when no
 * client is there. Login hands the page the client's account, renamed and recoded, through
 * loginQqData or loginWechatData. Client accounts come from sharesdk.<platform> system properties,
 * which each test sets as needed.
 */
package com.galsarix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galsarix.share.share.ShareActivity;
import com.gxb.huixiaoke.R;
import com.valrito.u.student.PageBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MSharePluginTest {

    /**
     * The share content, passed to the plugin as a JSON string, not an object.
     */
    private static final String SHARE = "{\"title\":\"笔记怎么记才有用\",\"url\":\"https://files.example/jpg/article/2.png\",\"text\":\"三个方法\",\"type\":\"careerTest\"}";

    @After
    public void noAccounts() {
        // Clearing after every test means a test that sets no property sees no installed client.
        System.clearProperty("sharesdk.QQ");
        System.clearProperty("sharesdk.Wechat");
        System.clearProperty("sharesdk.WechatMoments");
    }

    /** Calls share as the page does and shows the picker it starts. */
    private static ShareActivity picker(PageBridge page) throws Exception {
        // quote turns the JSON into a quoted string inside the argument array.
        String id = page.exec("MSharePlugin", "share", "[" + JSONObject.quote(SHARE) + "]");
        // Started from the application context, which is why the new-task flag must be set.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(SHARE, started.getStringExtra("sharecontent"));
        // No reply for this call's id arrives within 10 ms.
        assertNull(page.await(id, 10));
        return Robolectric.buildActivity(ShareActivity.class, started).setup().get();
    }

    @Test
    public void aPlatformTapSharesThroughTheClientAndClosesThePicker() throws Exception {
        System.setProperty("sharesdk.WechatMoments", "{\"userId\":\"wx-1\"}");
        PageBridge page = new PageBridge();
        ShareActivity screen = picker(page);

        // WechatMoments has an account set, so the client exists and the share goes through.
        screen.findViewById(R.id.wechat_moments_share).performClick();
        page.settle(200);

        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutAClientThePickerStaysAndCancelClosesItWithOk() throws Exception {
        PageBridge page = new PageBridge();
        ShareActivity screen = picker(page);

        // No QQ property is set, so QQ counts as not installed.
        screen.findViewById(R.id.qq_share).performClick();
        page.settle(200);
        assertEquals("目前您的QQ版本过低或未安装QQ，需要安装QQ才能使用", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.cancel_share).performClick();
        assertTrue(screen.isFinishing());
        // Cancel closes the picker with RESULT_OK, not RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void loginHandsThePageTheAccountTheClientHolds() throws Exception {
        // Each account uses its own client's field names, which login maps to the page's names.
        System.setProperty("sharesdk.QQ", "{\"userId\":\"qq-42\",\"nickname\":\"小明\",\"gender\":\"男\",\"figureurl_2\":\"https://files.example/jpg/avatar/1001.png\"}");
        System.setProperty("sharesdk.Wechat", "{\"userId\":\"wx-7\",\"unionid\":\"u-7\",\"nickname\":\"小红\",\"sex\":\"2\",\"headimgurl\":\"https://files.example/jpg/avatar/1002.png\"}");
        PageBridge page = new PageBridge();

        String id = page.exec("MSharePlugin", "login", "[{\"type\":\"qq\"}]");
        String qq = page.await("window.loginQqData(", 3000);
        page.exec("MSharePlugin", "login", "[{\"type\":\"wechat\"}]");
        String wechat = page.await("window.loginWechatData(", 3000);

        // The account JSON sits between the first { and the last } of the call.
        JSONObject q = new JSONObject(qq.substring(qq.indexOf('{'), qq.lastIndexOf('}') + 1));
        assertEquals("qq-42", q.getString("userId"));
        assertEquals("小明", q.getString("nickName"));
        // QQ's gender 男 becomes "0", while WeChat's sex "2" becomes "1".
        assertEquals("0", q.getString("gender"));
        assertEquals("QQ", q.getString("type"));
        JSONObject w = new JSONObject(wechat.substring(wechat.indexOf('{'), wechat.lastIndexOf('}') + 1));
        // WeChat's unionid becomes unionId and headimgurl becomes icon.
        assertEquals("u-7", w.getString("unionId"));
        assertEquals("1", w.getString("gender"));
        assertEquals("https://files.example/jpg/avatar/1002.png", w.getString("icon"));
        assertEquals("WECHAT", w.getString("type"));
        // No reply addressed to the first login call's own id arrives.
        assertNull(page.await(id + " ", 10));
    }

    @Test
    public void loginWithoutAClientShowsTheTipAndTellsThePageNothing() throws Exception {
        PageBridge page = new PageBridge();

        page.exec("MSharePlugin", "login", "[{\"type\":\"wechat\"}]");
        page.settle(300);

        assertEquals("目前您的微信版本过低或未安装微信，需要安装微信才能使用", ShadowToast.getTextOfLatestToast());
        // With no client, the page gets only the tip and no loginWechatData call.
        assertNull(page.await("loginWechatData", 10));
    }
}
