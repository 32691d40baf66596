package com.quanonor.bsuw.home.im.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.adapter.BaseMultiItemFetchLoadAdapter;
import com.quanonor.bsuw.home.im.adapter.MsgAdapter;
import com.quanonor.bsuw.home.im.util.TeamNotificationHelper;
import com.quanonor.bsuw.home.im.util.TimeUtil;
import com.quanonor.bsuw.view.im.HeadImageView;

/**
 * 消息列表项：公共部分（时间、头像、昵称、发送状态、气泡）加各类型自己的内容视图
 */
public abstract class MsgViewHolderBase {

    /** 密聊模式是否打开 */
    public static boolean isChat;

    protected final BaseMultiItemFetchLoadAdapter adapter;
    protected Context context;
    protected View view;
    protected IMMessage message;

    protected View alertButton;
    protected ProgressBar progressBar;
    protected TextView timeTextView;
    protected TextView nameTextView;
    protected HeadImageView avatarLeft;
    protected HeadImageView avatarRight;
    protected FrameLayout contentContainer;
    protected LinearLayout contentWrap;

    protected final View.OnClickListener onClickListener = v -> onItemClick();

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        this.adapter = adapter;
    }

    /** 创建列表项视图 */
    public View create(ViewGroup parent) {
        context = parent.getContext();
        view = LayoutInflater.from(context).inflate(R.layout.nim_message_item, parent, false);
        timeTextView = view.findViewById(R.id.message_item_time);
        nameTextView = view.findViewById(R.id.message_item_nickname);
        avatarLeft = view.findViewById(R.id.message_item_portrait_left);
        avatarRight = view.findViewById(R.id.message_item_portrait_right);
        alertButton = view.findViewById(R.id.message_item_alert);
        progressBar = view.findViewById(R.id.message_item_progress);
        contentContainer = view.findViewById(R.id.message_item_content);
        contentWrap = view.findViewById(R.id.message_item_content_wrap);
        View content = LayoutInflater.from(context).inflate(getContentResId(), contentContainer, false);
        contentContainer.addView(content);
        contentContainer.setOnClickListener(onClickListener);
        inflateContentView();
        return view;
    }

    /** 绑定一条消息 */
    public void bind(IMMessage message) {
        this.message = message;
        boolean middle = isMiddleItem();
        boolean received = isReceivedMessage();
        timeTextView.setVisibility(getMsgAdapter().needShowTime(message) ? View.VISIBLE : View.GONE);
        timeTextView.setText(TimeUtil.getTimeShowString(message.getTime(), false));
        avatarLeft.setVisibility(!middle && received ? View.VISIBLE : View.GONE);
        avatarRight.setVisibility(!middle && !received ? View.VISIBLE : View.GONE);
        (received ? avatarLeft : avatarRight).loadBuddyAvatar(message.getFromAccount());
        boolean showName = !middle && received && message.getSessionType() == SessionTypeEnum.Team;
        nameTextView.setVisibility(showName ? View.VISIBLE : View.GONE);
        if (showName) {
            nameTextView.setText(TeamNotificationHelper.getTeamMemberDisplayName(message.getSessionId(), message.getFromAccount()));
        }
        alertButton.setVisibility(message.getStatus() == MsgStatusEnum.fail ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(message.getStatus() == MsgStatusEnum.sending ? View.VISIBLE : View.GONE);
        contentWrap.setGravity(middle ? Gravity.CENTER_HORIZONTAL : received ? Gravity.START : Gravity.END);
        int background = middle ? 0 : received ? leftBackground() : rightBackground();
        contentContainer.setBackgroundResource(background);
        bindContentView();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) view.findViewById(id);
    }

    public boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    public MsgAdapter getMsgAdapter() {
        return (MsgAdapter) adapter;
    }

    /** 居中显示、不带头像的项（提示类消息） */
    protected boolean isMiddleItem() {
        return false;
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    protected void onItemClick() {
    }

    protected int leftBackground() {
        return R.mipmap.msg_left_item;
    }

    protected int rightBackground() {
        return R.mipmap.msg_right_item;
    }

    protected static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }
}
