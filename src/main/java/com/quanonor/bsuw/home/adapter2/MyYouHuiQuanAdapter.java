/*
 * Shows the user's own coupons with name, expiry and a discount label. It reuses a layout that has
 * a buy button but hides that button.
 */
package com.quanonor.bsuw.home.adapter2;

import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.ShopQuanBean;

import java.util.List;

public class MyYouHuiQuanAdapter extends BaseQuickAdapter<ShopQuanBean.Data, BaseViewHolder> {
    public MyYouHuiQuanAdapter(int layoutResId, @Nullable List<ShopQuanBean.Data> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopQuanBean.Data item) {
        /*
         *  result,
         * quanName,
         * quanTime,
         * */
        helper.setText(R.id.tv_limit, item.getName())
                .setText(R.id.tv_rule, "有效期至: " + item.getEnd_time())
                .addOnClickListener(R.id.tv_buy);
        // The button is hidden after its click was registered, so it cannot be tapped in this
        // list.
        helper.getView(R.id.tv_buy).setVisibility(View.GONE);
        // Here a "reduce" coupon reads "减" (minus), then the value, then "元"; a value of 5 shows
        // "减5元".
        if(item.getSoule().getType().equals("percentage")){
            helper.setText(R.id.tv_really, (double)(item.getSoule().getValue()/10)+"折");
        }else if(item.getSoule().getType().equals("reduce")){
            helper.setText(R.id.tv_really, "减"+item.getSoule().getValue()+"元");
        }
    }
}
