/*
 * Binds points-history entries to rows showing the action, a formatted time and the amount.
 */
package com.quanonor.bsuw.home.adapter2;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.JiFenListBean;
import com.quanonor.bsuw.util.TimeSwichUtils;

import java.util.List;

public class VipJiFenAdapter extends BaseQuickAdapter<JiFenListBean.Data,BaseViewHolder>  {
    public VipJiFenAdapter(int layoutResId, @Nullable List<JiFenListBean.Data> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JiFenListBean.Data item) {
        // The raw time value goes through TimeSwichUtils.getTime before display, while the action
        // and amount are shown as given.
        helper.setText(R.id.tv_way,item.getAction())
                .setText(R.id.tv_time,TimeSwichUtils.getTime(item.getTime()))
                .setText(R.id.tv_number,item.getAmount());
    }
}
