/*
 * Binds a user's membership cards to rows showing the merchant's name and logo, the card level,
 * credit and number, an optional balance and the card image. Taps on the detail area and on the
 * card itself are registered as child clicks for the host's listener. Item IDs are simply the row
 * positions.
 */
package com.quanonor.bsuw.home.adapter2;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.VipCardListBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class VIPCardBagAdapter extends BaseQuickAdapter<VipCardListBean.Data,BaseViewHolder> {
    public VIPCardBagAdapter(int layoutResId, @Nullable List<VipCardListBean.Data> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VipCardListBean.Data item) {
        // The level gets an "LV." prefix, so level 3 reads "LV.3".
        helper.setText(R.id.tv_shop_name,item.getCard().getMerchant().getShop_name())
                .setText(R.id.tv_level,"LV."+item.getLevel())
                .setText(R.id.tv_credit,item.getCredit())
                .setText(R.id.tv_card_no,item.getCard_no())
        .addOnClickListener(R.id.ll_detail)
        .addOnClickListener(R.id.vip_card);
        // A null balance hides both the balance block and its divider. The else branch shows them
        // again, since a recycled row may have hidden them.
        if (item.getBalance() == null){
            helper.getView(R.id.ll_balance).setVisibility(View.GONE);
            helper.getView(R.id.cut_line).setVisibility(View.GONE);
        }else {
            helper.setText(R.id.tv_balance,item.getBalance());
            helper.getView(R.id.ll_balance).setVisibility(View.VISIBLE);
            helper.getView(R.id.cut_line).setVisibility(View.VISIBLE);
        }

        // The nested card, merchant and logo objects are read without null checks, so each item
        // needs all of them. The card image is loaded only when present.
        ImageUtils.LoadImage(helper.<ImageView>getView(R.id.civ_shop_icon),item.getCard().getMerchant().getShop_logo().getUrl());
        if (item.getCard().getImg() != null){
            ImageUtils.LoadImage(helper.<ImageView>getView(R.id.iv_vip_card),item.getCard().getImg());
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
