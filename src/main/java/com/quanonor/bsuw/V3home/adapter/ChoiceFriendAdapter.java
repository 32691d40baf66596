/*
 * Renders selectable friend rows from ChoiceFriendBean items: a checkbox image that follows the
 * item's choice flag, plus the wrapped user's avatar, name and level, where the level is shown as
 * a business-resource token count. Selection state lives in the beans, so a change only appears
 * once the caller rebinds the row.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.eventBean.ChoiceFriendBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class ChoiceFriendAdapter extends BaseQuickAdapter<ChoiceFriendBean, BaseViewHolder> {

    public ChoiceFriendAdapter(int layoutResId, @Nullable List<ChoiceFriendBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChoiceFriendBean item) {
        ImageView iv = helper.getView(R.id.iv_choice_friend);
        // Both branches set an image, so a recycled row never keeps the previous item's checkbox
        // state.
        if (item.isChoice()) {
            iv.setImageResource(R.mipmap.choice_box_true);
        } else {
            iv.setImageResource(R.mipmap.choice_box_false);
        }
        ImageUtils.LoadImageHead((ImageView) helper.getView(R.id.civ_friend_head), item.getUserInfoBean().getAvatar());
        helper.setText(R.id.tv_choice_friend, item.getUserInfoBean().getUsername())
                .setText(R.id.tv_token, "商业资源Token：" + item.getUserInfoBean().getLevel());
    }
}
