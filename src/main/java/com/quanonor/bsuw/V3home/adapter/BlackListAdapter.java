/*
 * Binds blacklist rows showing avatar, username and a checkbox image. ChoiceIndex marks one
 * position as ticked and redraws the list.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.AttentionListBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class BlackListAdapter extends BaseQuickAdapter<AttentionListBean.DataBean, BaseViewHolder> {

    /**
     * -1 means no row is chosen.
     */
    private int choiceIndex = -1;
    public BlackListAdapter(int layoutResId, @Nullable List<AttentionListBean.DataBean> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, AttentionListBean.DataBean item) {
        ImageUtils.LoadImageHead((ImageView) helper.getView(R.id.civ_black),item.getAvatar());
        helper.setText(R.id.tv_black,item.getUsername());
        ImageView img = helper.getView(R.id.iv_choice);
        if (helper.getAdapterPosition() == choiceIndex) {
            img.setImageResource(R.mipmap.choice_box_tick_true);
            // The choice is cleared as soon as its row is bound, so the tick shows for that one
            // refresh only, and a later rebind draws the row unticked.
            choiceIndex = -1;
        }
        else   img.setImageResource(R.mipmap.choice_box_tick_false);

    }
    /**
     * Sets the row to tick and refreshes every row, which redraws any earlier tick as unticked.
     */
    public void ChoiceIndex(int index){
        choiceIndex = index;
        notifyDataSetChanged();
    }
}
