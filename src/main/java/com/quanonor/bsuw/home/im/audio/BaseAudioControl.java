package com.quanonor.bsuw.home.im.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;

/**
 * 音频播放控制：同一时间只播放一段，听筒/扬声器模式
 */
public abstract class BaseAudioControl<T> {

    public interface AudioControlListener {
        /** 播放器准备好、开始播放 */
        void onAudioControllerReady(Playable playable);

        /** 播放结束（完成、被打断或出错） */
        void onEndPlay(Playable playable);

        /** 播放进度 */
        void updatePlayingProgress(Playable playable, long curPosition);

        /** 正常播放完毕 */
        void onCompletion();
    }

    protected final Context context;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected AudioPlayer currentAudioPlayer;
    protected Playable currentPlayable;
    protected AudioControlListener audioControlListener;
    private boolean earPhoneModeEnable;

    protected BaseAudioControl(Context context) {
        this.context = context.getApplicationContext();
    }

    public AudioControlListener getAudioControlListener() {
        return audioControlListener;
    }

    public void changeAudioControlListener(AudioControlListener listener) {
        audioControlListener = listener;
    }

    public void setEarPhoneModeEnable(boolean enable) {
        earPhoneModeEnable = enable;
    }

    protected int getStreamType() {
        return earPhoneModeEnable ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
    }

    public boolean isPlayingAudio() {
        return currentAudioPlayer != null && currentAudioPlayer.isPlaying();
    }

    /** 播放，先停掉正在播放的 */
    protected void startAudio(Playable playable, AudioControlListener listener) {
        stopAudio();
        currentPlayable = playable;
        audioControlListener = listener;
        currentAudioPlayer = new AudioPlayer(context, playable.getPath(), new OnPlayListener() {
            @Override
            public void onPrepared() {
                if (audioControlListener != null) {
                    audioControlListener.onAudioControllerReady(playable);
                }
            }

            @Override
            public void onCompletion() {
                end(playable);
                if (audioControlListener != null) {
                    audioControlListener.onCompletion();
                }
            }

            @Override
            public void onInterrupt() {
                end(playable);
            }

            @Override
            public void onError(String error) {
                end(playable);
            }

            @Override
            public void onPlaying(long curPosition) {
                if (audioControlListener != null) {
                    audioControlListener.updatePlayingProgress(playable, curPosition);
                }
            }
        });
        currentAudioPlayer.start(getStreamType());
    }

    private void end(Playable playable) {
        if (currentPlayable == playable) {
            currentPlayable = null;
            currentAudioPlayer = null;
        }
        if (audioControlListener != null) {
            audioControlListener.onEndPlay(playable);
        }
    }

    public void stopAudio() {
        handler.removeCallbacksAndMessages(null);
        if (currentAudioPlayer != null) {
            currentAudioPlayer.stop();
        }
    }
}
