package com.valrito.u.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galsarix.live.RoomMember;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.apache.cordova.PluginEntry;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;

import stubserver.LiveRoutes;
import stubserver.PlayRoutes;
import stubserver.SmallPluginRoutes;

import javax.imageio.ImageIO;

/**
 * The start: mvn -B test -Dtest=AppStart -Dapp.calls='Service.action [args]'
 * Starts the replacement server and MainActivity, opens the bridge, makes each call as the page
 * would (calls are separated by " ; " or new lines), lets the work run, and prints what the page
 * receives, the toasts, and each screen started, as text.
 * -Dapp.prefs='isAllow=true,uid=7' writes the page's prefs (gxb-hybrid) first;
 * -Dapp.network=wifi|mobile|none (default wifi), and a call network.wifi|mobile|none changes it
 * later; -Dapp.wait=ms after each call (default 3000).
 * Calls may also be the user's and the host apps' part: "tap <text>|#id", "type #id <text>",
 * "pull #id", "swipe #id", "wait <ms>", "back", "other ..." (another party: see other()), "answer <picture file>" (to a camera preview too), "restart".
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private final Application app = RuntimeEnvironment.getApplication();
    private int toastsShown;
    private int serverSeen;
    /** The last outside app started (camera, gallery), and the app's own screens shown, the top first. */
    private Intent outside;
    private final ArrayDeque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private Dialog lastDialog;
    /** The screens shown since the last report. */
    private final ArrayList<Activity> fresh = new ArrayList<>();
    /** MainActivity's bridge, and the screens the host has paused and stopped (covered by another). */
    private PageBridge page;
    private final java.util.Set<ActivityController<? extends Activity>> paused = new java.util.HashSet<>();
    private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();
    /** The content area the soft keyboard shrinks, while it is shown. */
    private View keyboardOver;
    /** Another member of a live room ("other join"). */
    private RoomMember member;
    private String memberId;
    private String memberName;

    @Test
    public void start() throws Exception {
        setNetwork(System.getProperty("app.network", "wifi"));
        // External storage is mounted, as on the device (the image cache checks it).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device's storage: 512 MB free of 1 GB (Robolectric reports none by default)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 131072, 131072);
        hostApps();
        SharedPreferences.Editor prefs = app.getSharedPreferences("gxb-hybrid", 0).edit();
        for (String pair : System.getProperty("app.prefs", "").split(",")) {
            if (pair.contains("=")) {
                prefs.putString(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
            }
        }
        prefs.commit();
        long wait = Long.parseLong(System.getProperty("app.wait", "3000"));

        PageBridge page = this.page = new PageBridge();
        page.host = this::host;
        // the host's soft keyboard: shown on a tap in a text field, hidden by back or by the app
        shadowOf(app.getSystemService(InputMethodManager.class)).setSoftInputVisibilityHandler(this::keyboard);
        StringBuilder plugins = new StringBuilder();
        for (PluginEntry entry : (Iterable<PluginEntry>) ReflectionHelpers.getField(page.activity, "pluginEntries")) {
            plugins.append(' ').append(entry.service);
        }
        System.out.println("== MainActivity started; config.xml plugins:" + plugins);
        report(page, page.settle(500));
        for (String call : System.getProperty("app.calls", "").split(" ; |\\n")) {
            call = call.trim();
            if (call.isEmpty()) {
                continue;
            }
            if (call.matches("(tap|type|pull|swipe|wait|answer|other) .*|back")) {
                System.out.println("== " + call);
                int from = page.received.size();
                user(page, call);
                page.settle(wait);
                report(page, page.received.subList(from, page.received.size()));
                if (top() != null && !call.startsWith("answer ")) {
                    System.out.println("screen " + top().getClass().getSimpleName() + " now:");
                    print(top().getWindow().getDecorView(), "   ");
                }
                continue;
            }
            if (call.equals("restart")) {
                System.out.println("== restart");
                page = this.page = restart(page);
                report(page, page.settle(wait));
                continue;
            }
            int dot = call.indexOf('.');
            int space = call.indexOf(' ');
            String service = call.substring(0, dot);
            String action = space < 0 ? call.substring(dot + 1) : call.substring(dot + 1, space);
            String args = space < 0 ? "[]" : call.substring(space + 1).trim();
            if (service.equals("network")) {
                // the device's network changes (network.wifi|mobile|none), as the system broadcasts it
                System.out.println("== network " + action);
                setNetwork(action);
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                int from = page.received.size();
                page.settle(wait);
                report(page, page.received.subList(from, page.received.size()));
                continue;
            }
            System.out.println("== call " + service + "." + action + " " + args);
            int from = page.received.size();
            System.out.println("   (callback id " + page.exec(service, action, args) + ")");
            page.settle(wait);
            report(page, page.received.subList(from, page.received.size()));
        }
    }

    private void report(PageBridge page, Iterable<String> received) {
        for (String message : received) {
            System.out.println("page <- " + message);
        }
        for (; serverSeen < page.server.log.size(); serverSeen++) {
            System.out.println("server <- " + page.server.log.get(serverSeen));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "   ");
        }
        java.util.List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text");
            System.out.println("toast: " + text);
        }
        for (Activity shown : fresh) {
            System.out.println("screen " + shown.getClass().getSimpleName() + ":");
            print(shown.getWindow().getDecorView(), "   ");
        }
        fresh.clear();
    }

    /**
     * The host's part after each message the main looper handles: a finished screen is handed back,
     * and a screen the app started is shown at once, over the one beneath (paused, and stopped
     * unless the new one lets it show through).
     */
    private void host() {
        handBack(page);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("started: " + intent);
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    System.out.println("   extra " + key + " = " + extras.get(key));
                }
            }
            if (intent.getComponent() == null) {
                outside = intent;
                continue;
            }
            try {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> beneath = screens.isEmpty() ? page.controller : screens.peek();
                if (paused.add(beneath)) {
                    beneath.pause();
                }
                screens.push(Robolectric.buildActivity(screen, intent).setup());
                Activity activity = top();
                if (!activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false) && stopped.add(beneath)) {
                    beneath.stop();
                }
                fresh.add(activity);
            } catch (Exception e) {
                System.out.println("   could not show it: " + e);
            }
        }
    }

    /** The host's camera and gallery: the apps the app's intents reach; they answer through "answer <file>". */
    private void hostApps() throws Exception {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        String[][] apps = {{MediaStore.ACTION_IMAGE_CAPTURE, null}, {Intent.ACTION_PICK, "image/*"}};
        for (String[] host : apps) {
            ComponentName component = new ComponentName("com.example.host", "com.example.host." + host[0]);
            IntentFilter filter = new IntentFilter(host[0]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (host[1] != null) {
                filter.addDataType(host[1]);
            }
            packages.addActivityIfNotPresent(component);
            packages.addIntentFilterForActivity(component, filter);
        }
        // the host's player has no decoder here: every sound plays for two seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /**
     * The user's and the host apps' part: "tap <text>" or "tap #id" clicks what a touch on that view
     * reaches, in the dialog shown over the top screen or the top screen (unless it is disabled or not
     * shown); "type #id <text>" enters text there (in quotes for blanks); "pull #id" scrolls that view to its end and drags up; "swipe #id" swipes that
     * view leftwards, to the next page; "wait <ms>" lets that much time pass on the main looper's
     * clock, no faster than real time; "back" hides the soft keyboard when shown, or else presses the back key; "answer <file>" is the
     * outside app last started (camera, gallery) handing back that picture, or the camera preview of
     * the last screen seeing it.
     */
    private void user(PageBridge page, String call) throws Exception {
        if (call.startsWith("other ")) {
            other(call.substring(6).trim().split(" ", 4));
        } else if (call.equals("back")) {
            Activity screen = seen();
            if (keyboardOver != null) {
                app.getSystemService(InputMethodManager.class).hideSoftInputFromWindow(screen.getWindow().getDecorView().getWindowToken(), 0);
                return;
            }
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (call.startsWith("wait ")) {
            long start = System.currentTimeMillis();
            for (long waited = 0; waited < Long.parseLong(call.substring(5).trim()); waited += 20) {
                page.tick();
                // the clock runs no faster than real time: background threads get that time too
                Thread.sleep(Math.max(0, start + waited + 20 - System.currentTimeMillis()));
            }
        } else if (call.startsWith("type ")) {
            String[] parts = call.split(" ", 3);
            String text = parts.length < 3 ? "" : parts[2];
            View field = find(parts[1]);
            if (!field.isShown()) {
                System.out.println("   (not shown)");
                return;
            }
            ((TextView) field).setText(text.matches("\".*\"") ? text.substring(1, text.length() - 1) : text);
        } else if (call.startsWith("tap ")) {
            View found = find(call.substring(4));
            // a touch reaches the view or its nearest clickable parent, inside the list row if any
            View row = row(found);
            View view = found;
            while (!view.isClickable() && view != row && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (!view.isClickable()) {
                view = found;
            }
            if (!found.isShown()) {
                System.out.println("   (not shown)");
            } else if (!view.isEnabled()) {
                System.out.println("   (not enabled)");
            } else if (!view.isClickable() && row != null) {
                // nothing in the row is clickable: the list's item click
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            } else {
                if (found instanceof TextView && found.onCheckIsTextEditor()) {
                    // a text field takes the focus and the host shows its keyboard
                    found.requestFocus();
                    app.getSystemService(InputMethodManager.class).showSoftInput(found, 0);
                }
                view.performClick();
            }
        } else if (call.startsWith("pull ")) {
            View view = find(call.substring(5));
            view.scrollTo(0, Integer.MAX_VALUE >> 2);
            long t = SystemClock.uptimeMillis();
            int h = view.getHeight();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, h * 5 / 6, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, h / 6, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, h / 6, 0));
        } else if (call.startsWith("swipe ")) {
            // a finger moving quickly from right to left across the view
            View view = find(call.substring(6));
            int w = view.getWidth() > 0 ? view.getWidth() : app.getResources().getDisplayMetrics().widthPixels;
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 5 / 6, 10, 0));
            for (int i = 1; i <= 4; i++) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * 5 / 6 - w * 2 / 3 * i / 4, 10, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w / 6, 10, 0));
        } else if (camera() != null) {
            // the last screen's camera preview sees that picture: one NV21 frame of its luminance, fitted
            Camera camera = camera();
            Camera.Size size = camera.getParameters().getPreviewSize();
            BufferedImage image = ImageIO.read(new File(call.substring(7).trim()));
            double scale = Math.max((double) image.getWidth() / size.width, (double) image.getHeight() / size.height);
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            java.util.Arrays.fill(frame, (byte) 0xff);
            for (int y = 0; y < size.height && y * scale < image.getHeight(); y++) {
                for (int x = 0; x < size.width && x * scale < image.getWidth(); x++) {
                    int rgb = image.getRGB((int) (x * scale), (int) (y * scale));
                    frame[y * size.width + x] = (byte) (((rgb >> 16 & 0xff) * 299 + (rgb >> 8 & 0xff) * 587 + (rgb & 0xff) * 114) / 1000);
                }
            }
            shadowOf(camera).invokePreviewCallback(frame);
        } else {
            File picture = new File(call.substring(7).trim());
            Intent result = new Intent();
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(outside.getAction())) {
                Files.copy(picture.toPath(), new File(((Uri) outside.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                result.setData(Uri.fromFile(picture.getAbsoluteFile()));
            }
            shadowOf(page.activity).receiveResult(outside, Activity.RESULT_OK, result);
        }
    }

    /**
     * Another party: "other join <room> <userId> <nickname>", "other say <text>" and "other leave"
     * are another member of a live room; "other end-stream <room>" is its teacher ending the stream;
     * "other device <uid>" is a second device of that user starting a video; "other outage on|off":
     * the servers of the playback logs, learn time and online time refuse, or answer again.
     */
    private void other(String[] step) throws Exception {
        switch (step[0]) {
            case "join":
                member = new RoomMember(step[1]);
                memberId = step[2];
                memberName = step[3];
                member.login(memberId, memberName);
                break;
            case "say":
                member.chat(memberId, memberName, String.join(" ", java.util.Arrays.copyOfRange(step, 1, step.length)));
                break;
            case "leave":
                member.leave();
                break;
            case "end-stream":
                JSONObject stream = LiveRoutes.rooms.get(step[1]).streams.values().iterator().next();
                RoomMember.stream(step[1], "s-teacher-" + step[1], "del", stream);
                break;
            case "outage":
                PlayRoutes.logServiceDown = SmallPluginRoutes.onlineDown = step[1].equals("on");
                break;
            default:
                Socket device = IO.socket("https://anticheat.service.example/?a=0.5&b=" + step[1]);
                device.connect();
                device.emit("start", "{\"a\":0.5,\"b\":\"" + step[1] + "\"}");
        }
    }

    /**
     * The host's soft keyboard shown or hidden: with adjustResize, the top screen's window shrinks
     * by the keyboard's height (two fifths of the screen), and grows back.
     */
    private void keyboard(boolean shown) {
        if (keyboardOver != null) {
            keyboardOver.setPadding(0, 0, 0, 0);
            keyboardOver = null;
        }
        if (shown) {
            keyboardOver = seen().findViewById(android.R.id.content);
            keyboardOver.setPadding(0, 0, 0, keyboardOver.getRootView().getHeight() * 2 / 5);
        }
    }

    /** The list row that holds view, or null. */
    private static View row(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                return v;
            }
        }
        return null;
    }

    private Activity top() {
        return screens.isEmpty() ? null : screens.peek().get();
    }

    /** The screen the user sees: the top of the app's own screens, or MainActivity. */
    private Activity seen() {
        return top() == null ? page.activity : top();
    }

    /** The camera the top screen holds open, or null. */
    private Camera camera() throws Exception {
        for (java.lang.reflect.Field field : top() == null ? new java.lang.reflect.Field[0] : top().getClass().getDeclaredFields()) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                return (Camera) field.get(top());
            }
        }
        return null;
    }

    /**
     * The app restarts: MainActivity is destroyed and a new one started, with the state a new
     * process would have (the download queue, manager and database helper anew).
     */
    private PageBridge restart(PageBridge page) {
        if (!paused.remove(page.controller)) {
            page.controller.pause();
        }
        if (!stopped.remove(page.controller)) {
            page.controller.stop();
        }
        page.controller.destroy();
        PageBridge.newProcess();
        PageBridge started = new PageBridge();
        started.host = this::host;
        return started;
    }

    /**
     * The view showing text (or its hint, when empty), or with id "#name", in the popup or the
     * dialog shown over the top screen, or else the top screen; a shown view first.
     */
    private View find(String target) {
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            Context owner = shown.getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (shown.isShowing() && owner == seen()) {
                dialog = shown;
            }
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        for (View root : new View[]{popup != null && popup.isShowing() ? popup.getContentView() : null,
                dialog != null ? dialog.getWindow().getDecorView() : null,
                top() == null ? null : top().getWindow().getDecorView()}) {
            if (root == null) {
                continue;
            }
            ArrayList<View> found = new ArrayList<>();
            if (target.startsWith("#")) {
                View view = root.findViewById(app.getResources().getIdentifier(target.substring(1), "id", app.getPackageName()));
                if (view != null) {
                    found.add(view);
                }
            } else {
                root.findViewsWithText(found, target, View.FIND_VIEWS_WITH_TEXT);
                hints(root, target, found);
                // a view showing exactly that text first, then a shown one
                java.util.function.Predicate<View> exact = v -> v instanceof TextView && target.equals(((TextView) v).getText().toString());
                found.sort((a, b) -> exact.test(a) != exact.test(b) ? Boolean.compare(exact.test(b), exact.test(a)) : Boolean.compare(b.isShown(), a.isShown()));
            }
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        throw new IllegalArgumentException("no view " + target);
    }

    /** Adds the empty text fields under view that show target as their hint. */
    private static void hints(View view, String target, ArrayList<View> found) {
        if (view instanceof TextView && ((TextView) view).getText().length() == 0 && ((TextView) view).getHint() != null
                && ((TextView) view).getHint().toString().contains(target)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            hints(((ViewGroup) view).getChildAt(i), target, found);
        }
    }

    /**
     * When the top screen has finished, the host destroys it and hands its result to the activity
     * that started it for one: the screen below, or MainActivity.
     */
    private void handBack(PageBridge page) {
        if (top() == null || !top().isFinishing()) {
            return;
        }
        ActivityController<? extends Activity> finished = screens.pop();
        Activity screen = finished.get();
        System.out.println("finished: " + screen.getClass().getSimpleName() + " result " + shadowOf(screen).getResultCode()
                + (shadowOf(screen).getResultIntent() == null ? "" : " " + shadowOf(screen).getResultIntent().getExtras()));
        finished.pause();
        ActivityController<? extends Activity> beneath = screens.isEmpty() ? page.controller : screens.peek();
        // unless the finished screen started another one over it, the screen beneath shows again
        Intent next = shadowOf(app).peekNextStartedActivity();
        boolean covered = next != null && next.getComponent() != null;
        if (!covered && stopped.remove(beneath)) {
            beneath.restart();
        }
        for (Activity starter : new Activity[]{top(), page.activity}) {
            try {
                shadowOf(starter).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                break;
            } catch (RuntimeException notForResult) {
                // not started for a result by this one
            }
        }
        if (!covered && paused.remove(beneath)) {
            beneath.resume();
        }
        finished.stop().destroy();
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private void setNetwork(String kind) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (kind.equals("wifi")) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        } else if (kind.equals("mobile")) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        }
        shadowOf(manager).setActiveNetworkInfo(info);
    }
}
