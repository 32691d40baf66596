package com.quanonor.bsuw.home.im.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.action.BaseAction;
import com.quanonor.bsuw.home.im.emoji.EmojiManager;
import com.quanonor.bsuw.home.im.emoji.EmoticonPickerView;
import com.quanonor.bsuw.home.im.emoji.IEmoticonSelectedListener;
import com.quanonor.bsuw.home.im.emoji.MoonUtil;
import com.quanonor.bsuw.home.im.holder.MsgViewHolderBase;
import com.quanonor.bsuw.home.im.snapchatcustom.PillowTalkAttachment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天输入面板：文字与表情、按住说话、"更多"操作，以及密聊开关（密聊时文字和语音看后即删）
 */
public class InputPanel implements IEmoticonSelectedListener, IAudioRecordCallback {

    public interface Callback {
        void sendMessage(IMMessage message);

        /** 密聊开关变化后刷新列表 */
        void onChatModeChanged();
    }

    private static final int MAX_RECORD_SECONDS = 60;

    /** 密聊消息查看/播放计时中：此时不能切换密聊 */
    public boolean timerIsRun;

    private final Activity activity;
    private final String account;
    private final SessionTypeEnum sessionType;
    private final Callback callback;
    private final EditText messageEditText;
    private final TextView sendButton;
    private final TextView recordButton;
    private final TextView closeChatButton;
    private final EmoticonPickerView emoticonPickerView;
    private final ViewGroup actionsLayout;
    private AudioRecorder recorder;

    public InputPanel(Activity activity, String account, SessionTypeEnum sessionType, List<BaseAction> actions,
                      Callback callback) {
        this.activity = activity;
        this.account = account;
        this.sessionType = sessionType;
        this.callback = callback;
        messageEditText = activity.findViewById(R.id.et_message);
        sendButton = activity.findViewById(R.id.btn_send);
        recordButton = activity.findViewById(R.id.btn_record);
        closeChatButton = activity.findViewById(R.id.tv_close_chat);
        emoticonPickerView = activity.findViewById(R.id.emoticon_picker_view);
        actionsLayout = activity.findViewById(R.id.ll_actions);
        MsgViewHolderBase.isChat = false;
        initActions(actions);
        initListeners();
        updateCloseChat();
    }

    private void initListeners() {
        sendButton.setOnClickListener(v -> onTextMessageSend());
        messageEditText.addTextChangedListener(new TextWatcher() {
            private int start;
            private int count;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                MoonUtil.replaceEmoticons(activity, s, start, count);
            }
        });
        activity.findViewById(R.id.iv_emoji).setOnClickListener(v -> {
            if (emoticonPickerView.getVisibility() == View.VISIBLE) {
                emoticonPickerView.setVisibility(View.GONE);
            } else {
                actionsLayout.setVisibility(View.GONE);
                emoticonPickerView.show(this);
            }
        });
        activity.findViewById(R.id.iv_more).setOnClickListener(v -> {
            emoticonPickerView.setVisibility(View.GONE);
            actionsLayout.setVisibility(actionsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });
        activity.findViewById(R.id.iv_voice).setOnClickListener(v -> {
            boolean voice = recordButton.getVisibility() != View.VISIBLE;
            recordButton.setVisibility(voice ? View.VISIBLE : View.GONE);
            messageEditText.setVisibility(voice ? View.GONE : View.VISIBLE);
        });
        recordButton.setOnTouchListener(this::onRecordTouch);
        closeChatButton.setOnClickListener(v -> openCloseChat());
    }

    private void initActions(List<BaseAction> actions) {
        for (BaseAction action : actions) {
            action.setContainer(activity, account, sessionType);
            TextView item = new TextView(activity);
            item.setText(action.getTitleId());
            item.setGravity(Gravity.CENTER);
            item.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            item.setOnClickListener(v -> action.onClick());
            actionsLayout.addView(item);
        }
    }

    /** 打开/关闭密聊 */
    public void openCloseChat() {
        if (timerIsRun) {
            Toast.makeText(activity, "密聊内容查看中，请稍后", Toast.LENGTH_SHORT).show();
            return;
        }
        MsgViewHolderBase.isChat = !MsgViewHolderBase.isChat;
        updateCloseChat();
        callback.onChatModeChanged();
    }

    private void updateCloseChat() {
        closeChatButton.setText(MsgViewHolderBase.isChat ? "关闭密聊" : "开启密聊");
    }

    private void onTextMessageSend() {
        String text = messageEditText.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        IMMessage message = MsgViewHolderBase.isChat
                ? MessageBuilder.createCustomMessage(account, sessionType, "[密聊信息]", new PillowTalkAttachment(text))
                : MessageBuilder.createTextMessage(account, sessionType, text);
        callback.sendMessage(message);
        messageEditText.setText("");
    }

    @Override
    public void onEmojiSelected(String key) {
        Editable editable = messageEditText.getText();
        if (EmojiManager.DELETE_KEY.equals(key)) {
            messageEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            return;
        }
        int start = Math.max(0, messageEditText.getSelectionStart());
        int end = Math.max(start, messageEditText.getSelectionEnd());
        editable.replace(start, end, key);
    }

    @Override
    public void onStickerSelected(String categoryName, String stickerName) {
    }

    // ---- 语音 ----

    @SuppressLint("ClickableViewAccessibility")
    private boolean onRecordTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recorder = new AudioRecorder(activity, RecordType.AAC, MAX_RECORD_SECONDS, this);
                recorder.startRecord();
                recordButton.setText("松开 结束");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean cancel = event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getY() < 0 || event.getY() > v.getHeight();
                if (recorder != null) {
                    recorder.completeRecord(cancel);
                }
                recordButton.setText("按住 说话");
                return true;
            default:
                return true;
        }
    }

    @Override
    public void onRecordReady() {
    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
    }

    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
        IMMessage message = MessageBuilder.createAudioMessage(account, sessionType, audioFile, audioLength);
        if (MsgViewHolderBase.isChat) {
            Map<String, Object> ext = new HashMap<>();
            ext.put("secretVoice", true);
            message.setRemoteExtension(ext);
        }
        callback.sendMessage(message);
    }

    @Override
    public void onRecordFail() {
        Toast.makeText(activity, "录音失败，请检查录音权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRecordCancel() {
    }

    @Override
    public void onRecordReachedMaxTime(int maxTime) {
        if (recorder != null) {
            recorder.completeRecord(false);
        }
    }
}
