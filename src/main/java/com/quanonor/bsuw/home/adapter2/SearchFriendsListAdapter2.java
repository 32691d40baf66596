/*
 * Shows friend search results with name, level and avatar. Each row has an add button whose taps
 * go to the adapter's child click listener.
 */
package com.quanonor.bsuw.home.adapter2;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.SearchFriendsBean;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.im.DemoCache;

import java.util.List;

public class SearchFriendsListAdapter2 extends BaseQuickAdapter<SearchFriendsBean.DataBean, BaseViewHolder> {
    public SearchFriendsListAdapter2(int layoutResId, @Nullable List<SearchFriendsBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchFriendsBean.DataBean item) {
        /*
         * headPortrait
         * userName
         * IA
         * */
        helper.setText(R.id.tv_search_nickname,item.getUsername())
                .setText(R.id.tv_search_ai,item.getLevel())
                .addOnClickListener(R.id.btn_search_add);
        ImageUtils.LoadImageHead((ImageView)helper.getView(R.id.civ_search_hp), item.getAvatar());

        // The add button is hidden for existing friends and for the signed-in account, found by
        // comparing the cached account with the result id. Otherwise it is shown again, which also
        // resets a recycled row.
        if(item.isIs_friend() || DemoCache.getAccount().equals(item.getId())){
            helper.getView(R.id.btn_search_add).setVisibility(View.GONE);
        }else {
            helper.getView(R.id.btn_search_add).setVisibility(View.VISIBLE);
        }
    }
}
