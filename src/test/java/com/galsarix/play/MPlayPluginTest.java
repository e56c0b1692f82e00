/*
 * Tests MPlayPlugin and the screens it starts: the video player, quiz, quiz result and ask
 * screens. The page's play or playWeClass call starts VideoPlayActivity on the application;
 * playing builds it and waits until its loading view hides. The stub PlayRoutes keeps logs, learn
 * times, visits and questions in static lists that posted and logsOf filter by access token, so
 * each test uses its own token. setUp sets an active Wi-Fi network, uid 7, display quality 1 and
 * speed 1.0 before each test. tearDown stops every player's video so none calls back during the
 * next test.
 */
package com.galsarix.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsarix.download.db.DBCommon;
import com.gxb.huixiaoke.R;
import com.valrito.u.student.Constants;
import com.valrito.u.student.PageBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.socket.client.IO;
import io.socket.client.Socket;
import stubserver.PlayRoutes;

@RunWith(RobolectricTestRunner.class)
public class MPlayPluginTest {

    /**
     * Two units: the first can open and holds chapters 101 and 102; the second cannot open and
     * holds 103, titled "2-1 练习", which the end-of-chapter test expects to play after 102.
     */
    static final String TREE = "[{\"unitId\":\"u1\",\"title\":\"第一章\",\"canOpen\":true,\"itemList\":[{\"itemId\":\"i1\",\"title\":\"1 导入\",\"chapterList\":["
            + "{\"chapterId\":\"101\",\"title\":\"1-1 课程导入\",\"learnStatus\":\"1\"},{\"chapterId\":\"102\",\"title\":\"1-2 基本概念\",\"learnStatus\":\"0\"}]}]},"
            + "{\"unitId\":\"u2\",\"title\":\"第二章\",\"canOpen\":false,\"itemList\":[{\"itemId\":\"i2\",\"title\":\"2 练习\",\"chapterList\":["
            + "{\"chapterId\":\"103\",\"title\":\"2-1 练习\",\"learnStatus\":\"2\"}]}]}]";

    private final Application app = RuntimeEnvironment.getApplication();
    private PageBridge page;
    private final List<VideoPlayActivity> players = new ArrayList<>();

    @Before
    public void setUp() {
        PageBridge.newProcess();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made the active one.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // uid 7 matches the "7" in the play arguments and the b=7 of the second device's socket.
        app.getSharedPreferences("gxb-hybrid", 0).edit().putString("uid", "7").commit();
        // Reset each time because a test changes the speed to 1.5X.
        Constants.isHighDisplay = 1;
        Constants.CURRENT_PLAYSPEED = 1.0f;
    }

    @After
    public void tearDown() {
        PlayRoutes.logServiceDown = false;
        // a video still preparing must not call back into the next test's process
        for (VideoPlayActivity player : players) {
            io.vov.vitamio.widget.VideoView video = player.findViewById(R.id.videoview);
            video.stopPlayback();
        }
    }

    /** The page's "play" arguments for a chapter of class 21 (type "0": data is the chapter tree). */
    static String playArgs(String chapterId, String token) {
        // Ten string arguments: class 21, chapter, 3, 4, token, the quoted tree, type "0", title,
        // 7, 1; playsALocalFile passes type "1" with a file path in the tree's place.
        return "[\"21\",\"" + chapterId + "\",\"3\",\"4\",\"" + token + "\"," + JSONObject.quote(TREE) + ",\"0\",\"title\",\"7\",\"1\"]";
    }

    /** Starts the screen the plugin asked for and waits until its video is prepared. */
    private VideoPlayActivity player() throws Exception {
        return playing().get();
    }

    private ActivityController<VideoPlayActivity> playing() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        // Kept so tearDown can stop its video.
        players.add(player.get());
        View loading = player.get().findViewById(R.id.video_start_loading);
        // until polls at most 200 times 50 ms, about 10 s.
        assertTrue("prepared", until(() -> loading.getVisibility() == View.GONE));
        return player;
    }

    /** Plays until the player starts its quiz, then shows the quiz over it, paused beneath as the host does. */
    private ActivityController<ExaminationActivity> quiz(ActivityController<VideoPlayActivity> player) {
        // Steps the clock up to 400 times 100 ms, 40 s, until a start is recorded; peek leaves it
        // for getNextStartedActivity below.
        for (int i = 0; i < 400 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            advance(100);
        }
        // The player is paused before the quiz is set up, in the host's order.
        player.pause();
        return Robolectric.buildActivity(ExaminationActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** The quiz has finished: the host pauses it, hands its result to the player and resumes the player. */
    private void leave(ActivityController<ExaminationActivity> quiz, ActivityController<VideoPlayActivity> player) {
        // Order matters: the quiz pauses, its result reaches the player, then the player resumes.
        quiz.pause();
        shadowOf(player.get()).receiveResult(quiz.get().getIntent(), shadowOf(quiz.get()).getResultCode(), shadowOf(quiz.get()).getResultIntent());
        player.resume();
    }

    private <T extends Activity> T screen(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails if the next recorded start is another screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private boolean until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            page.settle(50);
        }
        // Returns the last check, so callers assert on it.
        return condition.call();
    }

    /** Moves the clock: the player's position and the screens' timers follow it. */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int count(String dir) {
        String[] files = new File(dir).list();
        // A missing directory counts as zero files.
        return files == null ? 0 : files.length;
    }

    private static int posted(java.util.List<?> list, String token) {
        int n = 0;
        // Counts posts carrying the token either as JSON ("access_token":"t1") or in a map's
        // string form (access_token=t1,), holding the list's lock while iterating.
        synchronized (list) {
            for (Object o : list) {
                n += o.toString().contains("\"access_token\":\"" + token + "\"") || o.toString().contains("access_token=" + token + ",") ? 1 : 0;
            }
        }
        return n;
    }

    private static String logsOf(String token) {
        StringBuilder states = new StringBuilder();
        synchronized (PlayRoutes.logs) {
            for (com.google.gson.JsonObject post : PlayRoutes.logs) {
                // Joins the state of every log entry in posts whose query token matches, e.g.
                // "play pause listening ".
                if (post.getAsJsonObject("query").get("access_token").getAsString().equals(token)) {
                    for (com.google.gson.JsonElement e : post.getAsJsonArray("logs")) {
                        states.append(e.getAsJsonObject().get("state").getAsString()).append(' ');
                    }
                }
            }
        }
        return states.toString();
    }

    @Test
    public void playsTheChapterLogsItAndTellsThePageWhenItCloses() throws Exception {
        page = new PageBridge();
        String id = page.exec("MPlayPlugin", "play", playArgs("101", "t1"));
        // The page's call is answered OK with "js call init ok".
        assertNotNull(page.await(id + " OK js call init ok", 1000));
        // Peeked, not taken, so this request can later carry the player's result back to the page.
        Intent request = shadowOf(app).peekNextStartedActivity();
        VideoPlayActivity player = player();
        assertEquals("1-1 课程导入", text(player, R.id.section_name));
        // Two groups, one per unit in the tree.
        assertEquals(2, ((ExpandableListView) player.findViewById(R.id.id_tree)).getExpandableListAdapter().getGroupCount());
        // The stream fetched is lesson101's 360p file.
        assertTrue(page.server.log.contains("GET files.example/media/lesson101_trans360p.mp4"));
        // The subtitle is saved under VIDEO_SRT_PATH, named by the chapter title.
        assertTrue("subtitle saved", until(() -> new File(Constants.VIDEO_SRT_PATH + "1-1 课程导入.srt").exists()));
        // the next prepare shows the saved subtitle (the layout's srt view gets id 2)
        player.findViewById(R.id.replayItem_layout).performClick();
        io.vov.vitamio.widget.VideoView video = player.findViewById(R.id.videoview);
        // Replay prepares the video again; one second in, the subtitle view shows the first line.
        assertTrue(until(video::isPlaying));
        advance(1000);
        assertEquals("欢迎来到第一节", text(player, 2));

        advance(10000);
        player.findViewById(io.vov.vitamio.R.id.mediacontroller_play_pause).performClick();
        // After 10 s of play, pause must have posted play and pause logs and exactly one learn
        // time.
        assertTrue(until(() -> logsOf("t1").contains("play") && logsOf("t1").contains("pause") && posted(PlayRoutes.learnTimes, "t1") == 1));
        assertTrue(logsOf("t1"), logsOf("t1").endsWith("pause listening "));

        // Back finishes the player with RESULT_OK; handing that to the page activity makes the
        // page's changeStatus run.
        player.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        shadowOf(page.activity).receiveResult(request, Activity.RESULT_OK, null);
        assertNotNull(page.await("js: window.changeStatus()", 1000));
    }

    @Test
    public void playsTheDownloadedCopyInsteadOfTheStream() throws Exception {
        page = new PageBridge();
        // A copy in DOWNLOAD_PATH plus a download row with state 4 and its file name make the
        // player show the file name as title and fetch no transcoded stream.
        File copy = new File(Constants.DOWNLOAD_PATH, "lesson102.mp4");
        copy.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/play/media/lesson102.mp4").toPath(), copy.toPath());
        ContentValues row = new ContentValues();
        row.put(DBCommon.DownloadColumns.CHAPTERID, 102);
        row.put(DBCommon.DownloadColumns.STATE, 4);
        row.put(DBCommon.DownloadColumns.VIDEONAME, "lesson102.mp4");
        app.getContentResolver().insert(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, row);

        try {
            page.exec("MPlayPlugin", "play", playArgs("102", "d1"));
            VideoPlayActivity player = player();
            assertEquals("lesson102", text(player, R.id.section_name));
            assertFalse(page.server.log.toString().contains("lesson102_trans"));
        } finally {
            // the download area's database outlives the test
            app.getContentResolver().delete(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, "chapterId = ?", new String[]{"102"});
        }
    }

    @Test
    public void playWeClassPostsTheVisitOnlyWithATokenAndPlaysThePromo() throws Exception {
        page = new PageBridge();
        String id = page.exec("MPlayPlugin", "playWeClass", "[{\"uid\":\"7\",\"access_token\":\"w1\",\"classId\":\"21\",\"className\":\"宣传片\","
                + "\"promotionalVideo\":\"https://files.example/media/promo.mp4\"}]");
        VideoPlayActivity player = player();
        assertEquals("宣传片", text(player, R.id.section_name));
        assertTrue(page.server.log.contains("GET files.example/media/promo.mp4"));
        // Exactly one visit is posted with the token w1.
        assertTrue(until(() -> posted(PlayRoutes.visits, "w1") == 1));
        // No ERROR answer within 200 ms.
        assertNull("no invalid action", page.await(id + " ERROR", 200));

        Thread.sleep(600);
        int visits = PlayRoutes.visits.size();
        // Without access_token the visit count stays the same.
        page.exec("MPlayPlugin", "playWeClass", "[{\"uid\":\"7\",\"classId\":\"21\",\"promotionalVideo\":\"https://files.example/media/promo.mp4\"}]");
        player();
        assertEquals(visits, PlayRoutes.visits.size());
    }

    @Test
    public void playsALocalFile() throws Exception {
        page = new PageBridge();
        String path = new File("stubs/server/data/play/media/lesson102.mp4").getAbsolutePath();
        // Type "1" with an absolute file path plays the local file.
        page.exec("MPlayPlugin", "play", "[\"21\",\"102\",\"3\",\"4\",\"l1\"," + JSONObject.quote(path) + ",\"1\",\"1-2 本地\",\"7\",\"1\"]");
        VideoPlayActivity player = player();
        // The section list is hidden for a local file.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.section_list).getVisibility());
        io.vov.vitamio.widget.VideoView video = player.findViewById(R.id.videoview);
        long before = video.getCurrentPosition();
        advance(5000);
        // Five seconds on the clock move the position at least 5000 ms while it keeps playing.
        assertTrue(video.getCurrentPosition() - before >= 5000 && video.isPlaying());
        assertFalse(page.server.log.toString().contains("lesson102"));
    }

    @Test
    public void seekIsClampedToTheFurthestPointWatched() throws Exception {
        page = new PageBridge();
        page.exec("MPlayPlugin", "play", playArgs("101", "s1"));
        VideoPlayActivity player = player();
        SeekBar bar = player.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        io.vov.vitamio.widget.VideoView video = player.findViewById(R.id.videoview);

        drag.onStartTrackingTouch(bar);
        // 250 of the bar lands on 30 s, a quarter of the 120 s chapter; 750 would be 90 s, past
        // the 40 s watched, so it is held at 40 s with the first-look toast.
        bar.setProgress(750);
        drag.onStopTrackingTouch(bar);
        assertEquals("held at maxViewTime 40 s", 40000, video.getCurrentPosition());
        assertEquals(app.getString(R.string.video_firstLook_tip), ShadowToast.getTextOfLatestToast());

        drag.onStartTrackingTouch(bar);
        bar.setProgress(250);
        drag.onStopTrackingTouch(bar);
        assertEquals(30000, video.getCurrentPosition());
    }

    @Test
    public void quizOpensAtItsTimeAndIsGradedOnEveryOption() throws Exception {
        page = new PageBridge();
        page.exec("MPlayPlugin", "play", playArgs("101", "q1"));
        player();
        // Just past 30 s the quiz screen opens.
        advance(30500);
        ExaminationActivity quiz = screen(ExaminationActivity.class);
        assertEquals("随堂测验 1 / 2", text(quiz, R.id.examination_title));
        ListView options = quiz.findViewById(R.id.answer_list);
        // question 1 (2 and 4 are right): only "2" is picked, so it is wrong
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        advance(100);
        // the row redrawn, as a scroll does, keeps the pick
        options.getAdapter().getView(0, null, options);
        // A right-to-left fling, x 400 to 200 at -1000 px/s, goes to question 2.
        quiz.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0),
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 100, 0), -1000, 0);
        assertEquals("随堂测验 2 / 2", text(quiz, R.id.examination_title));
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        advance(100);
        // Commit grades the quiz: one right and one wrong, and the first row shows its right
        // answer and "错误".
        quiz.findViewById(R.id.examination_commit).performClick();

        ExaminationResultActivity result = screen(ExaminationResultActivity.class);
        ListView rows = result.findViewById(R.id.examination_listview);
        View header = rows.getAdapter().getView(0, null, rows);
        assertEquals("答对 1 题", ((TextView) header.findViewById(R.id.result_right_lable)).getText().toString());
        assertEquals("答错 1 题", ((TextView) header.findViewById(R.id.result_wrong_lable)).getText().toString());
        View first = rows.getAdapter().getView(1, null, rows);
        assertEquals("正确答案：AC", ((TextView) first.findViewById(R.id.right_answer_lable)).getText().toString());
        assertEquals("错误", ((TextView) first.findViewById(R.id.question_result)).getText().toString());
    }

    @Test
    public void aQuizClosedUnansweredOpensAgainButAnAnsweredOneDoesNot() throws Exception {
        page = new PageBridge();
        page.exec("MPlayPlugin", "play", playArgs("101", "q2"));
        ActivityController<VideoPlayActivity> player = playing();
        ActivityController<ExaminationActivity> quiz = quiz(player);
        // A volume key does not close the quiz; its close button leaves it unanswered.
        quiz.get().onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse("a volume key leaves the quiz open", quiz.get().isFinishing());
        quiz.get().findViewById(R.id.close).performClick();
        leave(quiz, player);
        // the player steps back a second and reaches the quiz again
        quiz = quiz(player);
        // The player's current time, in seconds, is back at 30 when the quiz returns.
        assertEquals(30, player.get().getCurrentDuratoin());
        ListView options = quiz.get().findViewById(R.id.answer_list);
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        advance(100);
        quiz.get().findViewById(R.id.examination_commit).performClick();
        // Committing starts the result screen.
        assertEquals(ExaminationResultActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        leave(quiz, player);
        advance(100);
        // After an answered quiz the player passes 30 s without starting another.
        assertEquals(30, player.get().getCurrentDuratoin());
        assertNull("answered: not again", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theResultScreenOpensWithoutAResult() {
        // With no extras the result header still shows zero right.
        ExaminationResultActivity result = Robolectric.buildActivity(ExaminationResultActivity.class,
                new Intent(app, ExaminationResultActivity.class)).setup().get();
        ListView rows = result.findViewById(R.id.examination_listview);
        assertEquals("答对 0 题", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.result_right_lable)).getText().toString());
    }

    @Test
    public void askRefusesAnEmptyTitleThenPostsTheQuestionAndCloses() throws Exception {
        page = new PageBridge();
        page.exec("MPlayPlugin", "play", playArgs("101", "a1"));
        VideoPlayActivity player = player();
        player.findViewById(R.id.ask).performClick();
        AskActivity ask = screen(AskActivity.class);
        View commit = ask.findViewById(R.id.ask_commit);
        ((EditText) ask.findViewById(R.id.content_edit)).setText("第 30 秒的例子没看懂");
        // Committing with an empty title only toasts title_null_tip.
        commit.performClick();
        assertEquals(app.getString(R.string.title_null_tip), ShadowToast.getTextOfLatestToast());

        ((EditText) ask.findViewById(R.id.title_edit)).setText("例子");
        commit.performClick();
        assertTrue(until(ask::isFinishing));
        assertEquals(app.getString(R.string.ask_commit_success), ShadowToast.getTextOfLatestToast());
        String last = PlayRoutes.questions.get(PlayRoutes.questions.size() - 1).toString();
        // The stub must receive class, chapter, title and message in this order.
        assertEquals("{\"classId\":\"21\",\"chapterId\":\"101\",\"title\":\"例子\",\"message\":\"第 30 秒的例子没看懂\"}", last);
    }

    @Test
    public void failedLogAndLearnTimeAreSavedThenResentAtPluginStart() throws Exception {
        // With the log service down, one section log file and one learn-time file are saved and no
        // log reaches the stub.
        PlayRoutes.logServiceDown = true;
        page = new PageBridge();
        page.exec("MPlayPlugin", "play", playArgs("101", "r1"));
        VideoPlayActivity player = player();
        advance(5000);
        player.findViewById(io.vov.vitamio.R.id.mediacontroller_play_pause).performClick();
        assertTrue("saved", until(() -> count(Constants.SECTION_LOG_PATH) == 1 && count(Constants.LEARN_TIME_PATH) == 1));
        assertEquals("", logsOf("r1"));

        PlayRoutes.logServiceDown = false;
        // A new page playing another chapter resends the r1 log and learn time and empties both
        // directories.
        page = new PageBridge();
        page.exec("MPlayPlugin", "play", playArgs("102", "r2"));
        assertTrue("resent", until(() -> logsOf("r1").contains("pause") && posted(PlayRoutes.learnTimes, "r1") == 1
                && count(Constants.SECTION_LOG_PATH) == 0 && count(Constants.LEARN_TIME_PATH) == 0));
    }

    @Test
    public void aSecondDeviceWithTheSameUidPausesThePlayer() throws Exception {
        page = new PageBridge();
        page.exec("MPlayPlugin", "play", playArgs("101", "c1"));
        VideoPlayActivity player = player();
        assertTrue(player.isPlaying());
        // A socket.io client emitting "start" with the same uid acts as a second device.
        Socket other = IO.socket("https://anticheat.service.example/?a=0.5&b=7");
        other.connect();
        other.emit("start", "{\"a\":0.5,\"b\":\"7\"}");
        try {
            assertTrue(until(() -> !player.isPlaying()));
            assertTrue(until(() -> conflictDialog() != null));
            assertTrue(conflictDialog().startsWith("检测到账号在多个设备播放视频"));
            // paused at 2.99 s, the progress ticks every 10 ms and each asks for a frame, which moves
            // Robolectric's clock on by itself: the page's clock still keeps pace with real time
            ((io.vov.vitamio.widget.VideoView) player.findViewById(R.id.videoview)).seekTo(2990);
            long clock = SystemClock.uptimeMillis(), real = System.currentTimeMillis();
            page.host = () -> assertTrue(SystemClock.uptimeMillis() - clock <= System.currentTimeMillis() - real + 1000);
            page.settle(1500);
            // The current time still reads 00:02 while paused.
            assertEquals("00:02", text(player, io.vov.vitamio.R.id.mediacontroller_time_current));
        } finally {
            // The other device disconnects even when an assertion fails.
            other.disconnect();
        }
    }

    /** The message of the player's AlertDialogBuilder dialog on screen, or null. */
    private static String conflictDialog() {
        // The first showing dialog that has a message view gives the text.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.message);
            if (dialog.isShowing() && message != null) {
                return message.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void speedQualityFullScreenAndTheNextChapterAfterTheEnd() throws Exception {
        page = new PageBridge();
        page.exec("MPlayPlugin", "play", playArgs("102", "e1"));
        VideoPlayActivity player = player();
        io.vov.vitamio.widget.VideoView video = player.findViewById(R.id.videoview);

        player.findViewById(R.id.play_speed).performClick();
        PopupWindow speeds = shadowOf(app).getLatestPopupWindow();
        // mode2 sets 1.5X: 2000 ms on the clock moves the video 3000 ms, give or take 100.
        speeds.getContentView().findViewById(R.id.mode2).performClick();
        assertEquals("1.5X", text(player, R.id.play_speed));
        long before = video.getCurrentPosition();
        advance(2000);
        assertEquals(before + 3000, video.getCurrentPosition(), 100);

        player.findViewById(R.id.play_display).performClick();
        PopupWindow qualities = shadowOf(app).getLatestPopupWindow();
        // mode3 closes the popup, shows "高清" and fetches the 720p file.
        qualities.getContentView().findViewById(R.id.mode3).performClick();
        assertFalse(qualities.isShowing());
        assertEquals("高清", text(player, R.id.play_display));
        assertTrue(until(() -> page.server.log.contains("GET files.example/media/lesson102_trans720p.mp4") && video.isPlaying()));

        player.findViewById(R.id.full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.findViewById(R.id.full_screen).performClick();

        // At 1.5X the rest of the 90 s chapter takes two thirds of its length, e.g. from 10 s:
        // 80000 * 2 / 3 + 500 = 53833 ms.
        advance((90000 - video.getCurrentPosition()) * 2 / 3 + 500);
        assertEquals(View.VISIBLE, player.findViewById(R.id.play_over_tip_page).getVisibility());
        // A five-second countdown; after it the next chapter's title appears.
        assertEquals("5 秒后播放下一节", text(player, R.id.playnext_count_down));
        advance(5000);
        assertTrue(until(() -> text(player, R.id.section_name).equals("2-1 练习")));
    }

    @Test
    public void leavingDuringTheCountdownPlaysNoNextChapter() throws Exception {
        page = new PageBridge();
        page.exec("MPlayPlugin", "play", playArgs("101", "n1"));
        ActivityController<VideoPlayActivity> player = playing();
        io.vov.vitamio.widget.VideoView video = player.get().findViewById(R.id.videoview);
        // Chapter 101 is 120 s long at speed 1.0, so 500 ms past its end shows the tip.
        advance(120000 - video.getCurrentPosition() + 500);
        View tip = player.get().findViewById(R.id.play_over_tip_page);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // Back, then destroy; five seconds later the tip is unchanged and no request for chapter
        // 102 with n1 was made.
        player.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        player.pause().stop().destroy();
        advance(5000);
        page.settle(500);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertFalse(page.server.log.toString().contains("chapter/102?access_token=n1"));
    }
}
