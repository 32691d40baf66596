package com.quanonor.bsuw.home.im.emoji;

/**
 * 表情选择回调：emoji 传入表情文字（如 "[微笑]"，删除键为 "/DEL"）
 */
public interface IEmoticonSelectedListener {

    void onEmojiSelected(String key);

    void onStickerSelected(String categoryName, String stickerName);
}
