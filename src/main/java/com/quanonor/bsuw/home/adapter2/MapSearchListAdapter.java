/*
 * Lists map point-of-interest search results, showing each item's title in the location view and
 * its snippet in the details view.
 */
package com.quanonor.bsuw.home.adapter2;

import androidx.annotation.Nullable;

import com.amap.api.services.core.PoiItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;

import java.util.List;

public class MapSearchListAdapter extends BaseQuickAdapter<PoiItem, BaseViewHolder> {
    public MapSearchListAdapter(int layoutResId, @Nullable List<PoiItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PoiItem item) {
        helper.setText(R.id.location,item.getTitle()).setText(R.id.details,item.getSnippet());
    }
}
