package com.quanonor.bsuw.home.im.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 消息/通知列表
 */
public class MessageListView extends AutoRefreshListView {

    public MessageListView(Context context) {
        super(context);
    }

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
