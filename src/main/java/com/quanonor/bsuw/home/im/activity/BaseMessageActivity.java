package com.quanonor.bsuw.home.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.action.BaseAction;
import com.quanonor.bsuw.home.im.action.CameraAction;
import com.quanonor.bsuw.home.im.action.FileAction;
import com.quanonor.bsuw.home.im.action.PickImageAction;
import com.quanonor.bsuw.home.im.adapter.MsgAdapter;
import com.quanonor.bsuw.home.im.dialog.CustomAlertDialog;
import com.quanonor.bsuw.home.im.snapchatcustom.SnapChatAttachment;
import com.quanonor.bsuw.home.im.view.InputPanel;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Response;
import ru.bartwell.exfilepicker.ExFilePicker;

/**
 * 单聊与群聊共用的聊天界面：消息列表、输入面板、"更多"操作的返回结果、收藏消息
 */
public abstract class BaseMessageActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response>,
        InputPanel.Callback {

    /**
     * Number of history messages fetched when the screen opens.
     */
    private static final int LOAD_MESSAGE_COUNT = 20;

    public InputPanel inputPanel;
    protected String account;
    protected String name;
    protected int position;
    protected TextView tvTitle;
    protected RecyclerView rvMessage;
    protected final List<IMMessage> items = new ArrayList<>();
    protected MsgAdapter adapter;
    private final List<BaseAction> actions = new ArrayList<>();

    /**
     * The observer receives messages for every session, so only those for this session type and
     * account are shown.
     */
    private final Observer<List<IMMessage>> incomingObserver = messages -> {
        for (IMMessage m : messages) {
            if (m.getSessionType() == getSessionType() && account.equals(m.getSessionId())) {
                addMessage(m);
            }
        }
    };

    protected abstract SessionTypeEnum getSessionType();

    protected abstract List<BaseAction> createActions();

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    public void initView() {
        tvTitle = findViewById(R.id.tv_title);
        rvMessage = findViewById(R.id.rv_message);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        initUserInfo();
        account = getIntent().getStringExtra("account");
        name = getIntent().getStringExtra("name");
        position = getIntent().getIntExtra("position", 0);
        tvTitle.setText(name);
        adapter = new MsgAdapter(items, new MsgAdapter.Container(this, account, getSessionType()));
        rvMessage.setLayoutManager(new LinearLayoutManager(this));
        rvMessage.setAdapter(adapter);
        actions.addAll(createActions());
        inputPanel = new InputPanel(this, account, getSessionType(), actions, this);
        // Registered here and unregistered in onDestroy with the same observer instance.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, true);
        loadMessages();
    }

    /** 最近的一页聊天记录 */
    private void loadMessages() {
        // An empty anchor one millisecond in the future makes the query return the newest
        // LOAD_MESSAGE_COUNT messages older than now.
        IMMessage anchor = MessageBuilder.createEmptyMessage(account, getSessionType(), System.currentTimeMillis() + 1);
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, LOAD_MESSAGE_COUNT, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        // The list is replaced only on success; on failure the current items stay.
                        if (code == ResponseCode.RES_SUCCESS && result != null) {
                            items.clear();
                            items.addAll(result);
                            refreshList();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unread count is cleared every time the chat comes back to the foreground, not only when
        // it opens.
        NIMClient.getService(MsgService.class).clearUnreadCount(account, getSessionType());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, false);
    }

    @Override
    public void sendMessage(IMMessage message) {
        // The message is shown before the send completes. The list is redrawn after the result so
        // its status updates, and a toast reports failure.
        addMessage(message);
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                if (code != ResponseCode.RES_SUCCESS) {
                    Toast.makeText(BaseMessageActivity.this, "消息发送失败", Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A message already in the list, as judged by isTheSame, is not added again.
     */
    private void addMessage(IMMessage message) {
        for (IMMessage m : items) {
            if (m.isTheSame(message)) {
                return;
            }
        }
        items.add(message);
        refreshList();
    }

    @Override
    public void onChatModeChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * After every change the list scrolls to the last message.
     */
    private void refreshList() {
        adapter.notifyDataSetChanged();
        if (!items.isEmpty()) {
            rvMessage.scrollToPosition(items.size() - 1);
        }
    }

    /** 长按消息：收藏文字或图片 */
    public boolean collect(IMMessage message) {
        // Long-press handler. Returns true so the long press is consumed.
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.addItem("收藏", () -> {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (message.getMsgType() == MsgTypeEnum.image) {
                builder.addFormDataPart("type", "image");
                ImageAttachment image = (ImageAttachment) message.getAttachment();
                builder.addFormDataPart("url", image.getUrl() != null ? image.getUrl() : "file://" + image.getPath());
            } else {
                builder.addFormDataPart("type", "text");
                builder.addFormDataPart("body", message.getContent());
            }
            getPresenter().CollectIM(userToken.getToken_type() + " " + userToken.getAccess_token(), builder.build());
        });
        dialog.show();
        return true;
    }

    @Override
    public void onLoadSuccess(Response response) {
        // Only 201 and 204 count as saved. Other 2xx replies are ignored silently.
        if (response.code() == 201 || response.code() == 204) {
            ShowToast("收藏成功");
        } else if (response.code() == 401) {
            TokenOverdue(this);
        } else if (response.code() >= 300) {
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String error) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every action sees each result first, including cancelled ones, before the RESULT_OK
        // check below.
        for (BaseAction action : actions) {
            action.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PickImageAction.REQUEST_CODE_CHOOSE:
                sendImages(data);
                break;
            case PickImageAction.REQUEST_CODE_CHOOSE_SNAP:
                // Each picked image is sent as a custom message carrying a SnapChatAttachment,
                // with the placeholder text as its content.
                for (String path : pickedImages(data)) {
                    sendMessage(MessageBuilder.createCustomMessage(account, getSessionType(), "[密聊图片]",
                            new SnapChatAttachment(new File(path))));
                }
                break;
            case FileAction.CHOICE_FILE:
                // 相册（图片）与文件选择共用这个请求码：按返回的内容区分
                if (data != null && data.hasExtra(ExFilePicker.EXTRA_NAMES)) {
                    // File-picker results carry file names relative to the EXTRA_PATH folder.
                    String folder = data.getStringExtra(ExFilePicker.EXTRA_PATH);
                    for (String fileName : data.getStringArrayListExtra(ExFilePicker.EXTRA_NAMES)) {
                        File file = new File(folder, fileName);
                        sendMessage(MessageBuilder.createFileMessage(account, getSessionType(), file, file.getName()));
                    }
                } else {
                    sendImages(data);
                }
                break;
            case CameraAction.REQUEST_CODE_CAMERA:
                for (BaseAction action : actions) {
                    // The photo path comes from the CameraAction that launched the camera; an
                    // empty path sends nothing.
                    if (action instanceof CameraAction && !TextUtils.isEmpty(((CameraAction) action).getmCurrentPhotoPath())) {
                        File photo = new File(((CameraAction) action).getmCurrentPhotoPath());
                        sendMessage(MessageBuilder.createImageMessage(account, getSessionType(), photo, photo.getName()));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void sendImages(Intent data) {
        for (String path : pickedImages(data)) {
            File file = new File(path);
            sendMessage(MessageBuilder.createImageMessage(account, getSessionType(), file, file.getName()));
        }
    }

    /**
     * Never returns null: missing data or no picker result gives an empty list.
     */
    private List<String> pickedImages(Intent data) {
        List<String> paths = data == null ? null : Matisse.obtainPathResult(data);
        return paths == null ? new ArrayList<>() : paths;
    }
}
