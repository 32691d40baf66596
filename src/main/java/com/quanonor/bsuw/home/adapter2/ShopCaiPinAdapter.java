/*
 * Binds menu dishes to rows with a title and a picture, and marks the first three rows with rank
 * badges.
 */
package com.quanonor.bsuw.home.adapter2;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.ShopCaiDanBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class ShopCaiPinAdapter extends BaseQuickAdapter<ShopCaiDanBean.Data, BaseViewHolder> {

    public ShopCaiPinAdapter(int layoutResId, @Nullable List<ShopCaiDanBean.Data> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopCaiDanBean.Data item) {

        helper.setText(R.id.tv_cai, item.getTitle());
        ImageUtils.LoadImage(helper.<ImageView>getView(R.id.iv_cai), item.getImg());

        // The badge is chosen from the holder's adapter position, not from a field on the item, so
        // it follows the list's order.
        ImageView iv_rank = helper.getView(R.id.iv_rank);
        // Positions 0, 1 and 2 get the guanjun, yajun and jijun images in that order, and position
        // 4, for example, hides the badge. The else branch is needed because a recycled row view
        // may still show a badge from an earlier top-three row.
        if (helper.getAdapterPosition() <3){
            iv_rank.setVisibility(View.VISIBLE);
            if ( helper.getAdapterPosition() == 0){
                iv_rank.setImageResource(R.mipmap.guanjun);
            }else if ( helper.getAdapterPosition() == 1){
                iv_rank.setImageResource(R.mipmap.yajun);
            }else if (helper.getAdapterPosition() == 2){
                iv_rank.setImageResource(R.mipmap.jijun);
            }
        }else {
            iv_rank.setVisibility(View.GONE);
        }
    }
}
