package com.quanonor.bsuw.home.im.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.model.AddFriendNotify;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.util.TimeUtil;
import com.quanonor.bsuw.util.im.NimUserInfoCache;
import com.quanonor.bsuw.view.im.HeadImageView;

import java.util.List;

/**
 * 验证消息（好友申请、区块邀请及其回复）列表
 */
public class SystemMessageAdapter extends BaseAdapter {

    public interface MessageItemClick {
        void onItemClickCancel(int position, SystemMessage message);

        void onItemClickSure(int position, SystemMessage message);
    }

    private final List<SystemMessage> list;
    private final MessageItemClick itemClick;

    public SystemMessageAdapter(List<SystemMessage> list, MessageItemClick itemClick) {
        this.list = list;
        this.itemClick = itemClick;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getMessageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.system_message_list_item, parent, false);
        }
        SystemMessage message = list.get(position);
        HeadImageView head = convertView.findViewById(R.id.civ_system_head);
        head.loadBuddyAvatar(message.getFromAccount());
        NimUserInfo user = NimUserInfoCache.getInstance().getUserInfo(message.getFromAccount());
        String name = user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : message.getFromAccount();
        ((TextView) convertView.findViewById(R.id.tv_system_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.tv_system_content)).setText(describe(message));
        ((TextView) convertView.findViewById(R.id.tv_system_time)).setText(TimeUtil.getTimeShowString(message.getTime(), false));
        ((TextView) convertView.findViewById(R.id.tv_system_status)).setText(status(message));
        return convertView;
    }

    private String describe(SystemMessage message) {
        if (message.getType() == SystemMessageType.TeamInvite) {
            Team team = NIMClient.getService(TeamService.class).queryTeamBlock(message.getTargetId());
            return "邀请你加入区块" + (team != null && team.getName() != null ? " " + team.getName() : "");
        } else if (message.getType() == SystemMessageType.DeclineTeamInvite) {
            return "拒绝了你的区块邀请";
        } else if (message.getType() == SystemMessageType.ApplyJoinTeam) {
            return "申请加入区块";
        }
        AddFriendNotify notify = (AddFriendNotify) message.getAttachObject();
        if (notify == null) {
            return "";
        }
        switch (notify.getEvent()) {
            case RECV_ADD_FRIEND_DIRECT:
                return "已添加你为好友";
            case RECV_AGREE_ADD_FRIEND:
                return "通过了你的好友请求";
            case RECV_REJECT_ADD_FRIEND:
                return "拒绝了你的好友请求";
            default:
                return TextUtils.isEmpty(message.getContent()) ? "请求添加你为好友" : message.getContent();
        }
    }

    private String status(SystemMessage message) {
        switch (message.getStatus()) {
            case passed:
                return "已同意";
            case declined:
                return "已拒绝";
            case ignored:
                return "已忽略";
            case expired:
                return "已过期";
            default:
                return "";
        }
    }
}
