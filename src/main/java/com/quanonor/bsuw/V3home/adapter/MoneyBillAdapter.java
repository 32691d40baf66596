/*
 * Binds bill records with a title, a time and a signed amount. A remark row is shown only when the
 * adapter was built with isOut true.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.MoneyBillBean;

import java.util.List;

public class MoneyBillAdapter extends BaseQuickAdapter<MoneyBillBean.DataBean, BaseViewHolder> {
    /**
     * Fixed at construction, it shows or hides the remark view for the whole list.
     */
    private boolean isOut;

    public MoneyBillAdapter(int layoutResId, @Nullable List<MoneyBillBean.DataBean> data, boolean isOut) {
        super(layoutResId, data);
        this.isOut = isOut;
    }

    @Override
    protected void convert(BaseViewHolder helper, MoneyBillBean.DataBean item) {
        helper
                .setText(R.id.tv_bill_title, item.getTitle())
                .setText(R.id.tv_time, item.getCreated_at());
        if (isOut) {
            helper.getView(R.id.tv_remake).setVisibility(View.VISIBLE);
            // A null or empty mark falls back to "暂无备注", so the remark never shows blank.
            if (item.getMark() != null && !item.getMark().equals("")) {
                helper.setText(R.id.tv_remake, item.getMark());
            } else {
                helper.setText(R.id.tv_remake, "暂无备注");
            }
        } else {
            helper.getView(R.id.tv_remake).setVisibility(View.GONE);
        }
        // Only pm equal to "expenditure" gets the minus sign. Number 12.5 with that pm shows
        // "-￥12.5", and any other pm shows "￥12.5".
        if (item.getPm().equals("expenditure")){
            helper.setText(R.id.tv_number, "-￥"+item.getNumber());

        }else{
            helper.setText(R.id.tv_number, "￥"+item.getNumber());
        }
    }
}
