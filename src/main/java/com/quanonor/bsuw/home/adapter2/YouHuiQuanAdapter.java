/*
 * Binds coupon offers to rows with a name, an expiry date, a claim-or-use button and a discount
 * label built from the offer's rule type.
 */
package com.quanonor.bsuw.home.adapter2;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.ShopQuanBean;

import java.util.List;

public class YouHuiQuanAdapter  extends BaseQuickAdapter<ShopQuanBean.Data,BaseViewHolder> {
    public YouHuiQuanAdapter(int layoutResId, @Nullable List<ShopQuanBean.Data> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopQuanBean.Data item) {
         helper.setText(R.id.tv_limit,item.getName())
                .setText(R.id.tv_rule,"有效期至"+item.getEnd_time())
                .addOnClickListener(R.id.tv_buy);

         // A user coupon with a non-null, non-empty ID sets the button to "使用", and a null or ""
         // ID shows "领取". getUser_coupon() itself is read without a null check.
         if (item.getUser_coupon().getId() != null && !item.getUser_coupon().getId().equals("")){
                helper.setText(R.id.tv_buy,"使用");
         }else {
             helper.setText(R.id.tv_buy,"领取");
         }

        // A "percentage" rule divides the value by 10.0, so 85 shows "8.5折". A "reduce" rule shows
        // the value between "减" and "元". Any other type leaves tv_really unchanged.
        if (item.getSoule().getType().equals("percentage")){
            helper.setText(R.id.tv_really,(item.getSoule().getValue()/10.0)+"折");
        }else if (item.getSoule().getType().equals("reduce")){

            helper.setText(R.id.tv_really,"减"+item.getSoule().getValue()+"元");
        }
    }
}
