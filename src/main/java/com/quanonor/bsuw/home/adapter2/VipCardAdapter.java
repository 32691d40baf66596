/*
 * Binds membership cards to compact rows showing only the merchant's shop name and the card image.
 */
package com.quanonor.bsuw.home.adapter2;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.VipCardListBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class VipCardAdapter extends BaseQuickAdapter<VipCardListBean.Data,BaseViewHolder> {
    public VipCardAdapter(int layoutResId, @Nullable List<VipCardListBean.Data> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VipCardListBean.Data item) {
        // getCard() and getMerchant() are dereferenced without checks, so each item needs both.
        helper.setText(R.id.tv_shop_name,item.getCard().getMerchant().getShop_name());
        // Loading is skipped when the card has no image, which leaves the view's current drawable
        // in place.
        if (item.getCard().getImg() != null){
            ImageUtils.LoadImage(helper.<ImageView>getView(R.id.riv_vip),item.getCard().getImg());
        }
    }
}
