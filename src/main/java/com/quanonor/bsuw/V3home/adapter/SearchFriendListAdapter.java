/*
 * Binds user search results to rows. Each row loads the user's avatar into a head-image view
 * through ImageUtils and shows the username.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.basebean.UserInfoBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class SearchFriendListAdapter extends BaseQuickAdapter<UserInfoBean.DataBean, BaseViewHolder> {

    public SearchFriendListAdapter(int layoutResId, @Nullable List<UserInfoBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserInfoBean.DataBean item) {
        // The view is cast to ImageView, so the row layout must define civ_head_icon as an
        // ImageView or a subclass of it.
        ImageUtils.LoadImageHead((ImageView) helper.getView(R.id.civ_head_icon), item.getAvatar());
        helper.setText(R.id.tv_name, item.getUsername());
    }
}
