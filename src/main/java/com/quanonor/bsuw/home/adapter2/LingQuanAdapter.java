/*
 * Lists shop coupons a user can claim. Each row shows the coupon name, expiry, shop name and logo,
 * a claim button and a discount label. The claim button reports taps through the adapter's child
 * click listener. Its text depends on whether the item already carries a user-coupon id.
 */
package com.quanonor.bsuw.home.adapter2;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.ShopQuanBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class LingQuanAdapter extends BaseQuickAdapter<ShopQuanBean.Data, BaseViewHolder> {
    public LingQuanAdapter(int layoutResId, @Nullable List<ShopQuanBean.Data> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopQuanBean.Data item) {
        /*
         *  result,
         * shopName,
         * shopIcon,
         * quanName,
         * quanTime,
         * */
        helper.setText(R.id.tv_quan_name,item.getName())
                .setText(R.id.tv_quan_time,"有效期至: "+item.getEnd_time())
                .setText(R.id.tv_shop_name,item.getMerchant().getShop_name())
                .addOnClickListener(R.id.tv_get);
        // The logo URL is read through the merchant's shop logo object.
        ImageUtils.LoadImage((ImageView) helper.getView(R.id.civ_shop_icon),item.getMerchant().getShop_logo().getUrl());

        TextView tv_get= (TextView) helper.getView(R.id.tv_get);
        // A non-null, non-empty user-coupon id means the user already holds this coupon. In that
        // case the button reads "已领取" (claimed), with blue text and a different background.
        if(item.getUser_coupon().getId()!=null && !item.getUser_coupon().getId().equals("")){
            //已领取
            tv_get.setText("已领取");
            helper.getView(R.id.tv_get).setBackgroundResource(R.drawable.bbs_time_circle);
            tv_get.setTextColor(Color.parseColor("#4697FE"));
        }else {
            //未领取
            tv_get.setText("领取");
        }

        // "percentage" shows the value divided by 10 with "折", and "reduce" shows the value after
        // "￥". Other types leave the label as it was.
        if(item.getSoule().getType().equals("percentage")){
            helper.setText(R.id.tv_zhekou, (double)(item.getSoule().getValue()/10)+"折");
        }else if(item.getSoule().getType().equals("reduce")){
            helper.setText(R.id.tv_zhekou, "￥"+item.getSoule().getValue());
        }

    }
}
