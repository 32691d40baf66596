/*
 * Lists top-level industries and highlights the one row whose adapter position equals the selected
 * index. The host sets that index through setSelectIndex, which rebinds the whole list.
 */
package com.quanonor.bsuw.V3home.adapter.industryAdapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.choiceBean.AllIndustryBean;

import java.util.List;

public class ChoicePositionAdapter extends BaseQuickAdapter<AllIndustryBean.IndustryBean, BaseViewHolder> {
    /**
     * The value -5 never equals an adapter position, including RecyclerView.NO_POSITION (-1), so
     * no row is highlighted until an index is set.
     */
    private int selectIndex = -5;

    public ChoicePositionAdapter(int layoutResId, @Nullable List<AllIndustryBean.IndustryBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AllIndustryBean.IndustryBean item) {
        helper.setText(R.id.tv_industry, item.getName());
        // Both branches set a background so a recycled row loses an old highlight.
        if (selectIndex == helper.getAdapterPosition()) {
            helper.getView(R.id.rl_bg).setBackgroundResource(R.color.colorEEE);
        } else {
            helper.getView(R.id.rl_bg).setBackgroundResource(R.color.white);
        }
    }

    /**
     * A full refresh is needed because the previously highlighted row must revert to white, and
     * its position is not kept.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        notifyDataSetChanged();
    }

}
