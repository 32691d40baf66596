/*
 * Lists past search terms as text rows; updata swaps in a new list and redraws every row.
 */
package com.quanonor.bsuw.home.adapter2;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public SearchHistoryAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_delete, item);
    }


    /**
     * Replaces the backing list by reference, so later changes made to dataList appear on the next
     * redraw.
     */
    public void updata(List<String> dataList) {

        this.mData = dataList;
        notifyDataSetChanged();
    }

}
