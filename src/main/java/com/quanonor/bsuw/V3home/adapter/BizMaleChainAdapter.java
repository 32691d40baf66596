/*
 * Binds ranked company rows showing logo and name, and sets a rank badge image on the first three
 * positions.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.BizMaleChainBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class BizMaleChainAdapter extends BaseQuickAdapter<BizMaleChainBean.DataBean, BaseViewHolder> {
    public BizMaleChainAdapter(int layoutResId, @Nullable List<BizMaleChainBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BizMaleChainBean.DataBean item) {
        ImageUtils.LoadImageNone((ImageView) helper.getView(R.id.iv_biz_icon),item.getLogo());
        helper.setText(R.id.tv_biz_name,item.getName());
        ImageView img = helper.getView(R.id.iv_logo);
        // Badges follow adapter position: rows 0, 1 and 2 get the first, second and third badge,
        // and later rows set no image on iv_logo in this method.
        if(helper.getAdapterPosition() == 0)img.setImageResource(R.mipmap.biz_male_chain_1);
        else if(helper.getAdapterPosition() == 1)img.setImageResource(R.mipmap.biz_male_chain_2);
        else if(helper.getAdapterPosition() == 2)img.setImageResource(R.mipmap.biz_male_chain_3);
    }
}
