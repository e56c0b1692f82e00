package tv.buka.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LiveRoutes;
import stubserver.ReplacementServer;
import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.RoomMember;
import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.listener.ChatListener;
import tv.buka.sdk.listener.MediaListener;
import tv.buka.sdk.listener.StreamListener;
import tv.buka.sdk.listener.UserListener;

@RunWith(RobolectricTestRunner.class)
public class LiveSdkTest {

    final List<String> events = new ArrayList<>();

    static void settle(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void joinsPlaysTheTeacherChatsAndLeaves() throws Exception {
        ReplacementServer.start();
        BukaSDK.getInstance().init(RuntimeEnvironment.getApplication(), "org-7f3a21");
        StreamListener played = new StreamListener() {
            public void onStreamPublishSuccess(Stream s, SurfaceView v) { }
            public void onStreamPublishError(SurfaceView v) { }
            public void onStreamPlaySuccess(Stream s, SurfaceView v) { events.add("played " + s.getUserNickname()); }
            public void onStreamPlayError(SurfaceView v) { events.add("play error"); }
        };
        UserManager.getInstance().addListener(new UserListener() {
            public void onUserNumChanged(int num) { events.add("num " + num); }
            public void onUserChanged() { }
            public void onUserIn(User user) { }
            public void onUserOut(User user) { }
            public void onUserLoginSuccess() { events.add("login"); }
            public void onUserLoginError() { events.add("login error"); }
            public void onUserOff() { }
        });
        MediaManager.getInstance().addListener(new MediaListener() {
            public void onStreamCreated(Stream s) { }
            public void onPlayDisconnet(Stream s) { }
            public void onPublishDisconnet(Stream s) { }
            public void onStreamDestroyed(Stream s) { events.add("destroyed"); }
            public void onStreamChanged() {
                for (Stream s : MediaManager.getInstance().getStreamList()) {
                    if (!MediaManager.getInstance().isPlay(s)) {
                        MediaManager.getInstance().startPlay(new SurfaceView(RuntimeEnvironment.getApplication()), s, played);
                    }
                }
            }
        });
        ChatManager.getInstance().addListener(new ChatListener() {
            public void onChatChanged() { }
            public void onChatRecv(Chat chat) { events.add("chat " + chat.getUserNickname() + ": " + chat.getMessage()); }
        });

        ConnectManager.getInstance().connect("9001", "stu1", "token-1", "小明", 2);
        settle(() -> events.contains("played 王老师"));
        assertTrue(events.toString(), events.contains("login") && events.contains("num 2") && events.contains("played 王老师"));

        RoomMember other = new RoomMember("9001");
        other.login("u-other", "小红");
        settle(() -> events.contains("num 3"));
        assertTrue(ChatManager.getInstance().sendChatMsg("你好"));
        settle(() -> events.contains("chat 小明: 你好") && other.pushed.size() > 2);
        other.chat("u-other", "小红", "hi");
        other.leave();
        settle(() -> events.contains("chat 小红: hi") && events.contains("num 2"));
        assertTrue(other.pushed.toString(), other.pushed.toString().contains("11 {") && other.pushed.toString().contains("你好"));
        assertTrue(events.toString(), events.contains("chat 小红: hi") && events.contains("num 2"));

        ConnectManager.getInstance().disconnect();
        settle(() -> LiveRoutes.rooms.get("9001").sessions.isEmpty());
        assertEquals(1, LiveRoutes.rooms.get("9001").users.size());
    }
}
