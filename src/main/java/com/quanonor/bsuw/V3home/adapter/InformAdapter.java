/*
 * Shows article notices as rows holding the sender's name, the sender's avatar, the message text
 * and the creation time string exactly as delivered, with no formatting.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.ArticleNoticeBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class InformAdapter extends BaseQuickAdapter<ArticleNoticeBean.DataBeanX, BaseViewHolder> {

    public InformAdapter(int layoutResId, @Nullable List<ArticleNoticeBean.DataBeanX> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ArticleNoticeBean.DataBeanX item) {
        // The name and avatar are both read through the nested user_info data object, so each
        // notice needs that object to be present.
        helper.setText(R.id.tv_item_name, item.getUser_info().getData().getUsername())
                .setText(R.id.tv_item_contact, item.getMessage())
                .setText(R.id.tv_item_time, item.getCreated_at());
        ImageUtils.LoadImageHead((ImageView) helper.getView(R.id.iv_item_icon),
                item.getUser_info().getData().getAvatar());
    }
}
