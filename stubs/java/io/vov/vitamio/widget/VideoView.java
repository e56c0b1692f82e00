package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

/**
 * Stand-in for Vitamio's VideoView (the library is not served): a SurfaceView that drives the
 * stand-in MediaPlayer. As Vitamio does, it remembers seekTo and start asked before the player is
 * prepared, prepares without waiting for a surface (so also while INVISIBLE), starts by itself
 * once prepared, then reports the end of buffering (702). "file:" sources are read as Vitamio
 * does: what follows "file:" is a path from "/".
 */
public class VideoView extends SurfaceView {

    public static final int VIDEO_LAYOUT_SCALE = 1;

    private MediaPlayer player;
    private long seekWhenPrepared;
    private MediaPlayer.OnCompletionListener onCompletion;
    private MediaPlayer.OnInfoListener onInfo;
    private MediaPlayer.OnPreparedListener onPrepared;
    private MediaPlayer.OnErrorListener onError;
    private MediaPlayer.OnTimedTextListener onTimedText;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) { onCompletion = l; }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) { onInfo = l; }

    /**
     * The listener is dropped, so it never hears of buffering, unlike Vitamio's VideoView, which
     * keeps it and passes on the player's buffering progress.
     */
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) { }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) { onPrepared = l; }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) { onError = l; }

    public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener l) {
        onTimedText = l;
        if (player != null) {
            player.setOnTimedTextListener(l);
        }
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        String source = uri.toString();
        if (source.startsWith("file:")) {
            source = "/" + source.substring(5).replaceFirst("^/+", "");
        }
        stopPlayback();
        seekWhenPrepared = 0;
        final MediaPlayer mp = new MediaPlayer(getContext(), true);
        player = mp;
        mp.setOnTimedTextListener(onTimedText);
        mp.setOnCompletionListener(onCompletion);
        mp.setOnErrorListener((p, what, extra) -> onError == null || onError.onError(p, what, extra));
        mp.setOnPreparedListener(p -> {
            if (onPrepared != null) {
                onPrepared.onPrepared(p);
            }
            if (player != p) {
                return;
            }
            if (seekWhenPrepared != 0) {
                p.seekTo(seekWhenPrepared);
            }
            p.start();
            if (onInfo != null) {
                onInfo.onInfo(p, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
            }
        });
        mp.setDataSource(source);
        mp.prepareAsync();
    }

    public void seekTo(long ms) {
        if (player != null && player.isPrepared()) {
            player.seekTo(ms);
        } else {
            seekWhenPrepared = ms;
        }
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public long getCurrentPosition() {
        return player == null ? 0 : (player.isPrepared() ? player.getCurrentPosition() : seekWhenPrepared);
    }

    /**
     * Gives only 0 or 100 in this stub, where Vitamio returns the last buffering percentage its
     * player reported.
     */
    public int getBufferPercentage() {
        return player != null && player.isPrepared() ? 100 : 0;
    }

    public void setTimedTextShown(boolean shown) {
        if (player != null) {
            player.setTimedTextShown(shown);
        }
    }

    public void addTimedTextSource(String path) {
        if (player != null) {
            player.addTimedTextSource(path);
        }
    }

    /**
     * Does nothing in this stub, unlike Vitamio, which resizes the surface for the layout and
     * aspect ratio.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
    }

    /**
     * Ignored in this stub, while Vitamio keeps the size and hands it to the player it opens.
     */
    public void setBufferSize(int bufSize) {
    }
}
