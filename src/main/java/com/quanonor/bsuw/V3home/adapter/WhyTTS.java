package com.quanonor.bsuw.V3home.adapter;

/**
 * Declares text-to-speech controls: pitch and rate settings, starting speech for text, and pausing
 * or resuming playback.
 */
public interface WhyTTS {
    /**
     * 设置音调
     */
    void setSpeechPitch(float progress);

    /**
     * 设置语速
     */
    void setSpeechRate(float progress);

    /**
     * 开始播放
     */
    void speak(String content);

    /**
     * 继续播放
     */
    void resume();

    /**
     * 暂停播放
     */
    void pause();
}
