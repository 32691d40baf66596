/*
 * Binds NetEase chat room members into list rows built from the layout given to the constructor.
 * Each row shows the member's nickname and loads their avatar into the round head image through
 * ImageUtils.LoadImageHead.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.util.ImageUtils;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

import java.util.List;

public class ChatRoomPeopleAdapter extends BaseQuickAdapter<ChatRoomMember, BaseViewHolder> {

    public ChatRoomPeopleAdapter(int layoutResId, @Nullable List<ChatRoomMember> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatRoomMember item) {
        // The nickname and avatar come straight from the ChatRoomMember, with no fallback text.
        helper.setText(R.id.tv_chat_name, item.getNick());
        ImageView iv = helper.getView(R.id.civ_chat_head);
        ImageUtils.LoadImageHead(iv, item.getAvatar());
    }
}
