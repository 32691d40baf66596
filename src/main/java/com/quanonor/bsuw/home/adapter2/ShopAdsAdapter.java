/*
 * Binds shop advertisement entries to draggable list rows, each showing the ad text, its creation
 * time and one image.
 */
package com.quanonor.bsuw.home.adapter2;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.NewShopDetailsBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

/**
 * Extends the draggable base adapter so rows can be moved or swiped once the host enables that,
 * while binding stays the same as in a plain list.
 */
public class ShopAdsAdapter
        extends BaseItemDraggableAdapter<NewShopDetailsBean.Data.Ads.Data3, BaseViewHolder> {

    public ShopAdsAdapter(int layoutResId, @Nullable List<NewShopDetailsBean.Data.Ads.Data3> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewShopDetailsBean.Data.Ads.Data3 item) {
        helper
                .setText(R.id.tv_ad, item.getText())
                .setText(R.id.tv_ad_time, item.getCreated_at());

        // getImg() and its URL are read without null checks, so every ad is expected to carry an
        // image object.
        String img = item.getImg().getUrl();
        ImageUtils.LoadImage(helper.<ImageView>getView(R.id.iv_ad), img);
    }

}
