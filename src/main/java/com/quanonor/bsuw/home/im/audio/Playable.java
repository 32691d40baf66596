package com.quanonor.bsuw.home.im.audio;

/**
 * 可播放的音频
 */
public interface Playable {
    long getDuration();

    String getPath();
}
