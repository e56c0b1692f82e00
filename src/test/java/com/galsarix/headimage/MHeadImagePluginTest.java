/*
 * Robolectric tests that drive the head-image plugin from a page call, through the host's camera
 * or gallery and the crop screen, to the upload. photoToCrop registers a camera activity, writes a
 * 60x40 red JPEG where the capture intent asks and returns RESULT_OK. It then builds the crop
 * screen from the next recorded start. finished passes the crop screen's result back to the page's
 * activity under its original request. The tests cover three paths: a confirmed crop uploads a
 * square image, a pick with no media-store row shows a toast and starts no crop, and back on the
 * crop screen uploads nothing.
 */
package com.galsarix.headimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.LinearLayout;

import com.gxb.huixiaoke.R;
import com.valrito.u.student.PageBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Arrays;

import stubserver.UploadRoutes;

@RunWith(RobolectricTestRunner.class)
public class MHeadImagePluginTest {

    /** The page asks for a head image, the user takes a 60x40 photo with the host's camera; returns the crop screen. */
    private static CutPictureAty photoToCrop(PageBridge page) throws Exception {
        // Registering the activity and an intent filter for ACTION_IMAGE_CAPTURE with the DEFAULT
        // category makes the capture intent resolve in Robolectric's package manager.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Camera");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);

        // Arguments are a JSON array; the single "tok" is checked on the crop intent as its
        // "accesstoken" extra.
        page.exec("MHeadImagePlugin", "editHeadImage", "[\"tok\"]");
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_items)).getChildAt(0).performClick();

        // Robolectric records startActivityForResult on the shadow instead of launching, and each
        // getNextStartedActivityForResult call takes the oldest recorded start.
        ShadowActivity main = shadowOf(page.activity);
        Intent shot = main.getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The JPEG goes to the file path of the EXTRA_OUTPUT URI, as a camera app writes its
        // picture there.
        try (FileOutputStream out = new FileOutputStream(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result intent is empty because a capture with EXTRA_OUTPUT hands back its picture
        // through that file.
        main.receiveResult(shot, Activity.RESULT_OK, new Intent());

        // The second recorded start, after the camera, is the crop screen.
        Intent crop = main.getNextStartedActivityForResult().intent;
        assertEquals("tok", crop.getStringExtra("accesstoken"));
        return Robolectric.buildActivity(CutPictureAty.class, crop).setup().get();
    }

    /** Hands the crop screen's result back to the page's activity, as the host does when it finishes. */
    private static void finished(PageBridge page, CutPictureAty crop) {
        ShadowActivity shadow = shadowOf(crop);
        // receiveResult matches on the request intent, so the crop screen's own intent is passed
        // to pair the result with the page activity's pending request.
        shadowOf(page.activity).receiveResult(crop.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void takesAPhotoCropsItSquareAndUploadsIt() throws Exception {
        PageBridge page = new PageBridge();
        CutPictureAty crop = photoToCrop(page);

        // Confirm starts the upload; the loop pumps the page in 100 ms steps for at most 20 s
        // until the crop screen finishes.
        crop.findViewById(R.id.tv_cut_confirm).performClick();
        for (long end = System.currentTimeMillis() + 20000; !crop.isFinishing() && System.currentTimeMillis() < end; ) {
            page.settle(100);
        }
        finished(page, crop);

        // The last path segment of the returned photoUrl is the key under which the stub server
        // stored the uploaded bytes.
        String url = shadowOf(crop).getResultIntent().getStringExtra("photoUrl");
        assertNotNull(page.await("js: window.getPhotoUrl({\"avatar\":\"" + url + "\"})", 1000));
        byte[] picture = UploadRoutes.avatars.get(url.substring(url.lastIndexOf('/') + 1));
        Bitmap square = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        // The 60x40 photo is cropped square on its shorter side, so both sides come out 40.
        assertEquals(40, square.getWidth());
        assertEquals(40, square.getHeight());
    }

    @Test
    public void aPickedImageTheMediaStoreHasNoRowForIsNotCropped() throws Exception {
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, filter);
        PageBridge page = new PageBridge();
        page.exec("MHeadImagePlugin", "editHeadImage", "[\"tok\"]");
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_items)).getChildAt(1).performClick();
        ShadowActivity main = shadowOf(page.activity);
        Intent pick = main.getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://gallery.example/images/5");
        // A cursor with only the DATA column and no rows, registered for the picked URI, makes the
        // media-store lookup come back empty.
        RoboCursor none = new RoboCursor();
        none.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        shadowOf(page.activity.getContentResolver()).setCursor(picked, none);

        main.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // No crop screen is started; the toast text is checked, and the empty cursor must still
        // have been closed.
        assertNull(main.getNextStartedActivityForResult());
        assertEquals("图片没找到", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isClosed());
    }

    @Test
    public void backOnTheCropScreenCancels() throws Exception {
        PageBridge page = new PageBridge();
        // The stub's avatar count before the flow; an unchanged count at the end means nothing was
        // uploaded.
        int avatars = UploadRoutes.avatars.size();
        CutPictureAty crop = photoToCrop(page);

        crop.onBackPressed();
        finished(page, crop);

        // settle(500) returns what the page received in that time, which must hold no getPhotoUrl
        // call.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertFalse(page.settle(500).toString().contains("getPhotoUrl"));
        assertEquals(avatars, UploadRoutes.avatars.size());
    }
}
