package com.quanonor.bsuw.home.im.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.bean.ContactSelectBean;
import com.quanonor.bsuw.home.im.util.TeamNotificationHelper;
import com.quanonor.bsuw.view.im.HeadImageView;

import java.util.List;

/**
 * 区块成员列表；删除模式下每项可勾选
 */
public class NewTeamMemberAdapter extends BaseQuickAdapter<ContactSelectBean, BaseViewHolder> {

    private final String teamId;
    private boolean isDelete;

    public NewTeamMemberAdapter(int layoutResId, List<ContactSelectBean> data, String teamId) {
        super(layoutResId, data);
        this.teamId = teamId;
    }

    /** 进入/退出删除模式 */
    public void alterDelete(boolean isDelete) {
        this.isDelete = isDelete;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactSelectBean item) {
        HeadImageView head = helper.getView(R.id.civ_member_head);
        head.loadBuddyAvatar(item.getAccount());
        helper.setText(R.id.tv_member_name, TeamNotificationHelper.getTeamMemberDisplayName(teamId, item.getAccount()));
        helper.getView(R.id.iv_member_select).setVisibility(isDelete ? View.VISIBLE : View.GONE);
        helper.getView(R.id.iv_member_select).setSelected(item.isSelect());
        helper.addOnClickListener(R.id.iv_member_select);
    }
}
