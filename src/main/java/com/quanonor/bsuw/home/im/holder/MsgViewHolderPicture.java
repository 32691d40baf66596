package com.quanonor.bsuw.home.im.holder;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.adapter.BaseMultiItemFetchLoadAdapter;
import com.quanonor.bsuw.home.im.snapchatcustom.SnapChatAttachment;
import com.quanonor.bsuw.home.im.util.AttachmentStore;
import com.quanonor.bsuw.util.ImageUtils;

/**
 * 图片消息；密聊图片（阅后即焚）点开查看后删除
 */
public class MsgViewHolderPicture extends MsgViewHolderBase {

    private ImageView thumbnail;
    private TextView label;

    public MsgViewHolderPicture(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_picture;
    }

    @Override
    protected void inflateContentView() {
        thumbnail = findViewById(R.id.message_item_thumb);
        label = findViewById(R.id.message_item_picture_label);
    }

    @Override
    protected void bindContentView() {
        boolean snap = message.getAttachment() instanceof SnapChatAttachment;
        label.setVisibility(snap ? View.VISIBLE : View.GONE);
        if (snap) {
            thumbnail.setImageResource(R.mipmap.photo_album);
        } else {
            ImageUtils.LoadImage(thumbnail, getPath());
            contentContainer.setOnLongClickListener(v -> getMsgAdapter().collect(message));
        }
    }

    private String getPath() {
        if (message.getAttachment() instanceof SnapChatAttachment) {
            return ((SnapChatAttachment) message.getAttachment()).getUrl();
        }
        return ((ImageAttachment) message.getAttachment()).getPath();
    }

    @Override
    protected void onItemClick() {
        // 查看大图
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView big = new ImageView(context);
        ImageUtils.LoadImage(big, getPath());
        big.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(big);
        dialog.show();
        if (message.getAttachment() instanceof SnapChatAttachment && isReceivedMessage()) {
            // 阅后即焚：对方看过即删除
            NIMClient.getService(MsgService.class).deleteChattingHistory(message);
            AttachmentStore.delete(getPath());
            getMsgAdapter().deleteItem(message, true);
        }
    }
}
