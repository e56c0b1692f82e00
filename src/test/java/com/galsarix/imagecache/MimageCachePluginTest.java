package com.galsarix.imagecache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PageBridge page = new PageBridge();

        String id = page.exec("MimageCachePlugin", "cache", "[\"" + URL + "\",\"2\"]");

        String answer = page.await(id + " OK", 15000);
        assertNotNull(answer);
        JSONObject cached = new JSONObject(answer.substring((id + " OK ").length()));
        assertEquals("2", cached.getString("index"));
        String path = cached.getString("cache");
        assertEquals("df9acf068a475ea7eec64e8acdec8716", path.substring(path.lastIndexOf('/') + 1));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/images/cover.png").toPath()),
                Files.readAllBytes(new File(path.substring("file://".length())).toPath()));

        int requests = page.server.log.size();
        String again = page.exec("MimageCachePlugin", "cache", "[\"" + URL + "\",\"7\"]");
        // answered at once, from the file
        String hit = page.await(again + " OK", 0);
        assertEquals("7", new JSONObject(hit.substring((again + " OK ").length())).getString("index"));
        assertEquals(requests, page.server.log.size());
    }
}
