// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * There is no sound output here: playing keeps time only, for the length the recording had (files of
 * unknown length play for 0 ms), reporting progress every 500 ms; a missing file is an error.
 */
public class AudioPlayer {
    private static final Map<String, Long> lengths = new HashMap<>();
    private static final long TICK = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private OnPlayListener listener;
    private long position = -1;

    public AudioPlayer(Context context) {
        this(context, null, null);
    }

    public AudioPlayer(Context context, String path, OnPlayListener listener) {
        this.path = path;
        this.listener = listener;
    }

    /** Stand-in plumbing for AudioRecorder: the length of a recorded file. */
    public static synchronized void knownLength(String path, long millis) {
        lengths.put(path, millis);
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public long getDuration() {
        synchronized (AudioPlayer.class) {
            Long length = path == null ? null : lengths.get(path);
            return length == null ? 0 : length;
        }
    }

    public long getCurrentPosition() {
        return Math.max(0, position);
    }

    public boolean isPlaying() {
        return position >= 0;
    }

    public void start(int audioStreamType) {
        stop();
        if (path == null || !new File(path).isFile()) {
            if (listener != null) {
                listener.onError("no such file: " + path);
            }
            return;
        }
        position = 0;
        if (listener != null) {
            listener.onPrepared();
        }
        handler.post(this::tick);
    }

    private void tick() {
        if (position < 0) {
            return;
        }
        if (position >= getDuration()) {
            position = -1;
            if (listener != null) {
                listener.onCompletion();
            }
            return;
        }
        if (listener != null) {
            listener.onPlaying(position);
        }
        position += TICK;
        handler.postDelayed(this::tick, TICK);
    }

    public void stop() {
        if (position >= 0) {
            position = -1;
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onInterrupt();
            }
        }
    }
}
