/*
 * Opens the camera in onResume and releases it in onPause, while the preview surface arrives
 * separately through the holder callbacks. Preview therefore starts from whichever of the two
 * comes second.
 */
package com.galsarix.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码：相机预览的每一帧交给 zxing 识别，识别到就带着 extra "result" 返回 RESULT_OK；
 * 返回键返回 RESULT_CANCELED
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Tracks the surface between holder callbacks so onResume knows whether preview can start now.
	 */
	private boolean hasSurface;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		setContentView(preview);
		holder = preview.getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e("devlog", "camera: " + e);
		}
		if (camera == null) {
			// Camera.open throws, or returns null when there is no back-facing camera; either way
			// the activity finishes with no result set, which the caller receives as
			// RESULT_CANCELED.
			finish();
			return;
		}
		// Rotates only the on-screen preview for a portrait screen; the frame bytes given to
		// onPreviewFrame keep the sensor's orientation.
		camera.setDisplayOrientation(90);
		// 帧回调在打开相机的主线程上执行
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before stop and release so no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e("devlog", "preview: " + e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// 预览帧为 NV21，前 width*height 字节即亮度
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The whole frame is scanned with no crop, and false means the image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Clearing the callback on the first match stops later frames from decoding again and
			// calling finish twice.
			camera.setPreviewCallback(null);
			setResult(RESULT_OK, new Intent().putExtra("result", text));
			finish();
		} catch (ReaderException e) {
			// 这一帧里没有可识别的二维码，等下一帧
			reader.reset();
		}
	}
}
