package com.valrito.u.student;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.galsarix.download.GXBManager;
import com.galsarix.download.db.DBOpenHelper;
import com.galsarix.download.model.DownloadQueue;
import com.galsarix.play.SocketUtils;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.PluginManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.ReplacementServer;

/**
 * Does the page's part: starts the replacement server and MainActivity, loads the page and opens
 * Cordova's bridge as cordova.js does, calls plugins through it and collects what comes back to the page.
 */
public class PageBridge {

    public static final String PAGE_URL = "file:///android_asset/www/index.html";

    public final ReplacementServer server;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final PluginManager pluginManager;
    private final ExposedJsApi js;
    private final int secret;
    private int nextCallbackId;
    /** Every message the page received, decoded: "js: <statement>" or "<callbackId> <status> <message>". */
    public final List<String> received = new ArrayList<>();
    /** The host's part, run as the main looper handles each message (AppStart shows a screen the app starts). */
    public Runnable host = () -> { };
    /** How far frames have moved the main looper's clock past the time that the ticks set. */
    private long ahead;

    public PageBridge() {
        server = ReplacementServer.start();
        // Android's default hostname verifier checks the certificate's names; the JDK's refuses every
        // name (the OSS SDK asks it).
        javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(okhttp3.internal.tls.OkHostnameVerifier.INSTANCE);
        // As on a device, starting an activity that no app handles throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        CordovaWebView cordovaWebView = ((CordovaWebViewEngine.EngineView) activity.findViewById(100)).getCordovaWebView();
        pluginManager = cordovaWebView.getPluginManager();
        WebView webView = (WebView) cordovaWebView.getView();
        // the page loads (Robolectric's WebView reports no load), and cordova.js opens the bridge
        shadowOf(webView).getWebViewClient().onPageStarted(webView, PAGE_URL, null);
        String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, PAGE_URL, "", "gap_init:0", result);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE_URL);
        secret = Integer.parseInt(answer[0]);
        js = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }

    /** The app's singletons outlive a test in Robolectric's sandbox: clears them as a new process would. */
    public static void newProcess() {
        DownloadQueue.getInstance().closeQueue();
        // at once a queue on this (the main) thread, also for timers still pending
        DownloadQueue.getInstance();
        ReflectionHelpers.setStaticField(GXBManager.class, "manager", null);
        GXBManager.mDownloadTasks = null;
        ReflectionHelpers.setStaticField(DBOpenHelper.class, "sInstatnce", null);
        Constants.isAllTasksPause = false;
        // a player's anti-cheat socket, connected or still connecting, goes with its process
        if (SocketUtils.getInstance().mSocket != null) {
            SocketUtils.getInstance().mSocket.disconnect();
        }
        ReflectionHelpers.setStaticField(SocketUtils.class, "socketUtils", null);
    }

    /** Calls service.action with a JSON array of arguments, as cordova.exec does; returns the callback id. */
    public String exec(String service, String action, String argsJson) throws Exception {
        String callbackId = service + (++nextCallbackId);
        // Cordova hands back at once what the call queued for the page.
        unpack(js.exec(secret, service, action, callbackId, argsJson));
        return callbackId;
    }

    /** Runs the main looper for about ms milliseconds, letting background work finish; returns what the page received meanwhile. */
    public List<String> settle(long ms) throws Exception {
        int from = received.size();
        long end = System.currentTimeMillis() + ms;
        do {
            // the main looper's clock follows the real time, so delayed messages come due
            tick();
            drain();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        runDue();
        drain();
        return new ArrayList<>(received.subList(from, received.size()));
    }

    /**
     * Moves the main looper's clock 20 ms on and runs the messages that came due. The time that frames
     * moved the clock past the ticks' time is left out, so the clock keeps pace with the ticks.
     */
    void tick() {
        ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(Math.max(0, 20 - ahead)));
        ahead = Math.max(0, ahead - 20);
        runDue();
    }

    /**
     * Runs the main looper's due messages one at a time, the host's part first and after each, until
     * the clock passes the ticks' time: a screen's frame moves Robolectric's clock on by itself.
     */
    private void runDue() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long until = SystemClock.uptimeMillis() - ahead;
        host.run();
        while (!looper.isIdle() && SystemClock.uptimeMillis() <= until) {
            looper.runOneTask();
            host.run();
        }
        ahead = SystemClock.uptimeMillis() - until;
    }

    /** Settles until a received message contains text, for at most ms; returns that message or null. */
    public String await(String text, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            for (String message : received) {
                if (message.contains(text)) {
                    return message;
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            settle(50);
        }
    }

    private void drain() throws Exception {
        String packed;
        while ((packed = js.retrieveJsMessages(secret, false)) != null && !packed.isEmpty()) {
            unpack(packed);
        }
    }

    private void unpack(String packed) {
        int i = 0;
        while (packed != null && i < packed.length() && packed.charAt(i) != '*') {
            int space = packed.indexOf(' ', i);
            int length = Integer.parseInt(packed.substring(i, space));
            received.add(decode(packed.substring(space + 1, space + 1 + length)));
            i = space + 1 + length;
        }
    }

    private static String decode(String message) {
        if (message.charAt(0) == 'J') {
            return "js: " + message.substring(1);
        }
        // S|F, keepCallback, status, space, callbackId, space, typed message
        int first = message.indexOf(' ');
        int second = message.indexOf(' ', first + 1);
        String status = message.charAt(0) == 'S' ? "OK" : "ERROR(" + message.substring(2, first) + ")";
        String body = message.substring(second + 1);
        if (body.startsWith("s")) {
            body = body.substring(1);
        }
        return message.substring(first + 1, second) + " " + status + " " + body;
    }
}
