/*
 * Lets the web page change the user's avatar. The editHeadImage action stores an access token and
 * opens a dialog that offers the camera or the gallery. Either source leads to CutPictureAty,
 * which is launched with the image path and the token. The photoUrl it returns is wrapped in a
 * HeadImageModel, turned into JSON with Gson and passed to window.getPhotoUrl in the page. Every
 * screen is started through cordova.startActivityForResult, so its result comes back to
 * onActivityResult here, which branches on the request code.
 */
package com.galsarix.headimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gxb.huixiaoke.R;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class MHeadImagePlugin extends CordovaPlugin {

    private Context context;
    /**
     * Request code for the camera capture; onActivityResult handles it in the switch at the end
     * rather than in the if chain.
     */
    private final int CAMERA_WITH_DATA = 1;
    /**
     * Set on each construction to the newest plugin object; onActivityResult sends the crop result
     * to the page through this object's webView.
     */
    public static MHeadImagePlugin instance;
    /**
     * File name under the external storage root that the camera writes to and the crop screen
     * later reads; each capture overwrites it.
     */
    public static final String TMP_PATH = "temp.jpg";
    /**
     * Token from the page's last editHeadImage call, forwarded to the crop screen as the
     * accesstoken extra; it stays empty until that call.
     */
    private String accessToken = "";
    /**
     * Request codes for the gallery pick (2) and for the crop screen's return (3).
     */
    private static final int FLAG_CHOOSE_IMG = 2;
    private static final int FLAG_MODIFY_FINISH = 3;


    public MHeadImagePlugin() {
        instance = this;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // Kept as the activity so that the dialog, resources and activity intents can use it.
        context = cordova.getActivity();
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Only editHeadImage does anything; any other action reads no arguments and gets false
        // back.
        if (action.equals("editHeadImage")) {
            // args[0] is the access token; a missing entry throws JSONException out of execute.
            accessToken = args.getString(0);
            showSelectPictureMenu();
        }
        return action.equals("editHeadImage");
    }


    /**
     * 选择图片来源(拍照或本地图片)
     */
    public void showSelectPictureMenu() {
        // A two-item chooser: the first item starts the camera and the second the gallery, and
        // neither uses the index passed to onClick.
        new SelectDialog(context)
                .builder()
                .setCancelable(true)
                .setTitle(context.getResources().getString(R.string.photo_dialog_title))
                .setCanceledOnTouchOutside(true)
                .addSelectItem(context.getResources().getString(R.string.dialog_photograph),
                        SelectDialog.SelectItemColor.Green,
                        new SelectDialog.OnSelectItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                startCamera();
                            }
                        })
                .addSelectItem(context.getResources().getString(R.string.dialog_localimage),
                        SelectDialog.SelectItemColor.Green,
                        new SelectDialog.OnSelectItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                startAlbum();
                            }
                        })
                .show();

    }

    /**
     * 启动图片选择器
     */
    private void startAlbum() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_PICK);
        i.setType("image/*");
        cordova.startActivityForResult(this, i, FLAG_CHOOSE_IMG);
    }

    /**
     * start camera.
     */
    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the image to temp.jpg, so the result handler reads
        // that file and does not use the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), TMP_PATH)));
        cordova.startActivityForResult(this, intent, CAMERA_WITH_DATA);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Gallery result: data carries the picked Uri, and a result other than RESULT_OK is
        // ignored.
        if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
            // 选择图片
            if (null != data) {
                Uri uri = data.getData();
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    // 查询选择图片
                    Cursor cursor = context.getContentResolver().query(
                            uri,
                            new String[]{MediaStore.Images.Media.DATA},
                            null,
                            null,
                            null);
                    // 返回 没找到选择图片
                    if (null == cursor) {
                        Toast.makeText(context.getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 光标移动至开头 获取图片路径；没有这一行或没有路径列也是没找到
                    if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
                        cursor.close();
                        Toast.makeText(context.getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String pathImage = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();

                    // The crop screen gets the path and token and reports back under
                    // FLAG_MODIFY_FINISH.
                    Intent intent = new Intent(context, CutPictureAty.class);
                    intent.putExtra("path", pathImage);
                    intent.putExtra("accesstoken",accessToken);
                    cordova.startActivityForResult(this, intent, FLAG_MODIFY_FINISH);
                } else {
                    Intent intent = new Intent(context, CutPictureAty.class);
                    intent.putExtra("path", uri.getPath());
                    intent.putExtra("accesstoken",accessToken);
                    cordova.startActivityForResult(this, intent, FLAG_MODIFY_FINISH);
                }
            }
        } else if (requestCode == FLAG_MODIFY_FINISH && resultCode == Activity.RESULT_OK) {
            // Crop result: the returned photoUrl extra is the value handed to the page.
            if (null != data) {
                String photoUrl = data.getStringExtra("photoUrl");
                Log.e("HeadImage", "photoUrl:" + photoUrl);
                HeadImageModel headImageModel = new HeadImageModel();
                headImageModel.setAvatar(photoUrl);
                // Builds a call such as window.getPhotoUrl({"avatar":"..."}); a null photoUrl
                // gives {} because Gson leaves out null fields by default.
                instance.webView.sendJavascript("window.getPhotoUrl(" + new Gson().toJson(headImageModel) + ")");
            }
        }

        // The camera result is handled after the if chain; the two never overlap because the
        // request codes differ (1 against 2 and 3).
        switch (requestCode) {
            case CAMERA_WITH_DATA:
                if (resultCode == Activity.RESULT_OK) {
                    // Reads back the same path that startCamera gave as EXTRA_OUTPUT, so the photo
                    // goes to the crop screen just as a gallery pick does.
                    startCropImageActivity(Environment.getExternalStorageDirectory() + "/" + TMP_PATH);
                }
                break;
        }
    }

    /**
     * 打开裁剪页面
     *
     * @param path 图片路径
     */
    private void startCropImageActivity(String path) {
        // Used by the camera path and builds the same intent that the gallery branches build
        // inline.
        Intent intent = new Intent(context, CutPictureAty.class);
        intent.putExtra("path", path);
        intent.putExtra("accesstoken", accessToken);
        cordova.startActivityForResult(this, intent, FLAG_MODIFY_FINISH);
    }


    /**
     * Used only for serialization: Gson reads the avatar field, so the JSON key is avatar.
     */
    private class HeadImageModel {
        private String avatar;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }


}
