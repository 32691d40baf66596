package com.quanonor.bsuw.home.im.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * 表情面板：表情格子加一个删除键，点击交给 IEmoticonSelectedListener
 */
public class EmoticonPickerView extends GridLayout {

    private static final int COLUMNS = 7;

    private IEmoticonSelectedListener listener;

    public EmoticonPickerView(Context context) {
        this(context, null);
    }

    public EmoticonPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmoticonPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setColumnCount(COLUMNS);
    }

    public void show(IEmoticonSelectedListener listener) {
        this.listener = listener;
        if (getChildCount() == 0) {
            for (int i = 0; i < EmojiManager.getDisplayCount(); i++) {
                String key = EmojiManager.getDisplayText(i);
                addKey(EmojiManager.getEmoji(key), key);
            }
            addKey("\u232B", EmojiManager.DELETE_KEY);
        }
        setVisibility(VISIBLE);
    }

    private void addKey(String label, String key) {
        TextView item = new TextView(getContext());
        item.setText(label);
        item.setTextSize(24);
        item.setGravity(Gravity.CENTER);
        item.setContentDescription(key);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(v -> {
            if (listener != null) {
                listener.onEmojiSelected(key);
            }
        });
        addView(item);
    }
}
