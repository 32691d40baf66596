/*
 * Binds each Team in the list to a row, loading the team icon into the head view and its name into
 * the nickname text.
 */
package com.quanonor.bsuw.home.adapter2;

import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.util.ImageUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public class ShareChoiceFriendAdapter extends BaseQuickAdapter<Team,BaseViewHolder> {
    private NimUserInfo user;
    public ShareChoiceFriendAdapter( int layoutResId, @Nullable List<Team> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Team item) {
        // The item is dereferenced without a null check, so the list is expected to hold no null
        // teams.
        ImageUtils.LoadImageHead((ImageView) helper.getView(R.id.civ_head), item.getIcon());
        helper.setText(R.id.tv_nickname,item.getName());
    }
}
