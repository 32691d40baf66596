package com.quanonor.bsuw.home.im.holder;

import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.adapter.BaseMultiItemFetchLoadAdapter;
import com.quanonor.bsuw.home.im.redcustom.RedPacketOpenedAttachment;
import com.quanonor.bsuw.home.im.snapchatcustom.ShareUrlAttachment;
import com.quanonor.bsuw.home.im.util.TeamNotificationHelper;

/**
 * 居中的提示：提示消息、区块通知、红包领取提示，以及不认识的消息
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
        } else if (message.getAttachment() instanceof NotificationAttachment) {
            tipView.setText(notificationText((NotificationAttachment) message.getAttachment()));
        } else if (message.getMsgType() == MsgTypeEnum.tip) {
            tipView.setText(message.getContent());
        } else {
            tipView.setText("[暂不支持的消息]");
        }
    }

    /** 区块通知：谁做了什么 */
    private String notificationText(NotificationAttachment attachment) {
        String tid = message.getSessionId();
        String who = TeamNotificationHelper.getTeamMemberDisplayName(tid, message.getFromAccount());
        if (attachment instanceof UpdateTeamAttachment) {
            UpdateTeamAttachment update = (UpdateTeamAttachment) attachment;
            switch (update.getField()) {
                case Name:
                    return who + "修改了区块名称为" + update.getValue();
                case ICON:
                    return who + "更换了区块头像";
                default:
                    return who + "更新了区块公告";
            }
        }
        StringBuilder targets = new StringBuilder();
        if (attachment instanceof MemberChangeAttachment) {
            for (String account : ((MemberChangeAttachment) attachment).getTargets()) {
                targets.append(targets.length() == 0 ? "" : "、").append(TeamNotificationHelper.getTeamMemberDisplayName(tid, account));
            }
        }
        switch (attachment.getType()) {
            case InviteMember:
                return who + "邀请" + targets + "加入了区块";
            case KickMember:
                return targets + "被移出了区块";
            case LeaveTeam:
                return who + "退出了区块";
            case DismissTeam:
                return "区块已解散";
            default:
                return who + "加入了区块";
        }
    }
}
