/*
 * Renders a pillow-talk chat message whose text stays under cover images until it is revealed in
 * chat mode, then deletes it after a countdown. bindContentView lays out the bubble through
 * layoutDirection and the time label. It then shows or hides the cover depending on whether
 * revealedMessage is the bound message. A tap on the cover goes to onItemClick, which either asks
 * the user to open chat mode or arms the reveal and a 20-second timer whose finish removes the
 * message and clears the input panel's timerIsRun flag.
 */
package com.quanonor.bsuw.home.im.holder;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.activity.P2PMessageActivity;
import com.quanonor.bsuw.home.im.adapter.BaseMultiItemFetchLoadAdapter;
import com.quanonor.bsuw.home.im.emoji.MoonUtil;
import com.quanonor.bsuw.home.im.snapchatcustom.PillowTalkAttachment;
import com.quanonor.bsuw.home.im.util.AttachmentStore;
import com.quanonor.bsuw.view.dialog.EasyAlertDialogHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MsgViewHolderPillowTalk extends MsgViewHolderBase {
    protected TextView bodyPillowView;
    protected TextView tvCountDown, tvCountDownFriend;
    protected ImageView secretBg, secretBg1;
    protected RelativeLayout pillowTalkParent;
    /**
     * Recomputed on every bind and set false on reveal; the cover's click listener forwards taps
     * only while it is true.
     */
    protected boolean isFirst = true;//判断点击的次数
    /**
     * A rebind compares UUIDs against this, so the same message stays uncovered after a list
     * refresh, while a different message bound to this recycled holder is covered again.
     */
    private IMMessage revealedMessage;
    protected LinearLayout re_text;
    protected TextView bodyPillowViewTime;

    public MsgViewHolderPillowTalk(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void inflateContentView() {
        bodyPillowView = (TextView) findViewById(R.id.nim_message_item_pillowtalk_body);
        tvCountDown = (TextView) findViewById(R.id.tv_count_down_me);
        tvCountDownFriend = (TextView) findViewById(R.id.tv_count_down_friend);
        secretBg1 = (ImageView) findViewById(R.id.secretBg1);
        secretBg = (ImageView) findViewById(R.id.secretBg);
        pillowTalkParent = (RelativeLayout) findViewById(R.id.pillowTalkParent);
        re_text = (LinearLayout) findViewById(R.id.re_text);
        bodyPillowViewTime = (TextView) findViewById(R.id.message_time);
    }

    @Override
    protected void bindContentView() {
        layoutDirection();
        setTimeTextView();

        // setTimeTextView clears the label when the adapter says not to show time, but this
        // refills it for any nonzero timestamp, so the time ends up shown whenever the message has
        // one.
        if(message.getTime() != 0 && bodyPillowViewTime.getText().equals("")){
            String duration = getDateFromDuration(message.getTime());
            bodyPillowViewTime.setText(duration);
        }

        // Replaced on each bind; taps on an already revealed message do nothing because isFirst is
        // false.
        secretBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFirst) {
                    MsgViewHolderPillowTalk.this.onItemClick();
                }
            }
        });
        isFirst = revealedMessage == null || !revealedMessage.getUuid().equals(message.getUuid());
        if (!isFirst) {
            secretBg.setVisibility(View.GONE);
            secretBg1.setVisibility(View.GONE);
            // Re-renders with emoji parsing, as the reveal in onItemClick does, replacing the
            // plain text set by layoutDirection.
            MoonUtil.identifyFaceExpression(context,bodyPillowView,getDisplayText(),0);
        } else {
            secretBg.setVisibility(View.VISIBLE);
            secretBg1.setVisibility(View.VISIBLE);
        }
        bodyPillowView.setMovementMethod(LinkMovementMethod.getInstance());
        bodyPillowView.setOnClickListener(onClickListener);
    }

    /**
     * 方向
     **/
    private void layoutDirection() {
        bodyPillowView.setText(getDisplayText());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pillowTalkParent.getLayoutParams();
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) secretBg.getLayoutParams();

        try {
            if (isReceivedMessage()) {

                bodyPillowView.setTextColor(view.getResources().getColor(R.color.white));
                bodyPillowViewTime.setTextColor(view.getResources().getColor(R.color.text_white));
                re_text.setBackgroundResource(R.mipmap.msg_text_left2);
                // onMeasureSecretView waits for re_text to be laid out and copies its size onto
                // secretBg so the cover fills the bubble; this callback then posts a background
                // swap by isChat: outside chat mode the cover and bubble share one image, inside
                // it the bubble gets its normal art and secretBg1 the secret icon.
                onMeasureSecretView(re_text, secretBg, () -> {
                    new Handler().post(() -> {
                        if (!isChat) {
                            secretBg.setBackgroundResource(R.mipmap.mi_msg_text_left2);
                            re_text.setBackgroundResource(R.mipmap.mi_msg_text_left2);
                        } else {
                            secretBg.setBackgroundResource(R.mipmap.mi_left);
                            secretBg1.setBackgroundResource(R.drawable.icon_secret_text_left);
                            re_text.setBackgroundResource(R.mipmap.msg_text_left1);
                        }
                    });

                });
                // Margins are raw pixel values, not converted from dp; the cover is inset by one
                // pixel on the left and top.
                layoutParams.leftMargin = 15;
                layoutParams.topMargin = 10;
                imgParams.leftMargin = 1;
                imgParams.topMargin = 1;
            } else {
                bodyPillowView.setTextColor(view.getResources().getColor(R.color.msg_text));
                bodyPillowViewTime.setTextColor(view.getResources().getColor(R.color.msg_textmi));
                re_text.setBackgroundResource(R.mipmap.mi_text_right2);
                onMeasureSecretView(re_text, secretBg, () -> {
                    new Handler().post(() -> {
                        if (!isChat) {
                            secretBg.setBackgroundResource(R.mipmap.text_right);
                            secretBg1.setBackgroundResource(R.drawable.icon_secret_text_left);
                            re_text.setBackgroundResource(R.mipmap.text_right);
                        } else {
                            secretBg.setBackgroundResource(R.mipmap.mi_text_right2);
                            re_text.setBackgroundResource(R.mipmap.mi_text_right2);
                        }
                    });

                });
                layoutParams.rightMargin = 25;
            }
        } catch (Exception e) {
            // A failed cast or resource lookup above is only logged, and the layout params are
            // still reapplied below.
            e.printStackTrace();
        }
        pillowTalkParent.setLayoutParams(layoutParams);
    }

    protected String getDisplayText() {
        PillowTalkAttachment attachment = (PillowTalkAttachment) message.getAttachment();
        return attachment.getContent();
    }

    protected int getContentResId() {
        return R.layout.nim_message_item_pillowtalk;
    }

    protected int leftBackground() {
        return 0;
    }

    protected int rightBackground() {
        return 0;
    }

    /**
     * Countdown for the latest reveal; onTick reads this field to stop it when the activity is
     * finishing.
     */
    CountDownTimer timer;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onItemClick() {

        // When chat mode is off, OK toggles it through the input panel, which requires the
        // container activity to be a P2PMessageActivity.
        if (!isChat) {
            EasyAlertDialogHelper.OnDialogActionListener listener = new EasyAlertDialogHelper.OnDialogActionListener() {
                @Override
                public void doCancelAction() {
                }

                @Override
                public void doOkAction() {
                    ((P2PMessageActivity) getMsgAdapter().getContainer().activity).inputPanel.openCloseChat();
                }

            };

            EasyAlertDialogHelper.createOkCancelDiolag(getMsgAdapter().getContainer().activity, "", "打开密聊才可以查看密聊内容", false, listener).show();
        } else {
            // In chat mode this click only installs a new listener on the cover; the reveal and
            // countdown start on the next tap.
            secretBg.setOnClickListener(v -> {
                secretBg.post(() -> {

                    secretBg.setVisibility(View.GONE);
                    secretBg1.setVisibility(View.GONE);

                    MoonUtil.identifyFaceExpression(context,bodyPillowView,getDisplayText(),0);
                    isFirst = false;
                    revealedMessage = message;
                    // Kept apart from the field because the holder may be rebound to another
                    // message before the timer ends.
                    final IMMessage revealed = message;

                    // 20000 ms in total with a tick every 1000 ms.
                    timer = new CountDownTimer(20 * 1000, 1 * 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            ((P2PMessageActivity) getMsgAdapter().getContainer().activity).inputPanel.timerIsRun = true;
                            // Calling onFinish directly still deletes the message when the
                            // activity is closing; cancel then stops the timer from ending again.
                            if (getMsgAdapter().getContainer().activity.isFinishing()) {
                                timer.onFinish();
                                timer.cancel();
                            }

                        }

                        @Override
                        public void onFinish() {
                            // Views are hidden only if this holder still shows the revealed
                            // message; deletion below happens either way.
                            if (message == revealed) {
                                tvCountDown.setVisibility(View.GONE);
                                tvCountDownFriend.setVisibility(View.GONE);
                                secretBg.setVisibility(View.GONE);
                                secretBg1.setVisibility(View.GONE);
                            }

                            NIMClient.getService(MsgService.class).deleteChattingHistory(revealed);
                            // AttachmentStore.delete is given the attachment's content string.
                            AttachmentStore.delete(((PillowTalkAttachment) revealed.getAttachment()).getContent());
                            getMsgAdapter().deleteItem(revealed, true);
                            ((P2PMessageActivity) getMsgAdapter().getContainer().activity).inputPanel.timerIsRun = false;
                        }
                    };
                    timer.start();
                });
            });

        }
    }

    /**
     * Posting to v makes its width and height readable after layout; they are copied onto v2
     * before the listener runs.
     */
    private void onMeasureSecretView(View v, View v2, @NonNull MsgViewHolderAudioReceive.OnViewMeasureListener onViewMeasureListener) {
        v.post(() -> {
            ViewGroup.LayoutParams layoutParams = v2.getLayoutParams();
            layoutParams.width = v.getWidth();
            layoutParams.height = v.getHeight();
            v2.setLayoutParams(layoutParams);
            onViewMeasureListener.onMeasure();
        });
    }

    /**
     * 设置消息时间
     */
    private void setTimeTextView() {
        String timeText;
        if (getMsgAdapter().needShowTime(message)) {
            timeText = getDateFromDuration(message.getTime());
        } else {
            timeText = "";
        }
        bodyPillowViewTime.setText(timeText);
    }

    private String getDateFromDuration(long duration) {
        // Formats epoch milliseconds in the device locale and time zone as AM/PM marker plus
        // 12-hour time, e.g. 14:05 becomes "PM 2:05" in an English locale.
        SimpleDateFormat sdf = new SimpleDateFormat("a h:mm", Locale.getDefault());
        Date date = new Date(duration);
        return sdf.format(date);
    }
}
