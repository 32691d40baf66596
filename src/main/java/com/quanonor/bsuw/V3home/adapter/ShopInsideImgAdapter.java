/*
 * Backs the grid of product images picked for upload. Each row shows one image path and exposes
 * move-up, move-down and delete controls whose clicks reach the hosting screen.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

/**
 * 商铺内部商品图片上传时的adapter
 */

public class ShopInsideImgAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public ShopInsideImgAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Registering these child ids routes their taps to the adapter's item-child click
        // listener, which must reorder or remove entries in the data list.
        helper.addOnClickListener(R.id.tv_move_up)
                .addOnClickListener(R.id.tv_move_down)
                .addOnClickListener(R.id.tv_delete);
        ImageUtils.LoadImage((ImageView) helper.getView(R.id.iv_publish_img), item);
    }
}
