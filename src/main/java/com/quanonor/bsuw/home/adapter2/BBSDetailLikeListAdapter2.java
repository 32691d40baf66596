/*
 * Binds each vote entry of a detail bean to a list row that shows only the voter's avatar as a
 * head image; the row layout id and starting list come from the caller.
 */
package com.quanonor.bsuw.home.adapter2;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.MoreImgDetailBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class BBSDetailLikeListAdapter2 extends BaseQuickAdapter<MoreImgDetailBean.Data.Votes, BaseViewHolder> {
    public BBSDetailLikeListAdapter2(int layoutResId, @Nullable List<MoreImgDetailBean.Data.Votes> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MoreImgDetailBean.Data.Votes item) {
        ImageUtils.LoadImageHead(helper.getView(R.id.like_item_icon), item.getAvatar());
    }
}
