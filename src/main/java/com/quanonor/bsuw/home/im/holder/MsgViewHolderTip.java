package com.quanonor.bsuw.home.im.holder;

import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.adapter.BaseMultiItemFetchLoadAdapter;
import com.quanonor.bsuw.home.im.redcustom.RedPacketOpenedAttachment;
import com.quanonor.bsuw.home.im.snapchatcustom.ShareUrlAttachment;

/**
 * 居中的提示：提示消息、红包领取提示，以及不认识的消息
 */
public class MsgViewHolderTip extends MsgViewHolderBase {

    private TextView tipView;

    public MsgViewHolderTip(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_tip;
    }

    @Override
    protected void inflateContentView() {
        tipView = findViewById(R.id.message_item_tip_text);
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected void bindContentView() {
        if (message.getAttachment() instanceof RedPacketOpenedAttachment) {
            tipView.setText(((RedPacketOpenedAttachment) message.getAttachment())
                    .getDesc(message.getSessionType(), message.getSessionId()));
        } else if (message.getAttachment() instanceof ShareUrlAttachment) {
            tipView.setText("[分享] " + ((ShareUrlAttachment) message.getAttachment()).getName());
        } else if (message.getMsgType() == MsgTypeEnum.tip) {
            tipView.setText(message.getContent());
        } else {
            tipView.setText("[暂不支持的消息]");
        }
    }
}
