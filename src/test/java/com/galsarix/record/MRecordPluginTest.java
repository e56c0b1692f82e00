/*
 * Checks the record plugin against the stub upload server. A stop reports the file path through
 * window.stopRecord. A plain recording is put to OSS under an audio/ key and then posted to its
 * topic, while a bigbang recording goes under a sound/ key and is answered with
 * window.soundCallback carrying the status. UploadRoutes keeps its objects and posts across tests,
 * so each test counts the posts already there and looks only at later ones. Playback runs to
 * window.soundEnd unless pauseSound stops it.
 */
package com.galsarix.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valrito.u.student.Constants;
import com.valrito.u.student.PageBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.UploadRoutes;

@RunWith(RobolectricTestRunner.class)
public class MRecordPluginTest {

    /** Records for about 200 ms, stops, and returns the path the page got. */
    private static String record(PageBridge page, String args) throws Exception {
        page.exec("MRecordPlugin", "startRecord", args);
        // Gives the recorder time to capture some audio before the stop.
        Thread.sleep(200);
        // The first message received after mStopRecord must be the stopRecord call, so its index
        // is taken before the stop.
        int from = page.received.size();
        page.exec("MRecordPlugin", "mStopRecord", "[]");
        String stop = page.received.get(from);
        assertTrue(stop.startsWith("js: window.stopRecord('"));
        // The path is the text between the first and the last single quote.
        return stop.substring(stop.indexOf('\'') + 1, stop.lastIndexOf('\''));
    }

    private static String key(String prefix, File file) {
        // Builds the upload key from the current date and the file name, e.g. rec.amr gives
        // audio/yy/MM/dd/rec.amr with the date's digits filled in.
        return prefix + new SimpleDateFormat("yy/MM/dd/").format(new Date()) + file.getName();
    }

    @Test
    public void putsTheRecordingToOssThenPostsItToTheTopic() throws Exception {
        PageBridge page = new PageBridge();
        int posts = UploadRoutes.posts.size();

        File file = new File(record(page, "[{\"topicId\":\"t 7\",\"accessToken\":\"tok\"}]"));

        assertEquals(new File(Constants.AUDIORECORD_PATH), file.getParentFile());
        String key = key("audio/", file);
        // Settles the page 100 ms at a time until a new post arrives or 20 s pass.
        for (long end = System.currentTimeMillis() + 20000; UploadRoutes.posts.size() == posts && System.currentTimeMillis() < end; ) {
            page.settle(100);
        }
        // The server stores each object under its key with media/ in front.
        assertArrayEquals(Files.readAllBytes(file.toPath()), UploadRoutes.objects.get("media/" + key));
        // A post reads topicId, accessToken and a JSON body; the topic id keeps its space, and
        // mediaId is the key with a leading slash, each slash escaped as \/ as the JSON is
        // written.
        assertEquals("t 7 tok {\"type\":\"Audio\",\"message\":\"\",\"second\":0,\"mediaId\":\"\\/" + key.replace("/", "\\/") + "\"}",
                UploadRoutes.posts.get(posts));
    }

    @Test
    public void aRecordingStartedRightAfterAStopLeavesTheStoppedOneItsOwnUpload() throws Exception {
        PageBridge page = new PageBridge();
        int posts = UploadRoutes.posts.size();

        // the next recording starts before the stopped one's upload, 300 ms after its stop
        File first = new File(record(page, "[{\"topicId\":\"t8\",\"accessToken\":\"tok\"}]"));
        // Starts about 300 ms after the first stop, so the first recording's upload has not begun
        // yet.
        File second = new File(record(page, "[{\"from\":\"bigbang\"}]"));

        assertNotNull(page.await("window.soundCallback('200','0','" + key("sound/", second) + "')", 20000));
        for (long end = System.currentTimeMillis() + 20000; UploadRoutes.posts.size() == posts && System.currentTimeMillis() < end; ) {
            page.settle(100);
        }
        // The first recording's bytes must still be stored and posted to its own topic t8.
        assertArrayEquals(Files.readAllBytes(first.toPath()), UploadRoutes.objects.get("media/" + key("audio/", first)));
        assertTrue(UploadRoutes.posts.get(posts).startsWith("t8 tok "));
    }

    @Test
    public void bigbangAnswersTheSoundCallbackAndAFailedPutToo() throws Exception {
        PageBridge page = new PageBridge();

        File file = new File(record(page, "[{\"from\":\"bigbang\"}]"));

        // A bigbang recording is saved under the sound path, not the audio one.
        assertEquals(new File(Constants.AUDIOSOUND_PATH), file.getParentFile());
        String key = key("sound/", file);
        assertNotNull(page.await("window.soundCallback('200','0','" + key + "')", 20000));
        assertTrue(UploadRoutes.objects.containsKey("media/" + key));

        // the server no longer knows the app's key: the put is refused
        String secret = UploadRoutes.ossKeys.remove(Constants.ALIYUN_ACCESS_KEY_ID);
        try {
            file = new File(record(page, "[{\"from\":\"bigbang\"}]"));
            key = key("sound/", file);
            // A refused put still answers the page, now with status 500.
            assertNotNull(page.await("window.soundCallback('500','0','" + key + "')", 20000));
            assertFalse(UploadRoutes.objects.containsKey("media/" + key));
            // The toast carries the server's error code.
            assertTrue(ShadowToast.getTextOfLatestToast().contains("InvalidAccessKeyId"));
        } finally {
            UploadRoutes.ossKeys.put(Constants.ALIYUN_ACCESS_KEY_ID, secret);
        }
    }

    @Test
    public void playsTheSoundToItsEndAndPauseStopsIt() throws Exception {
        PageBridge page = new PageBridge();
        String sound = "https://oss.example/audio/t.mp3";
        // Registers a 400 ms media with zero preparation delay for this URL, so the shadow player
        // can load and finish it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(400, 0));

        page.exec("MRecordPlugin", "playSound", "[\"" + sound + "\"]");
        assertNotNull(page.await("js: window.soundEnd()", 2000));

        page.exec("MRecordPlugin", "playSound", "[\"" + sound + "\"]");
        page.exec("MRecordPlugin", "pauseSound", "[]");
        // One second exceeds the 400 ms length, so a soundEnd here would mean the pause did not
        // stop playback.
        assertFalse(page.settle(1000).contains("js: window.soundEnd()"));
    }
}
