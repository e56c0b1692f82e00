/*
 * Checks that the browser plugin action starts BrowserActivity with the URL taken from its
 * one-element argument array. It also checks that the screen's WebView loads exactly that URL, and
 * that back finishes the screen without an error reply reaching the page.
 */
package com.galsarix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valrito.u.student.PageBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MBrowserPluginTest {

    @Test
    public void opensTheUrlInABrowserScreenThatBackCloses() throws Exception {
        PageBridge page = new PageBridge();
        String url = "https://www.site.example/course.html?type=programming";

        String id = page.exec("MBrowserPlugin", "browser", "[\"" + url + "\"]");

        // The intent is read from the shadow of page.activity, so the start must be made from the
        // page's own activity.
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
        // The WebView is expected as the first child of the content frame, that is, set as the
        // screen's content view.
        WebView web = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
        // The test reads settle's result as what the page received; an "<id> ERROR" entry would
        // mean the call failed.
        assertFalse(page.settle(100).toString().contains(id + " ERROR"));
    }
}
