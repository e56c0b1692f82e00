/*
 * Tests the live-room screen from the page's MLivePlugin.live call. open captures the LiveActivity
 * intent started on the application and builds the screen; joined waits until video plays and the
 * online count reads "2人在线". RoomMember acts as a second device in stub room 9001, and the room's
 * sessions, users, messages and streams are static in LiveRoutes. Because that state is shared
 * across tests, the @After method closes the other member, destroys the screen and waits for the
 * room's sessions to empty. settle polls the page up to 8 s without failing, so each test asserts
 * after it.
 */
package com.galsarix.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galsarix.share.share.ShareActivity;
import com.gxb.huixiaoke.R;
import com.valrito.u.student.PageBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.LiveRoutes;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.manager.MediaManager;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    /**
     * %s takes the token (an empty token is refused); the introduce HTML is expected on screen as
     * plain text without its tags.
     */
    private static final String ARGS = "[{\"roomId\":\"9001\",\"loginId\":\"stu1\",\"userName\":\"小明\",\"token\":\"%s\","
            + "\"role\":2,\"teacherName\":\"王老师\",\"introduce\":\"<p>十年教龄</p>\"}]";
    private PageBridge page;
    private ActivityController<LiveActivity> screen;
    private LiveActivity live;
    private RoomMember other;

    /** The page calls MLivePlugin.live; the screen it starts is opened. */
    private void open(String token) throws Exception {
        page = new PageBridge();
        String id = page.exec("MLivePlugin", "live", String.format(ARGS, token));
        // The plugin starts the screen through the application, so the start is recorded on the
        // application's shadow, not the page activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), started.getComponent().getClassName());
        // The page's call is answered OK once the screen is started.
        assertNotNull(page.await(id + " OK", 1000));
        screen = Robolectric.buildActivity(LiveActivity.class, started).setup();
        live = screen.get();
    }

    private void settle(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        // Polls in 50 ms steps until the condition holds or 8 s pass; it never fails by itself.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            page.settle(50);
        }
    }

    private static LiveRoutes.Room room9001() {
        return LiveRoutes.rooms.get("9001");
    }

    private String online() {
        return ((TextView) live.findViewById(R.id.online_number)).getText().toString();
    }

    private boolean playing() {
        ViewGroup frame = live.findViewById(R.id.live_frame);
        // Playing means the frame's first child is a SurfaceView and the loading layout is gone.
        return frame.getChildCount() > 0 && frame.getChildAt(0) instanceof SurfaceView
                && live.findViewById(R.id.live_loading_layout).getVisibility() == View.GONE;
    }

    /** The chat rows as the list binds them. */
    private List<String> chats() {
        RecyclerView list = live.findViewById(R.id.message_layout);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A holder is created and bound for each position directly, so the texts are what the
            // adapter binds, independent of which rows are laid out.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            lines.add(((TextView) row.itemView.findViewById(R.id.tv_chat)).getText().toString());
        }
        return lines;
    }

    private void send(String text) {
        ((EditText) live.findViewById(R.id.message_edit)).setText(text);
        live.findViewById(R.id.message_send).performClick();
    }

    private void joined() throws Exception {
        // Two online after joining is the expected count for this test's own login.
        settle(() -> playing() && online().equals("2人在线"));
        assertTrue(playing());
        assertEquals("2人在线", online());
    }

    /** Another member, 小红, joins the room. */
    private void otherJoins() throws Exception {
        other = new RoomMember("9001");
        other.login("u-other", "小红");
    }

    @After
    public void leave() throws Exception {
        // The other member leaves first, then the screen is destroyed, and the room must show no
        // sessions before the next test reuses it.
        if (other != null) {
            other.leave();
        }
        if (screen != null) {
            screen.pause().stop().destroy();
            settle(() -> room9001().sessions.isEmpty());
        }
    }

    @Test
    public void liveOpensTheScreenJoinsTheRoomAndPlaysTheTeacher() throws Exception {
        open("token-1");
        joined();
        assertEquals("王老师", ((TextView) live.findViewById(R.id.teacher_username)).getText().toString());
        assertEquals("十年教龄", ((TextView) live.findViewById(R.id.teacher_course)).getText().toString());
        assertTrue(room9001().users.values().toString().contains("\"user_nickname\":\"小明\""));
    }

    @Test
    public void chatReachesEveryMemberPraiseAndOthersMessagesShow() throws Exception {
        open("token-1");
        joined();
        otherJoins();
        // The room's message count before sending; a whitespace-only message must not add one.
        int before = room9001().messages.size();

        send("   ");
        page.settle(500);
        assertEquals(before, room9001().messages.size());

        // Surrounding spaces are trimmed: the row and the push show the bare text.
        send(" 你好 ");
        // Waits until the own row shows and the other member has been pushed the chat.
        settle(() -> chats().contains("小明: 你好") && other.pushed.toString().contains("你好"));
        assertEquals("小明: 你好", chats().get(0));
        assertTrue(other.pushed.toString().contains("\"message\":\"你好\""));
        EditText edit = live.findViewById(R.id.message_edit);
        // The input is cleared after a successful send.
        assertEquals("", edit.getText().toString());

        // Praise adds its own row, with the live_praise text under the user's name.
        live.findViewById(R.id.praise).performClick();
        settle(() -> chats().size() == 2);
        // what the user is typing stays while another member's message comes in
        edit.setText("谢谢");
        other.chat("u-other", "小红", "老师好");
        settle(() -> chats().size() == 3);
        assertEquals("小明: " + live.getString(R.string.live_praise), chats().get(1));
        assertEquals("小红: 老师好", chats().get(2));
        assertEquals("谢谢", edit.getText().toString());
    }

    @Test
    public void membersJoiningAndLeavingChangeTheCountAndTheTeacherLeavingToasts() throws Exception {
        open("token-1");
        joined();
        otherJoins();
        // The other member's login raises the count to three; closing its socket brings it back to
        // two.
        settle(() -> online().equals("3人在线"));
        assertEquals("3人在线", online());
        other.leave();
        settle(() -> online().equals("2人在线"));
        assertEquals("2人在线", online());

        Stream played = MediaManager.getInstance().getStreamList().get(0);
        JSONObject stream = room9001().streams.values().iterator().next();
        // Deleting the teacher's stream as the teacher's session makes the screen toast
        // teacher_leave_live.
        RoomMember.stream("9001", "s-teacher-9001", "del", stream);
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(live.getString(R.string.teacher_leave_live), ShadowToast.getTextOfLatestToast());
        // the teacher is back for the other tests; the ended stream's player is let go
        RoomMember.stream("9001", "s-teacher-9001", "put", stream);
        MediaManager.getInstance().stopPlay(played);
    }

    @Test
    public void shareFullScreenAndTheTeacherPanel() throws Exception {
        open("token-1");
        joined();
        // Share starts ShareActivity with a JSON "sharecontent" whose type is "live".
        live.findViewById(R.id.share).performClick();
        Intent share = shadowOf(live).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("live", new JSONObject(share.getStringExtra("sharecontent")).getString("type"));

        // Full screen asks for landscape.
        live.findViewById(R.id.iv_full).performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        // the screen turns; the keyboard (two fifths of the screen, as the host's) shrinks the window
        RuntimeEnvironment.setQualifiers("+land");
        // The new qualifiers are applied by a configuration change on the controller.
        screen.configurationChange(live.getResources().getConfiguration());
        page.settle(100);
        View content = live.findViewById(android.R.id.content);
        // Bottom padding of two fifths of the root height stands for the keyboard in the window.
        content.setPadding(0, 0, 0, content.getRootView().getHeight() * 2 / 5);
        page.settle(100);
        assertEquals(View.VISIBLE, live.findViewById(R.id.edit_layout).getVisibility());
        // Back in full screen returns to portrait and does not close the screen.
        live.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        assertFalse(live.isFinishing());

        // The teacher's head opens the introduction panel and the close button hides it.
        live.findViewById(R.id.teacher_head).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.teacher_introduce_layout).getVisibility());
        live.findViewById(R.id.teacher_close).performClick();
        assertEquals(View.GONE, live.findViewById(R.id.teacher_introduce_layout).getVisibility());
    }

    @Test
    public void backLeavesTheRoomAndDisconnects() throws Exception {
        open("token-1");
        joined();
        // The back button finishes the screen, and the room then shows no sessions and no user
        // with this name.
        live.findViewById(R.id.back).performClick();
        assertTrue(live.isFinishing());
        settle(() -> room9001().sessions.isEmpty());
        assertTrue(room9001().sessions.isEmpty());
        assertFalse(room9001().users.values().toString().contains("小明"));

        // the room opened again: the closed screen takes none of its chat
        LiveActivity closed = live;
        // The finished screen is destroyed and a new one is built from the same intent, as
        // reopening the room does.
        screen.pause().stop().destroy();
        screen = Robolectric.buildActivity(LiveActivity.class, closed.getIntent()).setup();
        live = screen.get();
        joined();
        otherJoins();
        other.chat("u-other", "小红", "老师好");
        settle(() -> chats().size() == 1);
        assertEquals("小红: 老师好", chats().get(0));
        // chats() reads the live field, so switching it back checks the destroyed screen's list.
        live = closed;
        assertTrue(chats().isEmpty());
    }

    @Test
    public void aRefusedLoginToasts() throws Exception {
        // An empty token makes the login fail: the screen toasts and the room keeps no session.
        open("");
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录失败，请退出重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(room9001().sessions.isEmpty());
    }

    @Test
    public void aStreamWhoseMediaIdsAreRefusedIsNotPlayedAndChatStaysClosed() throws Exception {
        int left = LiveRoutes.mediaIdsLeft;
        // No media ids are left in the stub, so the stream cannot be played; the finally block
        // restores the static for the other tests.
        LiveRoutes.mediaIdsLeft = 0;
        try {
            open("token-1");
            settle(() -> online().equals("2人在线"));
            otherJoins();
            other.chat("u-other", "小红", "老师好");
            // The other member's own push proves the chat reached the room, yet the screen shows
            // no row and keeps loading.
            settle(() -> other.pushed.toString().contains("老师好"));
            page.settle(500);
            assertFalse(playing());
            assertEquals(View.VISIBLE, live.findViewById(R.id.live_loading_layout).getVisibility());
            assertTrue(chats().isEmpty());
        } finally {
            LiveRoutes.mediaIdsLeft = left;
        }
    }
}
