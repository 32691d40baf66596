/*
 * Renders user rows with avatar, sex icon, a level icon chosen by level bracket, the level number,
 * and industry and city names looked up in cached id-to-name maps. Both maps are read from
 * CacheUtils once, when the adapter is created, so later cache updates do not reach an existing
 * adapter.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.basebean.UserInfoBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;
import java.util.Map;

public class FriendListAdapter extends BaseQuickAdapter<UserInfoBean.DataBean, BaseViewHolder> {

    /**
     * Maps industry ids to names and is loaded from the "industry" cache entry; cityMap below does
     * the same for locations.
     */
    private Map<Integer, String> map = (Map<Integer, String>) CacheUtils.getInstance().loadCache("industry");
    private Map<Integer, String> cityMap = (Map<Integer, String>) CacheUtils.getInstance().loadCache("city");

    public FriendListAdapter(int layoutResId, @Nullable List<UserInfoBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserInfoBean.DataBean item) {
        ImageUtils.LoadImageHead((ImageView) helper.getView(R.id.civ_head_icon), item.getAvatar());
        ImageView ivSex = helper.getView(R.id.iv_sex);
        // Only the exact string "woman" selects the woman icon; any other value shows the man
        // icon.
        if (item.getSex().equals("woman")) {//是女生
            ivSex.setImageResource(R.mipmap.woman);
        } else {
            ivSex.setImageResource(R.mipmap.man);
        }
        // Each bracket includes its top value: a level of 1000 gets the lowest icon, 1500 gets the
        // middle one and 2001 gets the highest.
        if (item.getLevel() <= 1000) {
            ((ImageView) helper.getView(R.id.iv_token)).setImageResource(R.mipmap.token_below_1000_small);
        } else if (item.getLevel() <= 2000) {
            ((ImageView) helper.getView(R.id.iv_token)).setImageResource(R.mipmap.token_below_2000_small);
        } else {
            ((ImageView) helper.getView(R.id.iv_token)).setImageResource(R.mipmap.token_above_2000_small);
        }
        // An id missing from the map shows "未设置" (not set) instead of a blank field; the location
        // below follows the same rule.
        if (map.get(item.getIndustry()) == null) {
            helper.setText(R.id.tv_industry, "未设置");
        } else {
            helper.setText(R.id.tv_industry, map.get(item.getIndustry()));
        }
        if (cityMap.get(item.getLocation()) == null) {
            helper.setText(R.id.tv_location, "未设置");
        } else {
            helper.setText(R.id.tv_location, cityMap.get(item.getLocation()));
        }
        helper.setText(R.id.tv_name, item.getUsername()).setText(R.id.tv_token, item.getLevel() + "");
    }
}
