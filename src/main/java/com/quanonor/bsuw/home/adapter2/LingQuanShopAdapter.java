/*
 * Shows one shop per row, with the name taken from the item and the logo loaded from the URL in
 * its shop logo object.
 */
package com.quanonor.bsuw.home.adapter2;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.ShopListBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class LingQuanShopAdapter extends BaseQuickAdapter<ShopListBean.Data, BaseViewHolder> {
    public LingQuanShopAdapter(int layoutResId, @Nullable List<ShopListBean.Data> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopListBean.Data item) {
        /*
         * url,
         * companyName,
         * */

        helper.setText(R.id.tv_shop_name,item.getName());
        // The image loader gets the logo's URL rather than the logo object.
        ImageUtils.LoadImage((ImageView) helper.getView(R.id.civ_shop_icon),item.getShop_logo().getUrl());
    }
}
