/*
 * Draggable list adapter for blocked IM contacts: each row shows the contact's name and avatar,
 * while drag handling comes from the draggable base adapter.
 */
package com.quanonor.bsuw.home.adapter2;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.util.ImageUtils;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public class BlackListAdapter extends BaseItemDraggableAdapter<NimUserInfo, BaseViewHolder> {

    public BlackListAdapter(int layoutResId, @Nullable List<NimUserInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NimUserInfo item) {
        helper.setText(R.id.tv_black,item.getName());
        ImageUtils.LoadImageHead(helper.getView(R.id.civ_black), item.getAvatar());
    }
}
