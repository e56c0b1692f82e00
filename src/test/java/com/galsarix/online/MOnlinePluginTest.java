/*
 * Tests the online-time plugin through the page bridge. onlineStart and onlineStop set
 * Constants.onlineStartTime and onlineStopTime, and stop uploads "uid tid start stop" to the stub.
 * When the stub is down, the span is saved as a file named uid_start under UPLOAD_ONLINE_TIME. The
 * next onlineStart resends that file and deletes it. onlineDown is static, so @After always puts
 * the server back up.
 */
package com.galsarix.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrito.u.student.Constants;
import com.valrito.u.student.PageBridge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.SmallPluginRoutes;

@RunWith(RobolectricTestRunner.class)
public class MOnlinePluginTest {

    private static final String USER = "[{\"uid\":\"u9\",\"tid\":\"t1\"}]";

    @After
    public void serverUp() {
        SmallPluginRoutes.onlineDown = false;
    }

    /** Starts and stops an online span as the page does; returns "start stop" as the app took them. */
    private String span(PageBridge page) throws Exception {
        String start = page.exec("MOnlinePlugin", "onlineStart", USER);
        // Read right after start, since stop is expected to update the stop time.
        long startTime = Constants.onlineStartTime;
        // The 5 ms pause keeps the stop time after the start time.
        Thread.sleep(5);
        String stop = page.exec("MOnlinePlugin", "onlineStop", USER);
        String received = page.settle(100).toString();
        // Neither call may be answered ERROR within the 100 ms settle.
        assertFalse(received.contains(start + " ERROR") || received.contains(stop + " ERROR"));
        return startTime + " " + Constants.onlineStopTime;
    }

    private static void waitFor(PageBridge page, java.util.function.BooleanSupplier done) throws Exception {
        // At most 300 settles of 50 ms, about 15 s, then the condition must hold.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            page.settle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void stopUploadsTheSpan() throws Exception {
        PageBridge page = new PageBridge();

        String times = span(page);

        waitFor(page, () -> SmallPluginRoutes.onlineSpans.contains("u9 t1 " + times));
    }

    @Test
    public void aFailedUploadIsSavedAndResentAtTheNextStart() throws Exception {
        SmallPluginRoutes.onlineDown = true;
        PageBridge page = new PageBridge();
        String times = span(page);
        // The saved file is named by the uid and the start time, the first field of "start stop".
        File saved = new File(Constants.UPLOAD_ONLINE_TIME, "u9_" + times.split(" ")[0]);
        waitFor(page, saved::exists);
        assertFalse(SmallPluginRoutes.onlineSpans.contains("u9 t1 " + times));

        SmallPluginRoutes.onlineDown = false;
        // A new bridge starts the plugin afresh, as the next launch would.
        PageBridge next = new PageBridge();
        next.exec("MOnlinePlugin", "onlineStart", USER);

        waitFor(next, () -> SmallPluginRoutes.onlineSpans.contains("u9 t1 " + times));
        waitFor(next, () -> !saved.exists());
        // After the resend the directory holds no file at all.
        assertEquals(0, new File(Constants.UPLOAD_ONLINE_TIME).list().length);
    }
}
