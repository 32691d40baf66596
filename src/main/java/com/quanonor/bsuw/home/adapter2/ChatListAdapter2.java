package com.quanonor.bsuw.home.adapter2;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.redcustom.RedPacketOpenedAttachment;
import com.quanonor.bsuw.home.im.snapchatcustom.PillowTalkAttachment;
import com.quanonor.bsuw.home.im.snapchatcustom.ShareUrlAttachment;
import com.quanonor.bsuw.home.im.snapchatcustom.SnapChatAttachment;
import com.quanonor.bsuw.home.im.util.TeamMemberAitHelper;
import com.quanonor.bsuw.home.im.util.TimeUtil;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.im.DemoCache;
import com.quanonor.bsuw.util.im.FriendDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public class ChatListAdapter2 extends BaseItemDraggableAdapter<RecentContact, BaseViewHolder> {
    private NimUserInfo user;

    public ChatListAdapter2(int layoutResId, @Nullable List<RecentContact> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecentContact item) {
        boolean stickTopSession1 = NIMClient.getService(MsgService.class).isStickTopSession(item.getContactId(), item.getSessionType());

        if (!stickTopSession1) {
            helper.getView(R.id.iv_top).setVisibility(View.GONE);
            helper.getView(R.id.tv_top).setVisibility(View.GONE);

            helper.setText(R.id.right_top, "置顶");
        } else {
            helper.getView(R.id.iv_top).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_top).setVisibility(View.VISIBLE);

            helper.setText(R.id.right_top, "取消置顶");
        }

        TextView unreadcount = helper.getView(R.id.unread_number_tip);
        if (item.getSessionType() == SessionTypeEnum.P2P) {
            user = NIMClient.getService(UserService.class).getUserInfo(item.getContactId());
            if (user != null) {
                ImageUtils.LoadImageHead((ImageView) helper.getView(R.id.iv_item_icon), user.getAvatar());

                Friend friendByAccount = FriendDataCache.getInstance().getFriendByAccount(user.getAccount());

                if (friendByAccount != null && !TextUtils.isEmpty(friendByAccount.getAlias())) {
                    helper.setText(R.id.tv_item_name, friendByAccount.getAlias());
                } else {
                    helper.setText(R.id.tv_item_name, user.getName());
                }

                helper.setText(R.id.tv_item_contact, disMag(item));
                if (disMag(item).equals("[密聊信息]")) {
                    CenteredImageSpan imageSpan = new CenteredImageSpan(mContext, R.mipmap.icon_lock);
                    SpannableString spannableString = new SpannableString("321密聊信息");
                    spannableString.setSpan(imageSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    helper.setText(R.id.tv_item_contact, spannableString);
                }
                if (disMag(item).equals("[密聊图片]")) {
                    CenteredImageSpan imageSpan = new CenteredImageSpan(mContext, R.mipmap.icon_img);
                    SpannableString spannableString = new SpannableString("321");
                    spannableString.setSpan(imageSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    helper.setText(R.id.tv_item_contact, spannableString);
                }
                if (disMag(item).equals("[红包]")) {
                    CenteredImageSpan imageSpan = new CenteredImageSpan(mContext, R.mipmap.icon_redpackge);
                    SpannableString spannableString = new SpannableString("321 红包信息");
                    spannableString.setSpan(imageSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    helper.setText(R.id.tv_item_contact, spannableString);
                }
                if (disMag(item).equals("[分享]")) {
                    CenteredImageSpan imageSpan = new CenteredImageSpan(mContext, R.mipmap.icon_share);
                    SpannableString spannableString = new SpannableString("321分享");
                    spannableString.setSpan(imageSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    helper.setText(R.id.tv_item_contact, spannableString);
                }

            } else {
                ImageUtils.LoadImageHead((ImageView) helper.getView(R.id.iv_item_icon), "");
            }
            unreadcount.setBackgroundResource(R.drawable.verify_circle);
            //未读数量
            final int unread = item.getUnreadCount();
            unreadcount.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            unreadcount.setText(unreadCountShowRule(unread));
        } else {

            Team team = NIMClient.getService(TeamService.class).queryTeamBlock(item.getContactId());

            if (team != null) {
                ImageUtils.LoadImageHead((ImageView) helper.getView(R.id.iv_item_icon), team.getIcon());
                helper.setText(R.id.tv_item_name, team.getName());

                helper.setText(R.id.tv_item_contact, getTeamContent(item));
                //未读数量
                final int unread = item.getUnreadCount();
                unreadcount.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
                unreadcount.setText(unreadCountShowRule(unread));

                if (team.getMessageNotifyType() == TeamMessageNotifyTypeEnum.Mute) {
                    unreadcount.setBackgroundResource(R.drawable.ebeb_circle);
                } else {
                    unreadcount.setBackgroundResource(R.drawable.verify_circle);
                }
            }
        }
        helper.setText(R.id.tv_item_time, TimeUtil.getTimeShowString(item.getTime(), true))
                .addOnClickListener(R.id.right_delete)
                .addOnClickListener(R.id.right_top)
                .addOnClickListener(R.id.content);

    }

    private String unreadCountShowRule(int unreadCount) {
        if (unreadCount <= 99) {
            return String.valueOf(unreadCount);
        } else {
            return "99+";
        }
    }

    private String disMag(RecentContact recentContact) {
        String contact = "";

        if (recentContact.getMsgType() == MsgTypeEnum.custom) {

            if (recentContact.getAttachment() instanceof SnapChatAttachment) {
                return "[密聊图片]";
            } else if (recentContact.getAttachment() instanceof PillowTalkAttachment) {
                return "[密聊信息]";
            } else if (recentContact.getAttachment() instanceof RedPacketOpenedAttachment) {

                RedPacketOpenedAttachment attachment = (RedPacketOpenedAttachment) recentContact.getAttachment();
                String tipMsg = attachment.getDesc(recentContact.getSessionType(), recentContact.getContactId());

                return tipMsg;
            } else if (recentContact.getAttachment() instanceof ShareUrlAttachment) {
                String name = ((ShareUrlAttachment)recentContact.getAttachment()).getName();
                if (name.equals("智能合约")){
                    return "[合约]";
                }else {
                    return "[分享]";
                }

            } else {
                return "[红包]";
            }

        } else {
            contact = recentContact.getContent();
        }
        return contact;
    }

    private String getTeamContent(RecentContact recentContact) {
        String content = disMag(recentContact);
        String fromAccount = recentContact.getFromAccount();

        if (!TextUtils.isEmpty(fromAccount) && !fromAccount.equals(DemoCache.getAccount()) && !(recentContact.getAttachment() instanceof NotificationAttachment)) {
            String nickname = RedPacketOpenedAttachment.getDisplayNameWithoutMe(recentContact.getContactId(), fromAccount);
            content = nickname + ":" + content;
            if (TeamMemberAitHelper.hasAitExtension(recentContact)) {
                if (recentContact.getUnreadCount() == 0) {
                    TeamMemberAitHelper.clearRecentContactAited(recentContact);
                } else { // 有@消息标记先显示
                    content = TeamMemberAitHelper.getAitAlertString(content);
                }
            }
        }
        return content;
    }
}
