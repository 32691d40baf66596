// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.media.player.AudioPlayer;

import java.io.File;

/**
 * There is no microphone on this machine: what a run or test hands over with recordedForTest(...) is what
 * the next recording captures; with nothing handed over the recording fails, as with a broken microphone.
 */
public class AudioRecorder {
    private static File handedFile;
    private static long handedLength;
    private final IAudioRecordCallback callback;
    private final RecordType recordType;
    private File recording;
    private long length;

    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.recordType = recordType;
        this.callback = callback;
    }

    /** The sound file (and its length in ms) the next recording captures. */
    public static synchronized void recordedForTest(File file, long lengthMillis) {
        handedFile = file;
        handedLength = lengthMillis;
    }

    private static synchronized File take() {
        File f = handedFile;
        handedFile = null;
        return f;
    }

    public void startRecord() {
        callback.onRecordReady();
        recording = take();
        length = handedLength;
        if (recording == null || !recording.isFile()) {
            recording = null;
            NIMClient.post(callback::onRecordFail);
            return;
        }
        AudioPlayer.knownLength(recording.getAbsolutePath(), length);
        File started = recording;
        NIMClient.post(() -> callback.onRecordStart(started, recordType));
    }

    /** Ends the recording: cancel drops it, else it is handed to onRecordSuccess. */
    public void completeRecord(boolean cancel) {
        File done = recording;
        recording = null;
        if (done == null) {
            return;
        }
        NIMClient.post(() -> {
            if (cancel) {
                callback.onRecordCancel();
            } else {
                callback.onRecordSuccess(done, length, recordType);
            }
        });
    }

    public boolean isRecording() {
        return recording != null;
    }
}
