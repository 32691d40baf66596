package com.quanonor.bsuw.home.im.audio;

import android.content.Context;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 语音消息的播放
 */
public class MessageAudioControl extends BaseAudioControl<IMMessage> {

    private static MessageAudioControl instance;
    private IMMessage playingMessage;

    private MessageAudioControl(Context context) {
        super(context);
    }

    public static synchronized MessageAudioControl getInstance(Context context) {
        if (instance == null) {
            instance = new MessageAudioControl(context);
        }
        return instance;
    }

    /** 正在播放的语音消息，没有时为 null */
    public IMMessage getPlayingAudio() {
        return isPlayingAudio() ? playingMessage : null;
    }

    /** 延时 delayMillis 后播放这条语音消息 */
    public void startPlayAudioDelay(long delayMillis, IMMessage message, AudioControlListener listener) {
        stopAudio();
        playingMessage = message;
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        Playable playable = new Playable() {
            @Override
            public long getDuration() {
                return attachment.getDuration();
            }

            @Override
            public String getPath() {
                return attachment.getPath();
            }
        };
        handler.postDelayed(() -> startAudio(playable, listener), delayMillis);
    }
}
