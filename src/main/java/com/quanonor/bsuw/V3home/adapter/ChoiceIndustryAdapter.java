/*
 * Lists chosen industry names as plain strings, one text row each. Each row has a cancel icon
 * whose taps reach the adapter's child-click listener, so the owner can remove that entry.
 */
package com.quanonor.bsuw.V3home.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;

import java.util.List;

public class ChoiceIndustryAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ChoiceIndustryAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_choice_industry, item).addOnClickListener(R.id.iv_cancel_industry);
    }
}
