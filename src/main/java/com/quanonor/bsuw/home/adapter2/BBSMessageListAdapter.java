/*
 * Binds reminder entries to list rows, showing the sender's username and avatar from the entry's
 * user object and the reminder text from its nested data object.
 */
package com.quanonor.bsuw.home.adapter2;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.RemindListBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class BBSMessageListAdapter extends BaseQuickAdapter<RemindListBean.Data, BaseViewHolder> {
    public BBSMessageListAdapter(int layoutResId, @Nullable List<RemindListBean.Data> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, RemindListBean.Data item) {
        // getUser() and getData() are dereferenced without checks, so every entry must carry both
        // objects or binding throws here.
        helper.setText(R.id.bbs_message_name,item.getUser().getUsername())
        .setText(R.id.bbs_message_content,item.getData().getText());
        ImageUtils.LoadImageHead(helper.getView(R.id.bbs_message_head),item.getUser().getAvatar());
    }



}
