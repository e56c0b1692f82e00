/*
 * Tests the download plugin end to end against a local replacement server whose DownloadRoutes
 * statics can slow or cut file responses. Each test starts from a fresh process state on Wi-Fi
 * with free storage and runs actions through a PageBridge. It then polls the download content
 * provider, the page's received messages and the server log until the expected state appears. Rows
 * are read as "state videoName downloaded/total". Finished rows show state 4, failed tasks report
 * 3, and paused tasks show row state 0 while the status query reports 2. The After hook resets the
 * routes and empties the download and subtitle folders so tests do not share files.
 */
package com.galsarix.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.Formatter;

import com.galsarix.download.db.DBCommon;
import com.gxb.huixiaoke.R;
import com.valrito.u.student.Constants;
import com.valrito.u.student.PageBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import stubserver.DownloadRoutes;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MDownloadPluginTest {

    /** Long enough for a loaded machine; the waits end as soon as their condition holds. */
    private static final long WAIT = 20000;

    /**
     * Arguments for the class 11, unit 1 queries; in these tests that unit holds chapters 301 and
     * 302.
     */
    private static final String UNIT_1 = "[{\"classId\":\"11\",\"unitId\":\"1\"}]";

    private final Application app = RuntimeEnvironment.getApplication();
    private PageBridge page;
    /**
     * Marks where this test's requests start in the server log, so requested() and the timeout
     * message skip entries from earlier tests.
     */
    private final int logFrom = ReplacementServer.start().log.size();

    @Before
    public void aNewProcessOnWifi() {
        PageBridge.newProcess();
        network(ConnectivityManager.TYPE_WIFI);
        // The "page" preference is left as "downloading" here; the last test switches it to
        // "download" to get the no-space toast.
        prefs("page", "downloading");
        // 1000 blocks, 500 free and 500 available; the free-space answer is expected as 500 × 4096
        // bytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
    }

    @After
    public void letTheFinishPushesRun() throws Exception {
        // The routes are reset before sleeping so a download still in flight finishes unthrottled;
        // the 900 ms lets its finish pushes run before the next test.
        DownloadRoutes.pauseMs = 0;
        DownloadRoutes.cutAfter = -1;
        Thread.sleep(900);
        for (String dir : new String[]{Constants.DOWNLOAD_PATH, Constants.VIDEO_SRT_PATH}) {
            File[] files = new File(dir).listFiles();
            // listFiles returns null when the folder does not exist, hence the null check; only
            // files are deleted.
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    @Test
    public void startOnWifiDownloadsTheBatchAndPushesTheProgress() throws Exception {
        page = new PageBridge();

        // chapters turns "class/unit/chapter" triples into the start arguments; 301 and 302 are in
        // unit 1, and 303 is in unit 2.
        String id = page.exec("MDownloadPlugin", "start", chapters("11/1/301", "11/1/302", "11/2/303"));

        String reply = page.await(id + " OK", WAIT);
        assertTrue(reply, reply.contains("\"chapterId\":301") && reply.contains("\"chapterId\":303"));
        // Waits for three rows with none in states 0 to 3: the regex looks for "=d " in the map's
        // toString, so "{301=4 a 1/1, 302=3 b 0/5}" still matches and the wait goes on.
        waitFor(() -> rows().size() == 3 && !rows().toString().matches(".*=[0-3] .*"), WAIT);
        assertEquals("4 1-1 Introduction.mp4 3072/3072", row(301));
        assertEquals("4 1-2 Methods.mp4 5120/5120", row(302));
        // Chapter 303 is saved as "2-1 Practice.mp4" with v1's bytes, while 302 is saved as "1-2
        // Methods.mp4" with v2's bytes.
        assertArrayEquals(served("video/v1_trans360p.mp4"), local("2-1 Practice.mp4"));
        assertArrayEquals(served("video/v2_trans360p.mp4"), local("1-2 Methods.mp4"));
        assertNotNull(page.await("\"chapterId\":303,\"chapterIndex\":0,\"downloadProgress\":1.0,\"state\":4", WAIT));
        assertNotNull(page.await("js: window.downloadFinishDefault([])", WAIT));
        // Each chapter's detail is fetched with refresh=no and the token from the arguments.
        assertTrue(requested("GET api.example/app/class/11/chapter/301?refresh=no&access_token=tk"));
        // The chapter's question data is stored under its chapter id.
        assertTrue(SPUtils.getQuestionData("301", app).contains("9001"));
        File srt = new File(Constants.VIDEO_SRT_PATH + "1-1 Introduction.srt");
        // The subtitle can land after the video, so it is awaited separately.
        waitFor(srt::exists, WAIT);
        assertArrayEquals(served("srt/c301.srt"), Files.readAllBytes(srt.toPath()));
    }

    @Test
    public void startsOnMobileDataOnlyWhenAllowedAndNotWithoutNetwork() throws Exception {
        // network(-1) runs before any page exists, so it only sets the state and sends no
        // broadcast.
        network(-1);
        page = new PageBridge();
        String id = page.exec("MDownloadPlugin", "start", chapters("11/1/301"));
        // A refused start answers nothing; only the toast tells the user.
        assertNull(page.await(id, 500));
        assertEquals(app.getString(R.string.no_network_check_label), ShadowToast.getTextOfLatestToast());

        network(ConnectivityManager.TYPE_MOBILE);
        id = page.exec("MDownloadPlugin", "start", chapters("11/1/301"));
        assertNull(page.await(id, 500));
        assertEquals(app.getString(R.string.download_noAllow_mobileNet), ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());

        // The isAllow preference lets downloads use mobile data; the start then replies OK and
        // shows the allow tip.
        prefs("isAllow", "true");
        id = page.exec("MDownloadPlugin", "start", chapters("11/1/301"));
        assertNotNull(page.await(id + " OK", WAIT));
        assertEquals(app.getString(R.string.network_allow_tip), ShadowToast.getTextOfLatestToast());
        waitFor(() -> "4 1-1 Introduction.mp4 3072/3072".equals(row(301)), WAIT);
    }

    @Test
    public void pausesAndResumesOneOrAll() throws Exception {
        // Slowing file responses by 300 ms keeps tasks running long enough to pause them.
        DownloadRoutes.pauseMs = 300;
        page = new PageBridge();
        page.exec("MDownloadPlugin", "start", chapters("11/1/301", "11/1/302"));
        // Once v2's file is requested, chapter 302 is in flight.
        waitFor(() -> requested("GET files.example/video/v2_trans360p.mp4"), WAIT);

        assertEquals("[1]", call("pause", "[{\"chapterId\":\"302\"}]"));
        // The paused row keeps state 0 and its partial size, while getAllTaskStatus reports 2 for
        // it.
        waitFor(() -> row(301).startsWith("4 ") && row(302).matches("0 .*/5120"), WAIT);
        assertEquals("2", state(302));
        page.exec("MDownloadPlugin", "resume", "[{\"chapterId\":\"302\"}]");
        waitFor(() -> row(302).startsWith("4 "), WAIT);

        page.exec("MDownloadPlugin", "start", chapters("11/2/303", "11/2/304"));
        // The request for 304's detail shows that the second batch has reached its last chapter.
        waitFor(() -> requested("GET api.example/app/class/11/chapter/304?refresh=no&access_token=tk"), WAIT);
        // An empty argument list pauses every running task.
        assertEquals("[1]", call("pause", "[]"));
        waitFor(() -> row(303).matches("0 .*/3072") && row(304).matches("0 .*/5120"), WAIT);
        assertEquals("2", state(303));
        assertEquals("2", state(304));
        page.exec("MDownloadPlugin", "resume", "[]");
        waitFor(() -> row(303).startsWith("4 ") && row(304).startsWith("4 "), WAIT);
        // Chapter 304, in unit 2, is saved as "2-2 Review.mp4".
        assertArrayEquals(served("video/v2_trans360p.mp4"), local("2-2 Review.mp4"));
    }

    @Test
    public void deletesByChapterAndFinishedTasksByClass() throws Exception {
        page = new PageBridge();
        page.exec("MDownloadPlugin", "start", chapters("11/1/301", "11/1/302", "12/3/401"));
        waitFor(() -> rows().size() == 3 && !rows().toString().matches(".*=[0-3] .*"), WAIT);

        // Chapter 401 is the only one in class 12, so deleting by class 12 removes it and its
        // file.
        assertEquals("[1]", call("deleteByChapterId", "[{\"chapterId\":\"301\"}]"));
        assertEquals("[1]", call("deleteByClassId", "[{\"classId\":\"12\"}]"));

        assertEquals("{302=4 1-2 Methods.mp4 5120/5120}", rows().toString());
        assertFalse(new File(Constants.DOWNLOAD_PATH + "1-1 Introduction.mp4").exists());
        assertFalse(new File(Constants.DOWNLOAD_PATH + "Other class 1.mp4").exists());
        assertTrue(new File(Constants.DOWNLOAD_PATH + "1-2 Methods.mp4").exists());
        // Deleting a chapter also clears its question data to the empty string.
        assertEquals("", SPUtils.getQuestionData("301", app));
    }

    @Test
    public void deletingARunningTaskStopsItAndTheQueueMovesOn() throws Exception {
        DownloadRoutes.pauseMs = 300;
        page = new PageBridge();
        page.exec("MDownloadPlugin", "start", chapters("11/1/301", "11/1/302", "11/2/303", "11/2/304"));
        waitFor(() -> requested("GET files.example/video/v2_trans360p.mp4"), WAIT);

        // Chapter 302 is deleted while its file is still downloading.
        assertEquals("[1]", call("deleteByChapterId", "[{\"chapterId\":\"302\"}]"));

        // The other three chapters must still finish, with no row left for 302.
        waitFor(() -> rows().size() == 3 && !rows().toString().matches(".*=[0-3] .*"), WAIT);
        assertFalse(rows().containsKey(302));
        assertFalse(new File(Constants.DOWNLOAD_PATH + "1-2 Methods.mp4").exists());
        assertArrayEquals(served("video/v2_trans360p.mp4"), local("2-2 Review.mp4"));
    }

    @Test
    public void answersTheSixQueries() throws Exception {
        // File responses stop after 4096 bytes, so 302's 5120-byte file fails and 3072-byte files
        // complete.
        DownloadRoutes.cutAfter = 4096;
        page = new PageBridge();
        page.exec("MDownloadPlugin", "start", chapters("11/1/301", "11/1/302", "11/2/303", "12/3/401"));
        // Three "=4 " separators split the rows text into four parts, so length 4 means exactly
        // three finished rows, plus 302 in state 3.
        waitFor(() -> "3".equals(state(302)) && rows().size() == 4 && rows().toString().split("=4 ").length == 4, WAIT);

        // The unit query lists unit 1 only: 301 finished and 302 failed, without unit 2's 303.
        String unit = call("getStatusByClassIdAndUnitId", UNIT_1);
        assertTrue(unit, unit.contains("\"chapterId\":301,\"chapterName\":\"Chapter 301\",\"chapterIndex\":0,\"downloadProgress\":1.0,\"state\":4"));
        assertTrue(unit, unit.contains("\"chapterId\":302,") && unit.contains("\"state\":3,") && !unit.contains("\"chapterId\":303,"));
        // The answer is compared whole, so key order and every count are fixed: unit 1 has two
        // tasks with one finished, and unit 2 has one of one.
        assertEquals("{\"classId\":\"11\",\"finishedTasksNum\":0,\"downloadingUnitNum\":0,\"unitModel\":[{\"unitId\":1,\"allTasksNum\":2,\"finishTasksNum\":1,\"unitIndex\":0},{\"unitId\":2,\"allTasksNum\":1,\"finishTasksNum\":1,\"unitIndex\":0}]}",
                call("getTaskNumByClassId", "[{\"classId\":\"11\"}]"));
        // Only 302 is unfinished here; after a full restart the same call answers [0].
        assertEquals("[1]", call("getAllTaskNum", "[]"));
        String classes = call("getAllClassesAndFinishedTask", "[]");
        // Class 11 has 301 and 303 finished, and class 12 has 401.
        assertTrue(classes, classes.contains("{\"classId\":\"11\",\"finishedTasksNum\":2,") && classes.contains("{\"classId\":\"12\",\"finishedTasksNum\":1,"));
        String detail = call("getTaskDetailByClassId", "[{\"classId\":\"11\",\"uid\":\"7\"}]");
        assertTrue(detail, detail.startsWith("[{\"unitId\":1,\"allTasksNum\":2,\"finishTasksNum\":0,\"unitName\":\"Unit 1\",\"unitIndex\":1,\"videoModels\":[{\"uid\":0,\"unitIndex\":0,\"chapterId\":301,"));
        // The detail lists finished videos with their local paths; the failed 302 is absent.
        assertTrue(detail, detail.contains("\"unitId\":2,") && detail.contains("\"videoPath\":\"" + Constants.DOWNLOAD_PATH + "2-1 Practice.mp4\"") && !detail.contains("\"chapterId\":302,"));
        // The status list holds only the unfinished task, 302 in state 3.
        JSONArray status = new JSONArray(call("getAllTaskStatus", "[]"));
        assertEquals(1, status.length());
        assertEquals(302, status.getJSONObject(0).getInt("chapterId"));
        assertEquals(3, status.getJSONObject(0).getInt("state"));
    }

    @Test
    public void aDownloadCutOffFailsAndResumesWhole() throws Exception {
        // Cutting at 2048 of 5120 bytes fails the task and leaves the partial file on disk.
        DownloadRoutes.cutAfter = 2048;
        page = new PageBridge();
        page.exec("MDownloadPlugin", "start", chapters("11/1/302"));
        waitFor(() -> "3".equals(state(302)), WAIT);
        assertEquals("0 1-2 Methods.mp4 2048/5120", row(302));
        assertEquals(2048, new File(Constants.DOWNLOAD_PATH + "1-2 Methods.mp4").length());

        DownloadRoutes.cutAfter = -1;
        page.exec("MDownloadPlugin", "resume", "[{\"chapterId\":\"302\"}]");
        // After resume the file must equal the served one byte for byte, whatever partial data was
        // there before.
        waitFor(() -> row(302).equals("4 1-2 Methods.mp4 5120/5120"), WAIT);
        assertArrayEquals(served("video/v2_trans360p.mp4"), local("1-2 Methods.mp4"));
    }

    @Test
    public void aFailedDetailRequestGetsNoVideoAndTheBatchGoesOn() throws Exception {
        page = new PageBridge();
        // 309's detail request is made, but its row stays "0 null 0/0" and reports failed, while
        // 301 in the same batch still downloads.
        page.exec("MDownloadPlugin", "start", chapters("11/1/309", "11/1/301"));
        waitFor(() -> "4 1-1 Introduction.mp4 3072/3072".equals(row(301)), WAIT);
        assertTrue(requested("GET api.example/app/class/11/chapter/309?refresh=no&access_token=tk"));
        assertEquals("0 null 0/0", row(309));
        assertEquals("3", state(309));
        // Only 301's video reaches the download folder.
        assertEquals("[1-1 Introduction.mp4]", java.util.Arrays.toString(new File(Constants.DOWNLOAD_PATH).list()));
    }

    @Test
    public void sizesOfRunningFinishedTasksAndFreeSpace() throws Exception {
        page = new PageBridge();
        page.exec("MDownloadPlugin", "start", chapters("11/1/301"));
        waitFor(() -> row(301).startsWith("4 "), WAIT);
        // A 3 s pause keeps 302 running so the size queries see it mid-way.
        DownloadRoutes.pauseMs = 3000;
        page.exec("MDownloadPlugin", "start", chapters("11/1/302"));
        // Size answers are prefixed with "n"; substring(1) leaves the byte count.
        waitFor(() -> Integer.parseInt(call("getCurrentDownloadingFileSize", "[]").substring(1)) > 0, WAIT);

        assertEquals("n5120", call("getTotalDownloadingFileSize", "[]"));
        assertTrue(Integer.parseInt(call("getCurrentDownloadingFileSize", "[]").substring(1)) < 5120);
        // 500 available blocks × 4096 bytes = 2048000 bytes, formatted as Formatter gives it for
        // this context.
        String free = Formatter.formatFileSize(app, 500L * 4096);
        assertEquals(free, call("getAvailableMemorySize", "[]"));
        // Only 301 is finished at 3072 bytes; once 302 ends the total is 3072 + 5120 = 8192.
        assertEquals("3072", call("getAllFinishedFileSize", "[]"));
        String sizes = call("getDownloadFileSize", "[]");
        assertTrue(sizes, sizes.startsWith("{\"allTaskNum\":1,\"totalFileSize\":5120,\"curFileSize\":0,\"finishedFileSize\":3072,\"availableSize\":\"" + free + "\""));
        DownloadRoutes.pauseMs = 0;
        waitFor(() -> "8192".equals(call("getAllFinishedFileSize", "[]")), WAIT);

        // no free space: a finish seen by the download manager page pauses all and tells the user
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 0);
        prefs("page", "download");
        page.exec("MDownloadPlugin", "start", chapters("11/2/303"));
        waitFor(() -> app.getString(R.string.download_Avail_null).equals(ShadowToast.getTextOfLatestToast()), WAIT);
        // With 0 available blocks the answer formats as "0 B".
        assertEquals("0 B", call("getAvailableMemorySize", "[]"));
    }

    @Test
    public void connectivityChangesPauseAndResumeTheQueue() throws Exception {
        DownloadRoutes.pauseMs = 300;
        page = new PageBridge();
        page.exec("MDownloadPlugin", "start", chapters("11/1/302"));
        waitFor(() -> requested("GET files.example/video/v2_trans360p.mp4"), WAIT);

        // A switch to mobile data without isAllow pauses the running task and shows the
        // not-allowed toast.
        network(ConnectivityManager.TYPE_MOBILE);
        page.settle(100);
        assertEquals(app.getString(R.string.download_noAllow_mobileNet), ShadowToast.getTextOfLatestToast());
        assertEquals("2", state(302));
        // Losing the network leaves the row at state 0 with a partial size, while the page was
        // told state 2 through changeProgress.
        network(-1);
        waitFor(() -> row(302).matches("0 .*/5120"), WAIT);
        assertEquals(app.getString(R.string.no_network_check_label), ShadowToast.getTextOfLatestToast());
        assertEquals("2", state(302));
        assertTrue(page.received.stream().anyMatch(m -> m.matches("js: window\\.changeProgress.*\"chapterId\":302,[^}]*\"state\":2,.*")));

        // Wi-Fi coming back resumes the task with no resume call.
        network(ConnectivityManager.TYPE_WIFI);
        waitFor(() -> row(302).equals("4 1-2 Methods.mp4 5120/5120"), WAIT);
    }

    @Test
    public void aRestartRestoresTheTasksAndDownloadsTheUnfinished() throws Exception {
        // Cutting at 4096 lets 301 finish and fails 302, so the restart has one unfinished task to
        // restore.
        DownloadRoutes.cutAfter = 4096;
        page = new PageBridge();
        page.exec("MDownloadPlugin", "start", chapters("11/1/301", "11/1/302"));
        waitFor(() -> "3".equals(state(302)) && row(301).startsWith("4 "), WAIT);
        String finished = entry(call("getStatusByClassIdAndUnitId", UNIT_1), 301);
        long finishedSize = Long.parseLong(call("getAllFinishedFileSize", "[]"));
        assertTrue(finished, finishedSize > 0 && new JSONObject(finished).getDouble("downloadProgress") == 1);

        DownloadRoutes.cutAfter = -1;
        // A new process and page with no start call: the restored unfinished task must download on
        // its own.
        PageBridge.newProcess();
        page = new PageBridge();

        waitFor(() -> "4 1-2 Methods.mp4 5120/5120".equals(row(302)), WAIT);
        assertEquals(finished, entry(call("getStatusByClassIdAndUnitId", UNIT_1), 301));
        // The finished total must grow by exactly 302's 5120 bytes.
        assertEquals("" + (finishedSize + 5120), call("getAllFinishedFileSize", "[]"));
        String unit = call("getStatusByClassIdAndUnitId", UNIT_1);
        assertTrue(unit, unit.contains("\"chapterId\":301,") && unit.contains("\"chapterId\":302,") && !unit.matches(".*\"state\":[0-3].*"));
        assertEquals("[0]", call("getAllTaskNum", "[]"));
    }

    /** Whether the server got this request since the page started. */
    private boolean requested(String request) {
        // Only looks at log entries added since this test began.
        return page.server.log.subList(logFrom, page.server.log.size()).contains(request);
    }

    private String chapters(String... classUnitChapter) {
        StringBuilder json = new StringBuilder("[");
        for (String c : classUnitChapter) {
            String[] p = c.split("/");
            // %2$s reuses the unit id as unitName and unitIndex, and %3$s reuses the chapter id
            // for chapterName; for example, "11/1/301" gives unitName "Unit 1", unitIndex 1 and
            // chapterName "Chapter 301". A comma is added once the builder holds more than "[".
            json.append(json.length() > 1 ? "," : "").append(String.format("{\"uid\":\"7\",\"token\":\"tk\",\"classId\":\"%s\",\"className\":\"Course\","
                    + "\"unitId\":\"%s\",\"unitName\":\"Unit %2$s\",\"unitIndex\":%2$s,\"itemId\":\"5\",\"itemName\":\"Item\",\"chapterId\":\"%s\","
                    + "\"chapterName\":\"Chapter %3$s\",\"chapterIndex\":1,\"type\":\"video\"}", p[0], p[1], p[2]));
        }
        return json.append("]").toString();
    }

    /** Calls an action that answers at once; returns the answer. */
    private String call(String action, String args) throws Exception {
        String id = page.exec("MDownloadPlugin", action, args);
        // Waiting on the id plus a space catches both the OK and the ERROR reply; the assertion
        // then fails on anything but OK.
        String answer = page.await(id + " ", 2000);
        assertTrue(action + " answered " + answer, answer != null && answer.startsWith(id + " OK "));
        // The answer is whatever follows the first " OK ".
        return answer.substring(answer.indexOf(" OK ") + 4);
    }

    /** The state getAllTaskStatus gives the page for a chapter, or null. */
    private String state(int chapterId) throws Exception {
        // getAllTaskStatus lists unfinished tasks only, so a finished chapter gives null.
        String entry = entry(call("getAllTaskStatus", "[]"), chapterId);
        return entry == null ? null : "" + new JSONObject(entry).getInt("state");
    }

    /** A chapter's entry in an answer's list, or null. */
    private String entry(String answer, int chapterId) throws Exception {
        JSONArray all = new JSONArray(answer);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("chapterId") == chapterId) {
                return all.getJSONObject(i).toString();
            }
        }
        return null;
    }

    /** chapterId to "state videoName downloadSize/fileSize" of each row. */
    private Map<Integer, String> rows() {
        Map<Integer, String> rows = new TreeMap<>();
        // A TreeMap sorts by chapter id, keeping toString stable for the regex checks; two rows
        // with one chapter id would leave only the later one.
        try (Cursor c = app.getContentResolver().query(DBCommon.DownloadColumns.CONTENT_URI_DOWNLOADINFO, null, null, null, null)) {
            while (c.moveToNext()) {
                rows.put(c.getInt(c.getColumnIndex("chapterId")), c.getInt(c.getColumnIndex("state")) + " " + c.getString(c.getColumnIndex("videoName"))
                        + " " + c.getLong(c.getColumnIndex("downloadSize")) + "/" + c.getLong(c.getColumnIndex("fileSize")));
            }
        }
        return rows;
    }

    private String row(int chapterId) {
        // String.valueOf gives "null" for a missing row, so startsWith and matches calls don't
        // throw.
        return String.valueOf(rows().get(chapterId));
    }

    private void waitFor(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // On timeout the failure shows the rows, this test's requests and the page's last
                // two messages.
                fail("timed out; rows " + rows() + "; server got " + page.server.log.subList(logFrom, page.server.log.size()) + "; page got last " + page.received.subList(Math.max(0, page.received.size() - 2), page.received.size()));
            }
            // settle runs the app between checks, so the condition can change.
            page.settle(50);
        }
    }

    private static byte[] served(String name) throws Exception {
        // The path is relative to the working directory the tests run in.
        return Files.readAllBytes(new File("stubs/server/data/download/" + name).toPath());
    }

    private static byte[] local(String name) throws Exception {
        return Files.readAllBytes(new File(Constants.DOWNLOAD_PATH + name).toPath());
    }

    private void prefs(String key, String value) {
        // commit writes synchronously, so the next action reads the new value.
        app.getSharedPreferences("gxb-hybrid", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** As AppStart sets it; -1 is no network. Once the page runs, the change is broadcast. */
    private void network(int type) {
        // Null active network info means no network; otherwise the connection is reported as
        // connected and available, with subtype 0.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The broadcast is sent only once a page exists; before that, the start reads the set
        // state directly.
        if (page != null) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}
