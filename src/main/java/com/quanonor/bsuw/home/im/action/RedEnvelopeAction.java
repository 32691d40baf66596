/*
 * Opens the red-envelope sending screen that fits the current chat. In a one-to-one session it
 * first asks the NIM FriendService whether the peer is a friend and shows a toast if not. In a
 * group session it passes the team id and the member count to the group screen.
 */
package com.quanonor.bsuw.home.im.action;

import android.content.Intent;
import android.widget.Toast;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.activity.SendGroupEnvelopesActivity;
import com.quanonor.bsuw.home.im.activity.SendSingleEnvelopesActivity;
import com.quanonor.bsuw.util.im.TeamDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

/**
 * 发送红包的Action
 */

public class RedEnvelopeAction extends BaseAction {
    public  static final int CHOICE_FILE = 24;
    public RedEnvelopeAction() {
        super(R.mipmap.red_packet, R.string.input_panel_red_envelope);
    }

    @Override
    public void onClick() {

        if (getSessionType() == SessionTypeEnum.P2P) {
            // 判断是否好友关系
            boolean isMyFriend = NIMClient.getService(FriendService.class).isMyFriend(getAccount());
            if (isMyFriend) {
                Intent intent = new Intent(getActivity(), SendSingleEnvelopesActivity.class);
                intent.putExtra("account", getAccount());
                getActivity().startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "你们还不是好友关系", Toast.LENGTH_SHORT).show();
            }

        } else {
            Intent intent = new Intent(getActivity(), SendGroupEnvelopesActivity.class);
            intent.putExtra("account", getAccount());
            Team team = TeamDataCache.getInstance().getTeamById(getAccount());
            // The member count falls back to 0 when the team is not in TeamDataCache, so the group
            // screen still opens.
            int memberCount = 0;
            if (team != null)
                memberCount = team.getMemberCount();
            intent.putExtra("count", memberCount);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Empty; both branches use startActivity and expect no result back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
