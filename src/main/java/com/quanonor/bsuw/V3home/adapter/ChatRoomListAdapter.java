/*
 * Binds chat room rows showing the name, the token needed to enter and the team avatar. Once
 * updatePeopleNumber has supplied the counts, each row also shows its online user count.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.ChatRoomListBean;
import com.quanonor.bsuw.V3model.ChatRoomListInfoBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class ChatRoomListAdapter extends BaseQuickAdapter<ChatRoomListBean.DataBean, BaseViewHolder> {
    /**
     * Parallel to the adapter data: entry i holds the counts for row i.
     */
    private List<ChatRoomListInfoBean.DataBean> infoBeans;
    private boolean isUpdate;

    public ChatRoomListAdapter(int layoutResId, @Nullable List<ChatRoomListBean.DataBean> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, ChatRoomListBean.DataBean item) {
        helper.setText(R.id.tv_chat_room_name, item.getName())
                .setText(R.id.tv_token, "Token:" + item.getToken() + "可进入");
        ImageUtils.LoadImageTeamHead((ImageView) helper.getView(R.id.civ_chatroom), item.getImg());

        if (isUpdate) {
            // Before the first update the count text is left as the layout has it. After that,
            // infoBeans must have at least as many entries as the data, in the same order, or get
            // throws IndexOutOfBoundsException.
            helper.setText(R.id.tv_people_number, infoBeans.get(helper.getAdapterPosition()).getOnlineusercount() + "人");
        }
    }

    /**
     * Keeps the given list and rebinds all rows. isUpdate stays true from then on, so every later
     * bind reads infoBeans.
     */
    public void updatePeopleNumber(List<ChatRoomListInfoBean.DataBean> listInfoBean) {
        infoBeans = listInfoBean;
        isUpdate = true;
        notifyDataSetChanged();
    }

}
