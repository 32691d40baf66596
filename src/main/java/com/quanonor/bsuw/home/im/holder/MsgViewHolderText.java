package com.quanonor.bsuw.home.im.holder;

import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.adapter.BaseMultiItemFetchLoadAdapter;
import com.quanonor.bsuw.home.im.emoji.MoonUtil;

/**
 * 文本消息（含表情）；长按可收藏
 */
public class MsgViewHolderText extends MsgViewHolderBase {

    private TextView bodyTextView;

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void inflateContentView() {
        bodyTextView = findViewById(R.id.nim_message_item_text_body);
    }

    @Override
    protected void bindContentView() {
        MoonUtil.identifyFaceExpression(context, bodyTextView, message.getContent(), 0);
        bodyTextView.setOnLongClickListener(v -> getMsgAdapter().collect(message));
        contentContainer.setOnLongClickListener(v -> getMsgAdapter().collect(message));
    }
}
