/*
 * Binds ranked menu dishes: image, title, description, like count and like state, with the like
 * area registered as a child click for the host. The rank comes from the holder's adapter
 * position, not from the data, so list order is the ranking.
 */
package com.quanonor.bsuw.home.adapter2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.ShopCaiDanBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

//菜单adapter
public class CaiDanAdapter extends BaseQuickAdapter<ShopCaiDanBean.Data, BaseViewHolder> {

    public CaiDanAdapter(int layoutResId, @Nullable List<ShopCaiDanBean.Data> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopCaiDanBean.Data item) {
        ImageUtils.LoadImage((ImageView) helper.getView(R.id.iv_cai), item.getImg());
        helper.setText(R.id.tv_cai, item.getTitle())
                .setText(R.id.tv_miaoshu, item.getDescription())
                .setText(R.id.tv_good_count, item.getGood_count() + "")
                .addOnClickListener(R.id.ll_good);

        //前三名显示奖牌图标,其余显示名次
        ImageView ivRank = helper.getView(R.id.iv_rank);
        TextView tvRank = helper.getView(R.id.tv_rank);
        // Both views' visibility is set on every bind because a recycled holder may come from the
        // other branch. Positions 0 to 2 show a medal image.
        if (helper.getAdapterPosition() < 3) {
            ivRank.setVisibility(View.VISIBLE);
            tvRank.setVisibility(View.GONE);

            if (helper.getAdapterPosition() == 0) {
                ivRank.setImageResource(R.mipmap.guanjun);
            } else if (helper.getAdapterPosition() == 1) {
                ivRank.setImageResource(R.mipmap.yajun);
            } else if (helper.getAdapterPosition() == 2) {
                ivRank.setImageResource(R.mipmap.jijun);
            }
        } else {
            ivRank.setVisibility(View.GONE);
            tvRank.setVisibility(View.VISIBLE);
            // From position 3 on, the rank is shown as one-based text; for example, position 3
            // becomes "Top4".
            tvRank.setText("Top" + (helper.getAdapterPosition() + 1));
        }

        ImageView ivLike = helper.getView(R.id.iv_cai_zan);
        // The like image is set in both branches so a reused holder does not keep the previous
        // item's state.
        if (item.isIs_vote()) {
            ivLike.setImageResource(R.mipmap.likenew);
        } else {
            ivLike.setImageResource(R.mipmap.like);
        }
    }
}
