package com.quanonor.bsuw.home.im.holder;

import android.text.format.Formatter;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * 文件消息：显示文件名和大小，点击下载
 */
public class MsgViewHolderFile extends MsgViewHolderBase {

    private TextView fileName;
    private TextView fileStatus;

    public MsgViewHolderFile(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_file;
    }

    @Override
    protected void inflateContentView() {
        fileName = findViewById(R.id.message_item_file_name);
        fileStatus = findViewById(R.id.message_item_file_status);
    }

    @Override
    protected void bindContentView() {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        fileName.setText(attachment.getDisplayName());
        String size = Formatter.formatFileSize(context, attachment.getSize());
        fileStatus.setText(message.getAttachStatus() == AttachStatusEnum.transferred ? size : size + " 未下载");
    }

    @Override
    protected void onItemClick() {
        if (message.getAttachStatus() == AttachStatusEnum.transferred && !isReceivedMessage()) {
            return;
        }
        NIMClient.getService(MsgService.class).downloadAttachment(message, false).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                Toast.makeText(context, code == ResponseCode.RES_SUCCESS ? "文件已下载" : "文件下载失败", Toast.LENGTH_SHORT).show();
                bindContentView();
            }
        });
    }
}
