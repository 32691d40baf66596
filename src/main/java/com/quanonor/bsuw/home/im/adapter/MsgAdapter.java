package com.quanonor.bsuw.home.im.adapter;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.quanonor.bsuw.home.im.activity.BaseMessageActivity;
import com.quanonor.bsuw.home.im.holder.MsgViewHolderAudioReceive;
import com.quanonor.bsuw.home.im.holder.MsgViewHolderAudioSend;
import com.quanonor.bsuw.home.im.holder.MsgViewHolderBase;
import com.quanonor.bsuw.home.im.holder.MsgViewHolderFile;
import com.quanonor.bsuw.home.im.holder.MsgViewHolderLocation;
import com.quanonor.bsuw.home.im.holder.MsgViewHolderPicture;
import com.quanonor.bsuw.home.im.holder.MsgViewHolderPillowTalk;
import com.quanonor.bsuw.home.im.holder.MsgViewHolderRedPacket;
import com.quanonor.bsuw.home.im.holder.MsgViewHolderText;
import com.quanonor.bsuw.home.im.holder.MsgViewHolderTip;
import com.quanonor.bsuw.home.im.redcustom.RedPacketAttachment;
import com.quanonor.bsuw.home.im.snapchatcustom.PillowTalkAttachment;
import com.quanonor.bsuw.home.im.snapchatcustom.SnapChatAttachment;

import java.util.List;

/**
 * 聊天消息列表适配器
 */
public class MsgAdapter extends BaseMultiItemFetchLoadAdapter {

    /** 时间标签间隔：与上一条相差超过 5 分钟时显示时间 */
    private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000;

    /** 消息列表所在的聊天界面与会话 */
    public static class Container {
        public final Activity activity;
        public final String account;
        public final SessionTypeEnum sessionType;

        public Container(Activity activity, String account, SessionTypeEnum sessionType) {
            this.activity = activity;
            this.account = account;
            this.sessionType = sessionType;
        }
    }

    private final Container container;

    public MsgAdapter(List<IMMessage> data, Container container) {
        super(data);
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    @Override
    protected Class<? extends MsgViewHolderBase> getViewHolderClass(IMMessage message) {
        switch (message.getMsgType()) {
            case text:
                return MsgViewHolderText.class;
            case image:
                return MsgViewHolderPicture.class;
            case audio:
                return message.getDirect() == MsgDirectionEnum.In ? MsgViewHolderAudioReceive.class : MsgViewHolderAudioSend.class;
            case file:
                return MsgViewHolderFile.class;
            case location:
                return MsgViewHolderLocation.class;
            case custom:
                if (message.getAttachment() instanceof RedPacketAttachment) {
                    return MsgViewHolderRedPacket.class;
                } else if (message.getAttachment() instanceof PillowTalkAttachment) {
                    return MsgViewHolderPillowTalk.class;
                } else if (message.getAttachment() instanceof SnapChatAttachment) {
                    return MsgViewHolderPicture.class;
                }
                return MsgViewHolderTip.class;
            default:
                return MsgViewHolderTip.class;
        }
    }

    /** 第一条，或与上一条相隔超过 5 分钟 */
    public boolean needShowTime(IMMessage message) {
        int index = indexOf(message);
        if (index <= 0) {
            return true;
        }
        return message.getTime() - data.get(index - 1).getTime() > SHOW_TIME_INTERVAL;
    }

    /** 长按收藏（由聊天界面处理） */
    public boolean collect(IMMessage message) {
        return container.activity instanceof BaseMessageActivity && ((BaseMessageActivity) container.activity).collect(message);
    }

    /** 从列表里删去一条消息 */
    public void deleteItem(IMMessage message, boolean isRelocateTime) {
        int index = indexOf(message);
        if (index >= 0) {
            data.remove(index);
            notifyDataSetChanged();
        }
    }

    private int indexOf(IMMessage message) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isTheSame(message)) {
                return i;
            }
        }
        return -1;
    }
}
