/*
 * Static helpers around the buka live SDK managers for one live session: tearing it down, moving
 * video into and out of the background, and starting playback. The teardown steps are separate
 * calls. distoryRegister removes listeners, logs out and disconnects, while stopPlayStream and
 * stopPublishStream detach from their parents the SurfaceViews the SDK hands back. The play
 * helpers compare a stream's session id with ConnectManager's own session id to tell the local
 * user's stream from other streams.
 */
package com.galsarix.live;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.SurfaceView;
import android.view.ViewGroup;

import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.listener.MediaListener;
import tv.buka.sdk.listener.RpcListener;
import tv.buka.sdk.listener.StreamListener;
import tv.buka.sdk.listener.UserListener;
import tv.buka.sdk.manager.ConnectManager;
import tv.buka.sdk.manager.MediaManager;
import tv.buka.sdk.manager.RPCManager;
import tv.buka.sdk.manager.UserManager;

public class ContentUtil {

    // BEGIN Activity Break
    public static void distoryRegister(@Nullable final MediaListener mediaListener,
                                       @Nullable final UserListener userListener,
                                       @Nullable final RpcListener rpcListener) {
        // Each listener is optional and null ones are skipped, but logout and disconnect run in
        // every case.
        if (null != mediaListener) {
            MediaManager.getInstance().removeListener(mediaListener);
        }
        if (null != userListener) {
            UserManager.getInstance().removeListener(userListener);
        }
        if (null != rpcListener) {
            RPCManager.getInstance().removeListener(rpcListener);
        }
        UserManager.getInstance().logout();
        ConnectManager.getInstance().disconnect();
    }

    public static void stopPlayStream() {
        for (Stream stream : MediaManager.getInstance().getStreamList()) {
            // Only streams that are playing are stopped; stopPlay returns their view so it can be
            // taken out of the layout.
            if (MediaManager.getInstance().isPlay(stream)) {
                SurfaceView sv = MediaManager.getInstance().stopPlay(stream);
                if (null != sv) {
                    ((ViewGroup) sv.getParent()).removeView(sv);
                }
            }
        }
    }


    public static void stopPublishStream() {
        // Stops local publishing only while it is active, then detaches its view in the same way.
        if (MediaManager.getInstance().isPublish()) {
            SurfaceView sv = MediaManager.getInstance().stopPublish();
            if (null != sv) {
                ((ViewGroup) sv.getParent()).removeView(sv);
            }
        }
    }
    // END Activity Break

    // BEGIN Run Video In Background
    public static void playVideoOnStart() {
        MediaManager.getInstance().applicationWillResignActive();
    }

    public static void playVideoOnResume(StreamListener listener) {
        for (Stream stream : MediaManager.getInstance().getStreamList()) {
            // Each stream's current play view is detached from its parent before the SDK resumes
            // with listener, so none of the old views stays in the layout.
            SurfaceView sv = MediaManager.getInstance().getPlaySurfaceView(stream);
            if (null != sv) ((ViewGroup) sv.getParent()).removeView(sv);
        }

        MediaManager.getInstance().applicationDidBecomeActive(listener);
    }
    // END Run Video In Background

    // BEGIN Publish & Play
    public static void startPlayOther(Context context, Stream stream, StreamListener listener) {
        // Plays only streams from other sessions; startPlayMyself is the mirror case and plays
        // only the stream whose session id equals this one's.
        if (!stream.getSessionId().equals(ConnectManager.getInstance().getSessionId())) {
            // When createSurfaceView returns null nothing plays, and the view made here is not
            // attached to any layout.
            SurfaceView surfaceView = MediaManager.getInstance().createSurfaceView(context);
            if (null != surfaceView) {
                MediaManager.getInstance().startPlay(surfaceView, stream, listener);
            }
        }
    }

    public static void startPlayMyself(Context context, Stream stream, StreamListener listener) {
        if (stream.getSessionId().equals(ConnectManager.getInstance().getSessionId())) {
            SurfaceView surfaceView = MediaManager.getInstance().createSurfaceView(context);
            if (null != surfaceView) {
                MediaManager.getInstance().startPlay(surfaceView, stream, listener);
            }
        }
    }
    // END Publish & Play
}
