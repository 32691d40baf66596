/*
 * Binds one list row per user account for a share-target picker, showing a name and an avatar. The
 * name shown is the friend alias from FriendDataCache when it is non-empty, and otherwise the
 * account's own name. Each row then asks the NIM TeamService for a team keyed by the account's
 * birthday value. If a team is found, its icon and name overwrite the user's.
 */
package com.quanonor.bsuw.home.adapter2;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.im.FriendDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public class ShareChoiceALLFriendAdapter  extends BaseQuickAdapter<NimUserInfo,BaseViewHolder> {

    public ShareChoiceALLFriendAdapter(int layoutResId, @Nullable List<NimUserInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper,  NimUserInfo item) {
        if (item != null) {
            // A null friend or an empty alias falls back to getName, so an account that is not a
            // cached friend still gets a label.
            Friend friend = FriendDataCache.getInstance().getFriendByAccount(item.getAccount());
            if (friend != null && !TextUtils.isEmpty(friend.getAlias())) {
                helper.setText(R.id.tv_nickname, friend.getAlias());
            } else {
                helper.setText(R.id.tv_nickname, item.getName());
            }
            ImageUtils.LoadImageHead((ImageView) helper.getView(R.id.civ_head), item.getAvatar());

            // This runs after the user fields are set, so a non-null team always wins: both the
            // head view and the nickname text end up holding the team's values. With a null team,
            // the user's values stay.
            Team team = NIMClient.getService(TeamService.class).queryTeamBlock(item.getBirthday());
            Log.e(TAG, "convert: "+team );
            if (team != null) {
                ImageUtils.LoadImageHead((ImageView) helper.getView(R.id.civ_head), team.getIcon());
                helper.setText(R.id.tv_nickname,team.getName());

            }
        }
    }



}
