/*
 * Shows a points history, one row per bill, with its note, its time and a signed point amount.
 */
package com.quanonor.bsuw.V3home.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.MoneyBillBean;

import java.util.List;

public class IntegrateDetailAdapter extends BaseQuickAdapter<MoneyBillBean.DataBean, BaseViewHolder> {

    public IntegrateDetailAdapter(int layoutResId, @Nullable List<MoneyBillBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MoneyBillBean.DataBean item) {
        helper.setText(R.id.tv_ex, item.getMark())
                .setText(R.id.tv_time, item.getCreated_at());
        // Only pm "take" gets a plus sign; any other value is shown as a deduction. For example,
        // point 20 gives "+20积分" for take and "-20积分" otherwise.
        if (item.getPm().equals("take")) {
            helper.setText(R.id.tv_number, "+" + item.getPoint() + "积分");
        } else {
            helper.setText(R.id.tv_number, "-" + item.getPoint() + "积分");
        }

    }
}
