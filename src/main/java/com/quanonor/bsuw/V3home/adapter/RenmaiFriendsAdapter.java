/*
 * Binds contact entries to rows of a BaseQuickAdapter list, showing avatar, name, token count, sex
 * icon, token tier badge, occupation and region. Occupation and region arrive as display text and
 * are shown as given, with fixed Chinese placeholders when missing. An occupation of "0" is
 * replaced by the need_industry value of the UserDetailsBean cached under "userInfo". That cache
 * entry is read when the adapter is constructed.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.RenOkhttpPostBean;
import com.quanonor.bsuw.V3model.UserDetailsBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;
import java.util.Map;

public class RenmaiFriendsAdapter extends BaseQuickAdapter<RenOkhttpPostBean.DataRen5Bean, BaseViewHolder> {


    private Map<Integer, String> map = (Map<Integer, String>) CacheUtils.getInstance().loadCache("industry");
    private Map<Integer, String> cityMap = (Map<Integer, String>) CacheUtils.getInstance().loadCache("city");
    /**
     * Read during construction. convert uses it only for entries whose occupation is "0".
     */
    private UserDetailsBean userInfo = (UserDetailsBean) CacheUtils.getInstance().loadCache("userInfo");
    public RenmaiFriendsAdapter(int layoutResId, @Nullable List<RenOkhttpPostBean.DataRen5Bean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RenOkhttpPostBean.DataRen5Bean item) {

        ImageUtils.LoadImageHead((ImageView) helper.getView(R.id.civ_head_icon),item.getUrl());
        helper.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_token, item.getToken() + "");
        ImageView imageView = helper.getView(R.id.iv_sex);
        if (item.getGender().equals("Female_avatar")||item.getGender().equals("男")) {
            imageView.setImageResource(R.mipmap.man);
        } else if (item.getGender().equals("Male_avatar")||item.getGender().equals("女")) {
            imageView.setImageResource(R.mipmap.woman);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // The token is a string and is parsed for each comparison. Integer.parseInt throws
        // NumberFormatException for non-numeric text. The tiers are up to 1000, 1001 to 2000 and
        // above 2000, so "1500" selects the below-2000 badge.
        if (Integer.parseInt(item.getToken()) <= 1000) {
            ((ImageView)helper.getView(R.id.iv_token)).setImageResource(R.mipmap.token_below_1000_small);
        }else if (Integer.parseInt(item.getToken())> 1000&& Integer.parseInt(item.getToken()) <= 2000) {
            ((ImageView)helper.getView(R.id.iv_token)).setImageResource(R.mipmap.token_below_2000_small);
        }else if (Integer.parseInt(item.getToken())> 2000) {
            ((ImageView)helper.getView(R.id.iv_token)).setImageResource(R.mipmap.token_above_2000_small);
        }

        // A null occupation shows the placeholder meaning "not set".
        if (item.getOccupation() == null) {
            helper.setText(R.id.tv_industry, "未设置");
        } else if (item.getOccupation().equals("0")) {
            // Logs the substituted value at error level with the inherited TAG before showing it.
            Log.e(TAG, "convert: 0"+userInfo.getData().getNeed_industry() );
           helper.setText(R.id.tv_industry, userInfo.getData().getNeed_industry());
        } else {
            helper.setText(R.id.tv_industry, item.getOccupation());
        }
        // A null region shows the same "not set" placeholder; any other value is displayed
        // unchanged.
        if (item.getRegion() == null) {
            helper.setText(R.id.tv_location, "未设置");
        } else {
            helper.setText(R.id.tv_location, item.getRegion());
        }
    }

}
