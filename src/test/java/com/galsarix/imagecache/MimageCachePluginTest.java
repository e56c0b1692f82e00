package com.galsarix.imagecache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.valrito.u.student.PageBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MimageCachePluginTest {

    private static final String URL = "https://files.example/images/cover.png";

    @Test
    public void downloadsTheImageOnceThenAnswersFromTheFile() throws Exception {
        // External storage is reported mounted before the plugin runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PageBridge page = new PageBridge();

        // exec returns the call id that prefixes the plugin's answers.
        String id = page.exec("MimageCachePlugin", "cache", "[\"" + URL + "\",\"2\"]");

        String answer = page.await(id + " OK", 15000);
        assertNotNull(answer);
        // Dropping the "<id> OK " prefix leaves the answer's JSON.
        JSONObject cached = new JSONObject(answer.substring((id + " OK ").length()));
        assertEquals("2", cached.getString("index"));
        String path = cached.getString("cache");
        // The cached file's name is pinned to this exact value.
        assertEquals("df9acf068a475ea7eec64e8acdec8716", path.substring(path.lastIndexOf('/') + 1));
        // The cached bytes must equal the stub server's copy of the image.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/images/cover.png").toPath()),
                Files.readAllBytes(new File(path.substring("file://".length())).toPath()));

        // Server request count before the second call; an unchanged count afterwards shows no new
        // download.
        int requests = page.server.log.size();
        String again = page.exec("MimageCachePlugin", "cache", "[\"" + URL + "\",\"7\"]");
        // answered at once, from the file
        String hit = page.await(again + " OK", 0);
        assertEquals("7", new JSONObject(hit.substring((again + " OK ").length())).getString("index"));
        assertEquals(requests, page.server.log.size());
    }

    @Test
    public void everyCallerIsAnsweredWhenTheDownloadEndsOrFails() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PageBridge page = new PageBridge();
        String missing = "https://files.example/images/none.png";

        // the same image twice in one page, before its download ends
        String first = page.exec("MimageCachePlugin", "cache", "[\"" + URL + "\",\"0\"]");
        // Issued while the first download is still running, so both callers wait on the same
        // image.
        String second = page.exec("MimageCachePlugin", "cache", "[\"" + URL + "\",\"1\"]");
        String failed = page.exec("MimageCachePlugin", "cache", "[\"" + missing + "\",\"3\"]");

        assertNotNull(page.await(failed + " ERROR", 15000));
        // The error payload echoes the requested URL under "cache" and the caller's index.
        assertTrue(page.received.toString().contains(failed + " ERROR(9) {\"cache\":\"" + missing + "\",\"index\":\"3\"}"));
        assertNotNull(page.await(second + " OK", 15000));
        String answer = page.await(first + " OK", 15000);
        assertNotNull(answer);
        assertEquals("0", new JSONObject(answer.substring((first + " OK ").length())).getString("index"));
        assertTrue(page.received.toString().contains(second + " OK {\"cache\":\"file://"));
    }
}
