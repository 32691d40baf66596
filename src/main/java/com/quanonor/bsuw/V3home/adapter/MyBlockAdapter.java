/*
 * An adapter over a list of strings whose convert binds nothing, so each row shows the layout as
 * inflated.
 */
package com.quanonor.bsuw.V3home.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MyBlockAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public MyBlockAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {

    }
}
