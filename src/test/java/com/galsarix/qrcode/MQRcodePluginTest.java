/*
 * Checks the QR scan plugin end to end: the page's scan call starts the capture screen, a camera
 * frame holding a code finishes that screen with its text, and the main screen hands the text to
 * the page as window.scan. Back instead ends the screen cancelled, and the page gets no
 * window.scan call. startScan must run first, because it sets the page and the started intent that
 * returnResult reads.
 */
package com.galsarix.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valrito.u.student.PageBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MQRcodePluginTest {

    /**
     * Set by startScan and read by returnResult and the tests.
     */
    private PageBridge page;
    private Intent scan;

    private MipcaActivityCapture startScan() throws Exception {
        page = new PageBridge();
        String id = page.exec("MQRcodePlugin", "scan", "[]");
        // The settled output must hold no error entry for this call's id, or the plugin failed
        // before starting the screen.
        assertFalse(page.settle(100).toString().contains(id + " ERROR"));
        // The intent the plugin started from the page's activity; it builds the capture screen
        // here and matches the result to this request in returnResult.
        scan = shadowOf(page.activity).getNextStartedActivity();
        return Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
    }

    /** Hands the screen's result back to the main screen, as the system does. */
    private void returnResult(MipcaActivityCapture capture) throws Exception {
        assertTrue(capture.isFinishing());
        // Delivers the capture screen's result code and intent to the activity that started it, as
        // the system would.
        shadowOf(page.activity).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        page.settle(100);
    }

    @Test
    public void aCodeInACameraFrameGoesToWindowScan() throws Exception {
        MipcaActivityCapture capture = startScan();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 preview frame: the code drawn black on white in the luminance plane.
        BitMatrix code = new QRCodeWriter().encode("{\"classId\":\"5\"}", BarcodeFormat.QR_CODE, size.height, size.height);
        // NV21 holds a full-size luminance plane followed by an interleaved chroma plane half that
        // size, e.g. a 640x480 preview needs 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 0xff, so pixels outside the code read as white.
        Arrays.fill(frame, (byte) 0xff);
        for (int y = 0; y < size.height; y++) {
            // The code is size.height pixels square, so it is drawn in the frame's left part,
            // assuming the preview is at least as wide as it is high.
            for (int x = 0; x < size.height; x++) {
                if (code.get(x, y)) {
                    // Rows are size.width bytes apart, so a dark module at (x, y) goes to
                    // y*width+x.
                    frame[y * size.width + x] = 0;
                }
            }
        }

        // The result is checked right after this call, so decoding must finish inside the preview
        // callback.
        shadowOf(camera).invokePreviewCallback(frame);

        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        returnResult(capture);
        assertTrue(page.received.contains("js: window.scan({\"classId\":\"5\"})"));
    }

    @Test
    public void backCancelsTheScanWithoutCallingThePage() throws Exception {
        MipcaActivityCapture capture = startScan();

        // Back ends the screen with RESULT_CANCELED, and the main screen then makes no page call.
        capture.onBackPressed();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        returnResult(capture);
        assertFalse(page.received.toString().contains("window.scan"));
    }
}
