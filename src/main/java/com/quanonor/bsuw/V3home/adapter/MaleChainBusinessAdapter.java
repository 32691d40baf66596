/*
 * Binds business posts into one layout. Each row gets a visible business marker, a level badge,
 * the author's name and avatar, an optional title, the description, and browse, like and comment
 * counts. Every view is set on each bind, so recycled rows carry nothing over.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.PostListBean;
import com.quanonor.bsuw.V3util.NumberUtils;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class MaleChainBusinessAdapter extends BaseQuickAdapter<PostListBean.DataBeanXX, BaseViewHolder> {


    public MaleChainBusinessAdapter(int layoutResId, @Nullable List<PostListBean.DataBeanXX> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PostListBean.DataBeanXX item) {
        // Made visible on every bind, whatever the item holds.
        helper.getView(R.id.iv_busin).setVisibility(View.VISIBLE);
        // The thresholds are up to 1000, then up to 2000, then above. Level 2000 still takes
        // token_below_2000_small.
        if (item.getUser_info().getData().getLevel() <= 1000) {
            ((ImageView) helper.getView(R.id.iv_token)).setImageResource(R.mipmap.token_below_1000_small);
        } else if (item.getUser_info().getData().getLevel() <= 2000) {
            ((ImageView) helper.getView(R.id.iv_token)).setImageResource(R.mipmap.token_below_2000_small);
        } else {
            ((ImageView) helper.getView(R.id.iv_token)).setImageResource(R.mipmap.token_above_2000_small);
        }
        // An empty or null title hides the view. Otherwise the text is set and the view is made
        // visible again, which undoes any GONE left by a recycled row.
        if (TextUtils.isEmpty(item.getTitle())) {
            helper.getView(R.id.tv_content_title).setVisibility(View.GONE);
        } else {
            helper.setText(R.id.tv_content_title, item.getTitle()).getView(R.id.tv_content_title).setVisibility(View.VISIBLE);
        }
        // The browse count is formatted by NumberUtils.switchNumber. Likes and comments are
        // appended to an empty string to turn them into text.
        helper
                .setText(R.id.tv_name, item.getUser_info().getData().getUsername())
                .setText(R.id.tv_token, "Token:" + item.getUser_info().getData().getLevel())
                .setText(R.id.tv_content, item.getDescription())
                .setText(R.id.tv_browse_num, NumberUtils.switchNumber(item.getAttached().getData().getPv()))
                .setText(R.id.tv_zan_num, item.getAttached().getData().getLike() + "")
                .setText(R.id.tv_comment_num, item.getAttached().getData().getComment() + "");
        ImageUtils.LoadImageHead((ImageView) helper.getView(R.id.civ_head)
                , item.getUser_info().getData().getAvatar());
    }

}
