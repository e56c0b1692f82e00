package io.vov.vitamio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Vitamio's MediaPlayer (the library is not served and decodes with native ffmpeg).
 * It decodes nothing: it opens the source (a path, or http(s) read with a Range request), takes
 * the duration from the MP4's mvhd box, prepares on a background thread and reports to its
 * listeners on the main thread. While playing, its position moves with SystemClock at the
 * playback speed; it hands SRT subtitles to OnTimedTextListener and reports completion at the end.
 */
public class MediaPlayer {

    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnTimedTextListener {
        void onTimedText(String text);

        void onTimedTextUpdate(byte[] pixels, int width, int height);
    }

    private static final int TICK = 200;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private OnErrorListener onError;
    private OnCompletionListener onCompletion;
    private OnTimedTextListener onTimedText;
    private String path;
    private boolean released, prepared, playing, textShown;
    private long duration, position, since;
    private float speed = 1.0f;
    private final List<long[]> cueTimes = new ArrayList<>();
    private final List<String> cueTexts = new ArrayList<>();
    private String shownText = "";

    /**
     * Both arguments are ignored here; in Vitamio the second one asks for hardware decoding.
     */
    public MediaPlayer(Context context, boolean isHardwareDecoder) {
    }

    public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }

    public void setOnErrorListener(OnErrorListener l) { onError = l; }

    public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }

    public void setOnTimedTextListener(OnTimedTextListener l) { onTimedText = l; }

    public void setDataSource(String path) {
        this.path = path;
    }

    /** Reads the source on a background thread; onPrepared or onError follows on the main thread. */
    public void prepareAsync() {
        new Thread(() -> {
            long ms;
            try {
                ms = readDuration(path);
            } catch (Exception e) {
                ms = -1;
            }
            final long found = ms;
            handler.post(() -> {
                if (released) {
                    return;
                }
                if (found < 0) {
                    if (onError != null) {
                        onError.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                    }
                    return;
                }
                duration = found;
                prepared = true;
                if (onPrepared != null) {
                    onPrepared.onPrepared(this);
                }
            });
        }, "vitamio-prepare").start();
    }

    public boolean isPrepared() {
        return prepared && !released;
    }

    public void start() {
        if (isPrepared() && !playing && position < duration) {
            since = SystemClock.uptimeMillis();
            playing = true;
            handler.postDelayed(tick, TICK);
        }
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Here the seek takes effect at once and nothing is called back, whereas Vitamio seeks
     * asynchronously and reports through OnSeekCompleteListener.
     */
    public void seekTo(long ms) {
        position = Math.max(0, Math.min(ms, duration));
        since = SystemClock.uptimeMillis();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        released = true;
        playing = false;
        handler.removeCallbacks(tick);
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return Math.min(duration, position + (long) ((SystemClock.uptimeMillis() - since) * speed));
    }

    public void setPlaybackSpeed(float speed) {
        position = getCurrentPosition();
        since = SystemClock.uptimeMillis();
        this.speed = speed;
    }

    public void setTimedTextShown(boolean shown) {
        textShown = shown;
    }

    /** Loads an SRT file: "start --> end" lines (hh:mm:ss,mmm) followed by the cue's text. */
    public void addTimedTextSource(String srtPath) {
        cueTimes.clear();
        cueTexts.clear();
        try (BufferedReader in = new BufferedReader(new FileReader(srtPath))) {
            String line;
            StringBuilder text = null;
            while ((line = in.readLine()) != null) {
                if (line.contains("-->")) {
                    String[] span = line.split("-->");
                    cueTimes.add(new long[]{srtTime(span[0]), srtTime(span[1])});
                    text = new StringBuilder();
                    cueTexts.add("");
                } else if (text != null && !line.trim().isEmpty()) {
                    text.append(text.length() > 0 ? "\n" : "").append(line.trim());
                    cueTexts.set(cueTexts.size() - 1, text.toString());
                } else {
                    text = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static long srtTime(String s) {
        String[] p = s.trim().replace(',', ':').split(":");
        return ((Long.parseLong(p[0]) * 60 + Long.parseLong(p[1])) * 60 + Long.parseLong(p[2])) * 1000 + Long.parseLong(p[3]);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = getCurrentPosition();
            if (textShown && onTimedText != null) {
                String text = "";
                for (int i = 0; i < cueTimes.size(); i++) {
                    if (now >= cueTimes.get(i)[0] && now < cueTimes.get(i)[1]) {
                        text = cueTexts.get(i);
                    }
                }
                if (!text.equals(shownText)) {
                    shownText = text;
                    onTimedText.onTimedText(text);
                }
            }
            if (now >= duration) {
                position = duration;
                playing = false;
                if (onCompletion != null) {
                    onCompletion.onCompletion(MediaPlayer.this);
                }
            } else {
                handler.postDelayed(this, TICK);
            }
        }
    };

    /** The duration in ms from the mvhd box in the first 64 KB of the source; -1 without one. */
    private static long readDuration(String path) throws Exception {
        byte[] head = new byte[64 * 1024];
        int length = 0;
        InputStream in;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setRequestProperty("Range", "bytes=0-" + (head.length - 1));
            if (connection.getResponseCode() >= 400) {
                return -1;
            }
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(path);
        }
        try {
            int n;
            while (length < head.length && (n = in.read(head, length, head.length - length)) > 0) {
                length += n;
            }
        } finally {
            in.close();
        }
        // Only an MP4 whose mvhd box lies in the first 64 KB gets a duration here; any other
        // source fails to prepare, whereas Vitamio's ffmpeg decoder reads many formats and finds a
        // moov box at the end of a file.
        for (int i = 4; i + 32 <= length; i++) {
            if (head[i] == 'm' && head[i + 1] == 'v' && head[i + 2] == 'h' && head[i + 3] == 'd') {
                boolean v1 = head[i + 4] == 1;
                long scale = number(head, i + (v1 ? 24 : 16), 4);
                long units = number(head, i + (v1 ? 28 : 20), v1 ? 8 : 4);
                return scale == 0 ? -1 : units * 1000 / scale;
            }
        }
        return -1;
    }

    private static long number(byte[] b, int from, int size) {
        long n = 0;
        for (int i = 0; i < size; i++) {
            n = (n << 8) | (b[from + i] & 0xff);
        }
        return n;
    }
}
