/*
 * Tests the chat action of the comment plugin. With a fake activity registered for VIEW intents on
 * the chat scheme, the action must start it in a new task with the fixed chat URI and send the
 * page no reply. Without such an activity the page must get an error reply instead.
 */
package com.galsarix.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.valrito.u.student.PageBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MCommentPluginTest {

    @Test
    public void opensTheChatInANewTask() throws Exception {
        PageBridge page = new PageBridge();
        // The DEFAULT category is added because implicit startActivity intents carry it, and
        // resolution skips filters that lack it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("mqqwpa");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Chat");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(chat);
        packageManager.addIntentFilterForActivity(chat, filter);

        String id = page.exec("MCommentPlugin", "chat", "[]");

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=1234567890", started.getDataString());
        // Masking with the flag checks only that bit, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // A successful start sends nothing back, so no reply should arrive within 500 ms.
        assertNull(page.await(id, 500));
    }

    @Test
    public void answersTheErrorWhereNoAppHandlesTheChat() throws Exception {
        PageBridge page = new PageBridge();

        String id = page.exec("MCommentPlugin", "chat", "[]");

        // Here nothing in the shadow package manager handles the scheme, so the start fails and
        // the page must get "<id> ERROR" within 1 s.
        assertNotNull(page.await(id + " ERROR", 1000));
    }
}
