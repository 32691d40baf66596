/*
 * Binds fan rows with the avatar, the name, the level as text and a level badge chosen from three
 * ranges.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.AttentionListBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class MyFansAdapter extends BaseQuickAdapter<AttentionListBean.DataBean, BaseViewHolder> {
    public MyFansAdapter(int layoutResId, @Nullable List<AttentionListBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AttentionListBean.DataBean item) {
        ImageUtils.LoadImageHead((ImageView)helper.getView(R.id.civ_attention_head), item.getAvatar());
        // The level is appended to an empty string so setText receives text rather than an int.
        helper.setText(R.id.tv_attention_name, item.getUsername()).setText(R.id.tv_token, "" + item.getLevel());
        // The ranges are up to 1000, 1001 to 2000, and above 2000, so level 2001 gets
        // token_above_2000_small.
        if (item.getLevel() <= 1000) {
            ((ImageView) helper.getView(R.id.iv_token)).setImageResource(R.mipmap.token_below_1000_small);
        } else if (item.getLevel() > 1000 && item.getLevel() <= 2000) {
            ((ImageView) helper.getView(R.id.iv_token)).setImageResource(R.mipmap.token_below_2000_small);
        } else if (item.getLevel() > 2000) {
            ((ImageView) helper.getView(R.id.iv_token)).setImageResource(R.mipmap.token_above_2000_small);
        }
    }

}
