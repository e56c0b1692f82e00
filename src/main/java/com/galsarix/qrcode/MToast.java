/*
 * Keeps a Toast visible past the system's fixed lengths by showing it again on the main thread
 * until an end time, then cancelling it.
 */
package com.galsarix.qrcode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * 可指定显示时长（毫秒）的 Toast
 */
public class MToast {

	private Toast mToast;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private long mEndTime;

	// 到时间就关闭；系统 Toast 最长约 3.5 秒，未到时间则重新显示
	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			long left = mEndTime - SystemClock.uptimeMillis();
			if (left <= 0) {
				mToast.cancel();
				return;
			}
			mToast.show();
			// Example: duration 7000 shows the toast at 0, 3000 and 6000, waits 1000 more, then
			// finds left is 0 and cancels.
			mHandler.postDelayed(this, Math.min(left, 3000));
		}
	};

	public MToast(Context context) {
		mToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
	}

	public void show(String text, int duration) {
		// Removing the pending tick first makes a new show restart the timer instead of running
		// two loops.
		mHandler.removeCallbacks(mTick);
		mToast.setText(text);
		mEndTime = SystemClock.uptimeMillis() + duration;
		mTick.run();
	}

	public void cancel() {
		mHandler.removeCallbacks(mTick);
		mToast.cancel();
	}
}
