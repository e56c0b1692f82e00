/*
 * Starts the app through PageBridge and checks that a plugin loaded and that a bridge call gets a
 * success answer.
 */
package com.valrito.u.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithThePluginsOfConfigXmlAndAnswersTheBridge() throws Exception {
        PageBridge page = new PageBridge();

        assertNotNull(page.pluginManager.getPlugin("MCommentPlugin"));
        String id = page.exec("CoreAndroid", "show", "[]");
        // A success decodes as the callback id, OK, then the string result, so an empty result
        // leaves the trailing space.
        assertEquals(id + " OK ", page.await(id, 2000));
    }
}
