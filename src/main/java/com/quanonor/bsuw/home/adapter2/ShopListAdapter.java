/*
 * Binds nearby shops to rows with a distance label, the shop name, a token text and the logo.
 */
package com.quanonor.bsuw.home.adapter2;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.ShopListBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.text.DecimalFormat;
import java.util.List;

public class ShopListAdapter extends BaseQuickAdapter<ShopListBean.Data, BaseViewHolder> {
    public ShopListAdapter(int layoutResId, @Nullable List<ShopListBean.Data> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopListBean.Data item) {

        // Distances above 1000 are divided by 1000 and shown in km, and all others are shown in m.
        // Both pass through DecimalFormat("0"), which rounds half-even by default, and the result
        // is parsed to an int before the unit is appended. For example, 2500 gives "2km" and
        // exactly 1000 gives "1000m".
        if (item.getDistance() > 1000){
            helper.setText(R.id.shop_distance,Integer.parseInt(new DecimalFormat("0").format(item.getDistance()/1000)) +"km");
        }else {
            helper.setText(R.id.shop_distance,Integer.parseInt(new DecimalFormat("0").format(item.getDistance())) +"m");
        }

        helper.setText(R.id.shop_name,item.getName())
                .setText(R.id.tv_token,item.getToken());

        ImageUtils.LoadImage(helper.<ImageView>getView(R.id.shop_logo),item.getShop_logo().getUrl());


    }
}
