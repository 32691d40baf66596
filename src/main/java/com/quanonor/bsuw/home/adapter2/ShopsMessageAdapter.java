/*
 * Binds a shop's message thread to rows showing each message's text and time, prefixed by a
 * speaker label.
 */
package com.quanonor.bsuw.home.adapter2;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.GetLiuYanBean;

import java.util.List;

public class ShopsMessageAdapter extends BaseQuickAdapter<GetLiuYanBean.Data, BaseViewHolder> {

    public ShopsMessageAdapter(int layoutResId, @Nullable List<GetLiuYanBean.Data> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetLiuYanBean.Data item) {

        helper.setText(R.id.tv_messages,item.getText())
                .setText(R.id.tv_time,item.getCreated_at());

        // When is_merchant is true the label is "商:", and otherwise it is "我:". Both branches set
        // the text, so a recycled row never keeps an earlier label.
        if (item.isIs_merchant()){
            helper.setText(R.id.tv_name,"商:");
        }else {
            helper.setText(R.id.tv_name,"我:");
        }
    }
}
