/*
 * Hands out one shared Vitamio MediaPlayer, created lazily on the first request.
 */
package io.vov.vitamio.utils;

import android.content.Context;

import io.vov.vitamio.MediaPlayer;

public class MediaPlayerUtils {
    public static MediaPlayer mediaPlayer = null;

    private MediaPlayerUtils() {

    }

    public static MediaPlayer getInstance(Context context, boolean isHardwareDecoder) {
        // Later calls ignore both arguments and return the first player.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer(context, isHardwareDecoder);
        }
        return mediaPlayer;
    }
}
