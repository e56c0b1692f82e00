/*
 * Crops a picture file to a square avatar and uploads it. onCreate decodes the path extra into
 * bitmap and keeps the accesstoken extra; the confirm button crops, writes a JPEG to the cache
 * directory and posts it as multipart, and only a response holding data.url ends the screen with
 * RESULT_OK. Cancel finishes without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.galsarix.headimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galsarix.xutils.HttpXUtils3Manager;
import com.galsarix.xutils.XUtils3Callback;
import com.gxb.huixiaoke.R;
import com.valrito.u.student.Constants;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像：显示 path 指向的图片，确定时取中间的正方形上传，返回头像地址 photoUrl；返回键取消
 */
public class CutPictureAty extends Activity implements View.OnClickListener {

    private Bitmap bitmap;
    private String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cut_picture_layout);
        accessToken = getIntent().getStringExtra("accesstoken");
        // decodeFile returns null for a missing or unreadable file; the screen still opens, and
        // the null is caught on confirm.
        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        ((ImageView) findViewById(R.id.iv_cut_picture)).setImageBitmap(bitmap);
        findViewById(R.id.tv_cut_cancel).setOnClickListener(this);
        findViewById(R.id.tv_cut_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cut_cancel:
                finish();
                break;
            case R.id.tv_cut_confirm:
                cutAndUpload();
                break;
        }
    }

    /**
     * 取图片中间的正方形存为 jpg 后上传
     */
    private void cutAndUpload() {
        if (bitmap == null) {
            Toast.makeText(this, R.string.cut_picture_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        // Center crop: an 800x600 image gives size 600 and offsets (100, 0), taking the square
        // from x 100 to 700.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                (bitmap.getHeight() - size) / 2, size, size);
        // A fixed name in the app cache, so each upload overwrites the previous file.
        File file = new File(getCacheDir(), "avatar.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 out of 100; only FileOutputStream's constructor can throw the caught
            // IOException here.
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Uri.encode escapes the token so characters such as & or = cannot split the query.
        RequestParams params = new RequestParams(Constants.AVATAR_UPLOAD_URL + "?access_token=" + Uri.encode(accessToken));
        params.setMultipart(true);
        params.addBodyParameter("file", file);
        HttpXUtils3Manager.postHttpRequest(this, params, new XUtils3Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A missing data or url key throws JSONException, handled below as an upload
                    // error.
                    String url = new JSONObject(result).getJSONObject("data").getString("url");
                    setResult(RESULT_OK, new Intent().putExtra("photoUrl", url));
                    finish();
                } catch (Exception e) {
                    // Routes parse failures through the same log and toast as network errors; the
                    // screen stays open so the user can retry.
                    onError(e, result);
                }
            }

            @Override
            public void onError(Throwable ex, String message) {
                Log.e("HeadImage", "upload error:" + message);
                Toast.makeText(CutPictureAty.this, R.string.cut_picture_upload_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
