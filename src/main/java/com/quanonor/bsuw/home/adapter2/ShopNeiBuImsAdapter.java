/*
 * Binds each ImgBean to a row holding a single image loaded from its URL.
 */
package com.quanonor.bsuw.home.adapter2;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.ImgBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

/**
 * The layout passed to the constructor must contain a view with id image, since that is the only
 * view bound.
 */
public class ShopNeiBuImsAdapter extends BaseQuickAdapter<ImgBean, BaseViewHolder> {

    public ShopNeiBuImsAdapter(int layoutResId, @Nullable List<ImgBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ImgBean item) {
        ImageUtils.LoadImage(helper.<ImageView>getView(R.id.image),item.getUrl());

    }
}
