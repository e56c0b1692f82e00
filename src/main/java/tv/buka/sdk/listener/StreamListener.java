/*
 * Publish and play results. Each method gets the SurfaceView involved, and only the success
 * methods also get the Stream.
 */
package tv.buka.sdk.listener;

import android.view.SurfaceView;

import tv.buka.sdk.entity.Stream;

public interface StreamListener {
	void onStreamPublishSuccess(Stream stream, SurfaceView surfaceView);
	void onStreamPublishError(SurfaceView surfaceView);
	void onStreamPlaySuccess(Stream stream, SurfaceView surfaceView);
	void onStreamPlayError(SurfaceView surfaceView);
}
