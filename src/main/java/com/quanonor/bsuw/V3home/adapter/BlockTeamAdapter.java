package com.quanonor.bsuw.V3home.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nimlib.sdk.team.model.Team;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

/**
 * 区块：我加入的群
 */
public class BlockTeamAdapter extends BaseQuickAdapter<Team, BaseViewHolder> {

    public BlockTeamAdapter(int layoutResId, @Nullable List<Team> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Team item) {
        helper.setText(R.id.tv_team_name, item.getName())
                .setText(R.id.tv_team_number, item.getMemberCount() + "人");
        ImageUtils.LoadImageTeamHead((ImageView) helper.getView(R.id.civ_team_head), item.getIcon());
    }
}
