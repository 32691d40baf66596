/*
 * Renders a voice message as one row of a chat list and drives its playback, secret-voice display
 * and speech-to-text. Binding builds the bubble by direction and by the secret-voice flag, shows
 * the unread and transcribe markers, and syncs the play animation with the single
 * MessageAudioControl instance. Clicking starts delayed playback with this holder's listener. That
 * listener updates the duration text, runs the frame animation, registers a sensor listener that
 * switches earpiece mode and a wake lock, and keeps the screen on. A finished secret voice message
 * is removed from history, storage and the adapter. Transcription runs the SDK request on a worker
 * thread and hands the future to the main thread, which attaches the callbacks.
 */
package com.quanonor.bsuw.home.im.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.UserDetailsBean;
import com.quanonor.bsuw.home.im.activity.P2PMessageActivity;
import com.quanonor.bsuw.home.im.activity.TeamMessageActivity;
import com.quanonor.bsuw.home.im.adapter.BaseMultiItemFetchLoadAdapter;
import com.quanonor.bsuw.home.im.adapter.MsgAdapter;
import com.quanonor.bsuw.home.im.audio.BaseAudioControl;
import com.quanonor.bsuw.home.im.audio.MessageAudioControl;
import com.quanonor.bsuw.home.im.audio.Playable;
import com.quanonor.bsuw.home.im.util.AttachmentStore;
import com.quanonor.bsuw.home.im.util.TimeUtil;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.ToastUtils;
import com.quanonor.bsuw.view.dialog.EasyAlertDialogHelper;
import com.quanonor.bsuw.view.im.HeadImageView;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.mmkv.MMKV;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 音频消息项
 */
public class MsgViewHolderAudioReceive extends MsgViewHolderBase {
    /**
     * Wait handed to startPlayAudioDelay on each playing click, so playback begins after this
     * delay rather than at once.
     */
    public static final int CLICK_TO_PLAY_AUDIO_DELAY = 500;
    private  View containerView;// 内容区域
    private  ImageView animationView;
    private TextView durationLabel;// 时长
    private HeadImageView user_img;//头像视图
    private LinearLayout item_audio;//点击播放整个视图
    private TextView msg_audio_time; // 消息时间

    /**
     * Filled from the cache by initUserInfo; controlPlaying logs userInfo.getData().getAvatar(),
     * so it and its data must be non-null by then.
     */
    public UserDetailsBean userInfo;
    /**
     * Obtained through MessageAudioControl.getInstance, so every holder works with the same
     * control and only the holder whose listener is installed receives playback callbacks.
     */
    private MessageAudioControl audioControl;
    public ImageView  secretBg,secretBg1;
    private PowerManager powerManager;// 管理器
    public SensorManager sensorManager;// 管理器
    private AVLoadingIndicatorView avi;
    /**
     * Created in SensorInit and acquired or released by sensorEventListener and onEndPlay.
     */
    PowerManager.WakeLock wakeLock;
    private RelativeLayout rl_hide;
    RelativeLayout rl_titleaa;
    private View unreadIndicator,speech_to_text;
    /**
     * Static, so every holder writes here and it keeps whichever li_audio params were captured by
     * the most recently inflated holder.
     */
    static  public RelativeLayout.LayoutParams layoutParamsa;

    LinearLayout audio ;
    ConstraintLayout li_audio;
    TextView audioText;
    protected MsgAdapter msgAdapter;
    public MsgViewHolderAudioReceive(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void inflateContentView() {
        durationLabel = (TextView) findViewById(R.id.message_item_audio_duration);
        containerView = findViewById(R.id.message_item_audio_container);
        unreadIndicator = findViewById(R.id.message_item_audio_unread_indicator);
        speech_to_text = findViewById(R.id.message_item_audio_speech_to_text);
        animationView = (ImageView) findViewById(R.id.message_item_audio_playing_animation);
        msg_audio_time= (TextView) findViewById(R.id.message_item_text_time);
        user_img=(HeadImageView) findViewById(R.id.user_image);

        item_audio=(LinearLayout) findViewById(R.id.message_item_audio_container1);

        // Clears the animation view's background; layoutByDirection later gives it the
        // frame-animation drawable that play and stop look for.
        animationView.setBackgroundResource(0);
        unreadIndicator = findViewById(R.id.message_item_audio_unread_indicator);
        audioControl = MessageAudioControl.getInstance(context);

        audio= (LinearLayout) findViewById(R.id.nim_audio_message_layout);
        audioText= (TextView) findViewById(R.id.nim_audio_item_text_body);
        rl_hide=(RelativeLayout) findViewById(R.id.rl_hide);
        rl_titleaa=(RelativeLayout) findViewById(R.id.rl_titleaa);
        secretBg= (ImageView) findViewById(R.id.secretBg);
        secretBg1=(ImageView) findViewById(R.id.secretBg1);
         avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        li_audio=(ConstraintLayout) findViewById(R.id.li_audio);
        // Captures li_audio's params into the static field each time a holder is inflated.
        layoutParamsa = (RelativeLayout.LayoutParams) li_audio.getLayoutParams();

    }

    @Override
    protected void bindContentView() {
        // Order matters: layoutByDirection installs the animation drawable that controlPlaying
        // starts or stops, initUserInfo must run before controlPlaying logs userInfo, and
        // SensorInit must run before playback callbacks use sensorManager or wakeLock.
        layoutByDirection();
        refreshStatus();
        initUserInfo();
        SensorInit();
        //控制音频播放视图
        controlPlaying();
        setTimeTextView();

        //语音转文字隐藏
        setAudioTextToHide();
        //音频转文字
        setSpeech_to_text();
        // setTimeTextView writes an empty string when the adapter says no time is needed. This
        // branch then still fills an empty label for any nonzero message time.
        if ( message.getTime()!=0&&msg_audio_time.getText().equals("")){
            String dataName=getDateFromDuration( message.getTime());
            msg_audio_time.setText(dataName);
        }
    }

    /**
     * True only when the remote extension maps "secretVoice" to Boolean.TRUE; a missing key, a
     * missing map, or a string "true" all give false.
     */
    private boolean isSecretVoice(){
        if(message != null && message.getRemoteExtension() != null){
            return Boolean.TRUE.equals(message.getRemoteExtension().get("secretVoice"));
        }
        return false;
    }

    public void initUserInfo(){
        userInfo= (UserDetailsBean) CacheUtils.getInstance().loadCache("userInfo");

    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onItemClick() {

        // Outside the isChat state, a secret voice message does not play. Instead a dialog offers
        // to open secret chat, and its OK action casts the container activity to
        // P2PMessageActivity.
        if ( !isChat&&isSecretVoice()) {
            EasyAlertDialogHelper.createOkCancelDiolag(
                    getMsgAdapter().getContainer().activity,
                    "",
                    "打开密聊才可以查看密聊内容",
                    false,
                         new EasyAlertDialogHelper.OnDialogActionListener() {
                            @Override
                            public void doCancelAction() {
                            }

                            @Override
                            public void doOkAction() {
                                ((P2PMessageActivity) getMsgAdapter().getContainer().activity).inputPanel.openCloseChat();
                            }
                        }).show();

        }else if (audioControl != null) {
            // An incoming clip that is not yet downloaded never plays on this click. A failed or
            // default attachment status starts a download, while one already transferring just
            // returns.
            if (message.getDirect() == MsgDirectionEnum.In && message.getAttachStatus() != AttachStatusEnum.transferred) {
                if (message.getAttachStatus() == AttachStatusEnum.fail || message.getAttachStatus() == AttachStatusEnum.def) {
                    NIMClient.getService(MsgService.class).downloadAttachment(message, false);
                }
                return;
            }

            // Hides the unread dot and the transcribe button once an unread clip is played.
            if (message.getStatus() != MsgStatusEnum.read) {
                unreadIndicator.setVisibility(View.GONE);
                speech_to_text.setVisibility(View.GONE);
            }
            initPlayAnim();
            // Passing this holder's onPlayListener routes the control's ready, progress and end
            // callbacks back here.
            audioControl.startPlayAudioDelay(CLICK_TO_PLAY_AUDIO_DELAY, message, onPlayListener);
            // This listener is installed only after a playing click. Tapping the overlay then
            // hides both secret overlays, sets a right margin of 15 and posts the time fill.
            secretBg.setOnClickListener(view -> {
                Log.e("TAG", "关闭隐私模式语音样式...");
                secretBg.setVisibility(View.GONE);
                secretBg1.setVisibility(View.GONE);
                RelativeLayout.LayoutParams aaf = (RelativeLayout.LayoutParams) li_audio.getLayoutParams();
                aaf.rightMargin=15;
                li_audio.setLayoutParams(aaf);

                // Posting runs the time fill on a later pass of the main loop, after the margin
                // change has been handed to li_audio.
                secretBg.post(()->{

                    if ( message.getTime()!=0&&msg_audio_time.getText().equals("")){
                        Log.e("TAG", "输出隐私语音时间...");
                        String dataName=getDateFromDuration(message.getTime());
                        msg_audio_time.setText(dataName);
                    }
                });
            });
        }
    }

    /**
     * Picks backgrounds, margins, avatar and overlay visibility from direction, isChat and the
     * secret flag. Part of this happens synchronously and part in a callback posted after li_audio
     * is measured.
     */
    @SuppressLint("ResourceAsColor")
    private void layoutByDirection() {
        //取出小气泡的LayoutParams. 区分左,右方向
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) li_audio.getLayoutParams();
        RelativeLayout.LayoutParams aaf = (RelativeLayout.LayoutParams) secretBg.getLayoutParams();
        if (isReceivedMessage()) {

            item_audio.setVisibility(View.VISIBLE);
            containerView.setVisibility(View.VISIBLE);
            msg_audio_time.setTextColor(R.color.black);


            setMargin(durationLabel, 0, 0, 0, 0);

            li_audio.setBackgroundResource(R.mipmap.msg_left_item);
            // The posted callback changes the same LayoutParams objects the views already hold, so
            // its margins take effect on their next layout. For example, a non-chat secret clip
            // gets leftMargin 10 below and 15 here.
            onMeasureSecretView(li_audio, secretBg, () -> new Handler().post(() -> {

                //接收开密聊设置模块..
                if(!isChat){
                    if(isSecretVoice()){
                        secretBg.setBackgroundResource(R.mipmap.mi_msg_text_left2);
                        li_audio.setBackgroundResource(R.mipmap.mi_msg_text_left2);
                        secretBg1.setBackgroundResource(R.drawable.icon_secret_voice_right);
                        aaf.leftMargin=15;
                        layoutParams.leftMargin=15;

                    }else {
                        li_audio.setBackgroundResource(R.mipmap.msg_left_item);
                    }
                }else {
                    if(isSecretVoice()){
                        secretBg.setBackgroundResource(R.mipmap.msg_text_left1);
                        li_audio.setBackgroundResource(R.mipmap.msg_text_left1);
                        secretBg1.setBackgroundResource(R.drawable.icon_secret_voice_left);
                        layoutParams.leftMargin=20;
                    }else {
                        li_audio.setBackgroundResource(R.mipmap.msg_audio_left);
                    }
                }
                durationLabel.setTextColor(R.color.black);
            }));
            // Chat mode shows a fixed drawable loaded with Glide instead of the sender's avatar,
            // which is otherwise loaded by session id.
            if (isReceivedMessage()) {
                if(isChat){
                    Glide.with(context.getApplicationContext()).asBitmap().load(R.drawable.audio_img).into(user_img);
                }else {
                    user_img.loadBuddyAvatar(message.getSessionId());
                }

            }

            // Secret overlays are shown only when the extension flag is Boolean.TRUE; every other
            // case, including a null message or extension, hides them.
            if (message != null && message.getRemoteExtension() != null) {
                if(Boolean.TRUE.equals(message.getRemoteExtension().get("secretVoice"))){
                    secretBg.setVisibility(View.VISIBLE);
                    secretBg1.setVisibility(View.VISIBLE);
                }else {
                    secretBg.setVisibility(View.GONE);
                    secretBg1.setVisibility(View.GONE);
                }
            }else {
                secretBg.setVisibility(View.GONE);
                secretBg1.setVisibility(View.GONE);
            }

            if (isSecretVoice()) {
                secretBg.setVisibility(View.VISIBLE);
                secretBg1.setVisibility(View.VISIBLE);
            }

            // Synchronous margins: 15 in chat mode (secret overlay 15 left, 2 top), otherwise 10.
            // The posted callback may later overwrite leftMargin with 15 or 20 for secret clips.
            if (isChat){

                layoutParams.leftMargin=15;
                aaf.leftMargin=15;
                aaf.topMargin=2;
            }else {
                layoutParams.leftMargin=10;
            }



            // Only li_audio's params are applied here. secretBg's margins reach the view when
            // onMeasureSecretView sets width and height on that same params object and calls
            // setLayoutParams.
            li_audio.setLayoutParams  (layoutParams);



            // Left-hand animation list; play and stop act on it only while it is an
            // AnimationDrawable.
            animationView.setBackgroundResource(R.drawable.nim_audio_animation_list_left);

        } else {
            // Sent messages hide the audio bubble content and the unread dot in this holder, and
            // style the transcript box.
            audio.setBackgroundResource(R.mipmap.mi_audio_to_text);
            audioText.setTextColor(R.color.msgbg);
            item_audio.setVisibility(View.GONE);
            containerView.setVisibility(View.GONE);
            if (isSecretVoice()){
                secretBg.setVisibility(View.VISIBLE);
                secretBg1.setVisibility(View.VISIBLE);
            }

            unreadIndicator.setVisibility(View.GONE);
            setMargin(durationLabel, 0, 0, 0, 0);

            li_audio.setBackgroundResource(R.mipmap.msg_right_item);
            // Same two-step sizing as the received branch. Non-chat secret clips get rightMargin
            // 15 and non-secret ones 0, while chat mode changes only backgrounds.
            onMeasureSecretView(li_audio, secretBg, () -> new Handler().post(() -> {

                //发送开密聊设置模块..
                if(!isChat){
                    if(isSecretVoice()){
                        secretBg.setBackgroundResource(R.mipmap.audio_right2);
                        li_audio.setBackgroundResource(R.mipmap.audio_right2);
                        secretBg1.setBackgroundResource(R.drawable.icon_secret_voice_left);
                        layoutParams.rightMargin=15;
                    }else {
                        li_audio.setBackgroundResource(R.mipmap.msg_right_item);
                        layoutParams.rightMargin=0;

                    }
                }else {
                    if(isSecretVoice()){
                        secretBg.setBackgroundResource(R.mipmap.mi_audio_right);
                        li_audio.setBackgroundResource(R.mipmap.mi_audio_right);
                        secretBg1.setBackgroundResource(R.drawable.icon_secret_voice_right);
                    }else {
                        li_audio.setBackgroundResource(R.mipmap.msg_audio_right);
                    }
                }
                 durationLabel.setTextColor(R.color.black);

            }));

            if (message != null && message.getRemoteExtension() != null) {
                if(Boolean.TRUE.equals(message.getRemoteExtension().get("secretVoice"))){
                    secretBg.setVisibility(View.VISIBLE);
                    secretBg1.setVisibility(View.VISIBLE);
                }else {
                    secretBg.setVisibility(View.GONE);
                    secretBg1.setVisibility(View.GONE);
                }
            }else {
                secretBg.setVisibility(View.GONE);
                secretBg1.setVisibility(View.GONE);
            }


            // Unlike the received branch, both params objects are applied synchronously here.
            secretBg.setLayoutParams(aaf);
            li_audio.setLayoutParams  (layoutParams);

             animationView.setBackgroundResource(R.drawable.nim_audio_animation_list_right);
        }
    }



    /**
     * The view's parent must be a LinearLayout, since its params are cast to
     * LinearLayout.LayoutParams.
     */
    private void setMargin(View v, int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams margin = (LinearLayout.LayoutParams) v.getLayoutParams();
        margin.setMargins(left, top, right, bottom);
        v.setLayoutParams(margin);
    }

    /**
     * Returns null when the message or its remote extension is missing, otherwise the raw value
     * for key.
     */
    private Object getRemoteValue(String key){
        if(message != null && message.getRemoteExtension() != null){
            return message.getRemoteExtension().get(key);
        }
        return null;
    }

    /**
     * 更新消息发送/接收状态
     */
    private void refreshStatus() {
        // The attachment is cast to AudioAttachment, so this holder must only be bound to audio
        // messages.
        AudioAttachment msgAttachment = (AudioAttachment) message.getAttachment();


        MsgStatusEnum status = message.getStatus();
        AttachStatusEnum attachStatus = message.getAttachStatus();
        // The alert button is changed only when there is no local file path. With a path present,
        // it keeps the visibility it had before this bind.
        if (TextUtils.isEmpty(msgAttachment.getPath())) {
            if (attachStatus == AttachStatusEnum.fail || status == MsgStatusEnum.fail) {
                alertButton.setVisibility(View.VISIBLE);
            }else {
                alertButton.setVisibility(View.GONE);
            }
        }

        // The progress bar shows while the message is sending or its attachment is transferring.
        if (status == MsgStatusEnum.sending || attachStatus == AttachStatusEnum.transferring) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) speech_to_text.getLayoutParams();

        if (isReceivedMessage()) {
            // The unread dot and transcribe button appear only for a received clip that is
            // downloaded and not yet read.
            if (isReceivedMessage()
                    && attachStatus == AttachStatusEnum.transferred
                    && status != MsgStatusEnum.read) {
                unreadIndicator.setVisibility(View.VISIBLE);
                // In chat mode the transcribe button is offset to top 50 and left -8, or to 60 and
                // -5 for secret clips. These values change the params object without calling
                // setLayoutParams.
                if (!isChat&&isSecretVoice()){
                    speech_to_text.setVisibility(View.GONE);
                }else {
                    speech_to_text.setVisibility(View.VISIBLE);
                    if (isChat){
                        layoutParams.topMargin=50;
                        layoutParams.leftMargin=-8 ;

                        if (isSecretVoice()){
                            layoutParams.topMargin=60;
                            layoutParams.leftMargin=-5 ;
                        }

                    }else if (isSecretVoice()){
                        layoutParams.leftMargin=12 ;
                    }
                }

            } else {
                unreadIndicator.setVisibility(View.GONE);
                speech_to_text.setVisibility(View.GONE);
            }
        } else {
            unreadIndicator.setVisibility(View.GONE);
            speech_to_text.setVisibility(View.GONE);
        }

    }

    /**
     * 以下为语音播放设置
     */

    private void SensorInit() {
        // Runs on every bind, so the managers and the wake lock are replaced each time a holder is
        // rebound.
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = this.powerManager.newWakeLock(32, getClass().getName());
        // Not reference counted, so one release frees the lock no matter how many acquire calls
        // came before; sensorEventListener checks isHeld to avoid repeats.
        wakeLock.setReferenceCounted(false);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

    }

    private void controlPlaying() {
        // The duration comes from the attachment in milliseconds and is formatted by updateTime.
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        // 设置语音时长
        // 获取的是毫秒数值

        long duration = attachment.getDuration();

        if (isReceivedMessage()) {
            // The uuid tag is what isTheSame compares against, so playback callbacks can only
            // match a holder after this tag is set.
            durationLabel.setTag(message.getUuid());

            user_img.loadBuddyAvatar(message.getSessionId());
        }
        Log.e("TAG", "user_img:" + message.getSessionId()+"自己"+userInfo.getData().getAvatar());
        // Rebinding a holder for the clip that is playing reattaches this listener and resumes the
        // animation.
        if (isMessagePlaying(audioControl, message)) {
            audioControl.changeAudioControlListener(onPlayListener);
            play();
        } else {
            // A recycled holder that still owns the control's listener detaches it, so progress
            // for another clip does not update this row; the label then shows the full length.
            if (audioControl.getAudioControlListener()!= null && audioControl.getAudioControlListener().equals(onPlayListener)) {
                audioControl.changeAudioControlListener(null);
            }
            updateTime(duration);
            stop();
        }

    }
    /**
     * Starts the loading indicator shown while a transcription is pending.
     */
    public void show() {
        Log.e("TAG", "show: = "+avi.getIndicator() );
        avi.show();
    }


    public void dismiss() {
        avi.hide();
    }
    /**
     * 音频转文字
     */
    public void setSpeech_to_text() {
        // One tap requests a transcription and hides both markers, so the request is not offered
        // twice from the same bind.
        speech_to_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceToText();
                speech_to_text.setVisibility(View.GONE);
                unreadIndicator.setVisibility(View.GONE);

            }
        });
    }
    /**
     * Opens the transcript box at li_audio's current width, which is 0 if li_audio has not been
     * laid out yet. For a received non-chat clip the margins are left 15, right 95 and top -60, so
     * the box overlaps 60 pixels upward.
     */
    public void showText(){

        audio.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) audio.getLayoutParams();
        RelativeLayout.LayoutParams layoutParamsssss = (RelativeLayout.LayoutParams) li_audio.getLayoutParams();
        layoutParams.width=li_audio.getWidth();
        layoutParams.height=RelativeLayout.LayoutParams.WRAP_CONTENT;

        if (!isChat) {
                audio.setBackgroundResource(R.mipmap.audio_to_text_bg);
            avi.setIndicatorColor(Color.BLACK);

            if (isReceivedMessage()){
                layoutParams.leftMargin=15;
                layoutParamsssss.leftMargin=0;
                layoutParams.rightMargin=95;
                layoutParams.topMargin=-60;

            }

        } else {
            audio.setBackgroundResource(R.mipmap.mi_audio_to_text);
            avi.setIndicatorColor(Color.WHITE);

            // Chat mode uses left margins 30 and 20 instead, and hides the secret overlays so they
            // do not cover the box.
            if (isReceivedMessage()){
                layoutParams.leftMargin=30;
                layoutParamsssss.leftMargin=20;
                layoutParams.rightMargin=95;
                layoutParams.topMargin=-60;
                if (isSecretVoice()){
                    secretBg.setVisibility(View.GONE);
                    secretBg1.setVisibility(View.GONE);
                }
            }
        }
        audio.setLayoutParams(layoutParams);
        li_audio.setLayoutParams(layoutParamsssss);
         // The indicator style name is read from MMKV under "indicator" and passed as is to
         // setIndicator.
         String indicator = MMKV.defaultMMKV().decodeString("indicator");
         avi.setIndicator(indicator);
         Log.e("TAG", "showText:  +++++");
          show();
    }
    public void voiceToText() {
        // Shows the box and spinner before the request starts; every callback below dismisses the
        // spinner.
        showText();

        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        String url = attachment.getUrl();
        String path = attachment.getPath();
        // 在主线程上为转写请求设置回调
        final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what != 0)
                return false;
            ((AbortableFuture) msg.obj).setCallback(new RequestCallback<String>() {
                public void onFailed(int code) {
                    MsgViewHolderAudioReceive.this.dismiss();
                    MsgViewHolderAudioReceive.this.ShowToast("转换失败 ,因为你没实名 ");
                }

                public void onSuccess(String text) {
                    MsgViewHolderAudioReceive.this.dismiss();
                    MsgViewHolderAudioReceive.this.audioText.setTextSize(15);
                    MsgViewHolderAudioReceive.this.audioText.setText(text);
                    // Success sets the recognised text at size 15 and refreshes the whole adapter.
                    MsgViewHolderAudioReceive.this.getMsgAdapter().notifyDataSetChanged();
                }

                public void onException(Throwable exception) {
                    MsgViewHolderAudioReceive.this.dismiss();
                    MsgViewHolderAudioReceive.this.ShowToast("转换失败");
                }
            });
            return false;
        });
        (new Thread(() -> {
            AbortableFuture<String> abortableFuture ;

           // Sends the remote url, local path and duration; the string and boolean arguments are
           // passed to the SDK unchanged.
           abortableFuture=NIMClient.getService(MsgService.class).transVoiceToTextEnableForce(url, path, attachment.getDuration(), "NimNosSceneKeyConstant#NIM_DEFAULT_PROFILE", false);

            Message message1 = new Message();
            message1.what = 0;
            message1.obj = abortableFuture;
            handler.sendMessage(message1);
        })).start();

    }

    public void ShowToast(String text) {
        ToastUtils.showToast(context, text);
    }

    //语音转文字隐藏
    private void setAudioTextToHide () {
        // Only hides the box; audioText keeps its last content.
        rl_hide.setOnClickListener(v -> {
            Log.e("TAG", "setAudioTextToHide: = ");
            audio.setVisibility(View.GONE);
        });
    }
    // 复写父类获取资源id、背景设置
    @Override
    protected int getContentResId() {
        // Layout whose view ids inflateContentView looks up.
        return R.layout.nim_message_item_audio;
    }


    private void setAudioBubbleWidth() {
        // Width is a quarter of the screen and height is 0.354 of that; on a 1080-pixel-wide
        // screen this gives 270 by (int)95.58 = 95.
        int widthMax = context.getResources().getDisplayMetrics().widthPixels / 4;
        ViewGroup.LayoutParams params = containerView.getLayoutParams();
        params.width = widthMax ;

        params.height = (int) (0.354 * params.width); // 设置静态高度
        Log.e("MsgViewHolderAudio", "currentBubbleWidth = " + params.width);
        containerView.setLayoutParams(params);
    }
    @Override
    protected int leftBackground() {
        return 0;
    }
    @Override
    protected int rightBackground() {
        return 0;
    }

    protected  boolean isMessagePlaying(MessageAudioControl audioControl, IMMessage message) {
        // True only when the control has a playing clip and that clip reports isTheSame for this
        // message.
        return audioControl.getPlayingAudio() != null && audioControl.getPlayingAudio().isTheSame(message);
    }

    private  void updateTime(long milliseconds) {
        // A negative seconds value clears the label. Otherwise the minutes and seconds of new
        // Date(milliseconds) are shown, so 65000 gives "1:05" when the default zone's offset is a
        // whole number of hours.
        long seconds = TimeUtil.getSecondsByMilliseconds(milliseconds);
        if (seconds >= 0) {
            SimpleDateFormat outFormat = new SimpleDateFormat("m:ss", Locale.getDefault());
            @SuppressLint({"NewApi", "LocalSuppress"}) String formattedTime = outFormat.format(new Date(milliseconds));
            // Every call stores the formatted time in MMKV under "audiotime"; only received
            // messages also update the label.
            MMKV.defaultMMKV().encode("audiotime",formattedTime);
            if (isReceivedMessage()){
                durationLabel.setText(formattedTime+"");
            }
        } else {
            durationLabel.setText("");
        }
    }
    private  void play() {
        // Keeps the screen on through the static activity reference that matches the session type,
        // with every non-P2P session going to TeamMessageActivity; onEndPlay clears the flag the
        // same way.
        if (message.getSessionType() == SessionTypeEnum.P2P){

            P2PMessageActivity.p2PMessageActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         }else {
            TeamMessageActivity.teamMessageActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }


        if (isReceivedMessage()) {
            // The animation starts only for received clips whose background is still an
            // AnimationDrawable.
            if (animationView.getBackground() instanceof AnimationDrawable) {

                AnimationDrawable frameAnim = (AnimationDrawable) animationView.getBackground();
                frameAnim.start();
            }
        }



    }

    /**
     * 停止播放
     */
    private  void stop() {

                // Stops the frame animation and swaps in a still frame through endPlayAnim, but
                // only when the background is an AnimationDrawable.
                if (isReceivedMessage()) {
                    if (animationView.getBackground() instanceof AnimationDrawable) {
                        AnimationDrawable frameAnim = (AnimationDrawable) animationView.getBackground();
                        frameAnim.stop();
                        endPlayAnim();
                    }
                }

    }
    /**
     * 初始化播放动画
     */
    private  void initPlayAnim() {
        // The second call replaces the first, so the background ends as the right-hand animation
        // list.
        if (isReceivedMessage()) {
            animationView.setBackgroundResource(R.drawable.nim_audio_animation_list_left);
            animationView.setBackgroundResource(R.drawable.nim_audio_animation_list_right);
        }
    }


    private void endPlayAnim() {
        if (isReceivedMessage()) {
            // Sets a single still frame as the background after playback stops.
            animationView.setBackgroundResource(R.mipmap.nim_audio_animation_list_left_33);
            animationView.setBackgroundResource(R.mipmap.nim_audio_animation_list_left_33);
        }
    }

    /**
     * Matches a uuid against durationLabel's tag set in controlPlaying; a null or empty id never
     * matches.
     */
    private boolean isTheSame(String id) {
        if (isReceivedMessage()) {
            String builder = ((View) durationLabel).getTag().toString();
            return !TextUtils.isEmpty(id) && id.equals(builder);
        } else {
            return !TextUtils.isEmpty(id) && id.equals(((View) durationLabel).getTag().toString());
        }
    }


    /**
     * A first sensor value of exactly 0.0 acquires the wake lock if it is not held and turns
     * earpiece mode on. Any other value, such as 5.0, releases the lock if held and turns earpiece
     * mode off.
     */
    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        public void onSensorChanged(SensorEvent event) {
            float distance = event.values[0];
            if (0.0F == distance) {
                if (!MsgViewHolderAudioReceive.this.wakeLock.isHeld())
                    MsgViewHolderAudioReceive.this.wakeLock.acquire();
                MsgViewHolderAudioReceive.this.audioControl.setEarPhoneModeEnable(true);
            } else {
                if (MsgViewHolderAudioReceive.this.wakeLock.isHeld())
                    MsgViewHolderAudioReceive.this.wakeLock.release();
                MsgViewHolderAudioReceive.this.audioControl.setEarPhoneModeEnable(false);
            }
        }
    };


    private void setTimeTextView() {
        // 只有需要显示时间时才显示，否则不显示

        String text = "";

        // The adapter decides whether this row shows a time; if not, the label gets an empty
        // string for received messages.
        if (getMsgAdapter().needShowTime(message)) {
            text = getDateFromDuration(message.getTime());
        }
        if (isReceivedMessage()){
            msg_audio_time.setText(text);
        }

    }
    private String getDateFromDuration(long fileDuration) {
        // Formats the epoch-millisecond value passed in (message.getTime() at every call here) as
        // an AM/PM marker, an hour from 1 to 12 and minutes.
        SimpleDateFormat format = new SimpleDateFormat("a h:mm", Locale.getDefault());
        return format.format(new Date(fileDuration));
    }
    //播放结束停止播放
    private BaseAudioControl.AudioControlListener onPlayListener = new BaseAudioControl.AudioControlListener() {
        public void updatePlayingProgress(Playable playable, long position) {
            // Ignores positions past the clip's duration. Otherwise, for P2P sessions it sets the
            // input panel's timerIsRun, then shows the elapsed time.
            if (isTheSame(message.getUuid())) {
                long l = playable.getDuration();
                if (position > l)
                    return;
                //开启密聊，语音播放时禁用按钮...
                if (message.getSessionType() == SessionTypeEnum.P2P){
                    ((P2PMessageActivity) getMsgAdapter().getContainer().activity).inputPanel.timerIsRun=true;
                }
                updateTime(position);
            }
        }

        public void onAudioControllerReady(Playable playable) {
            // Only the holder whose uuid tag matches reacts: it starts the animation and registers
            // sensorEventListener with the sensor type and rate given as numbers.
            if (isTheSame(message.getUuid())) {
                play();
                sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(8), 3);
            }
        }
        public void onEndPlay(Playable playable) {

             //播放完毕，暗屏失效，恢复设置
             if (message.getSessionType() == SessionTypeEnum.P2P){
                 P2PMessageActivity.p2PMessageActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
             }else {
                 TeamMessageActivity.teamMessageActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
           }
            // Screen-on is cleared whatever clip ended. Only the matching holder restores the full
            // duration, stops the animation, unregisters the sensor listener and releases the wake
            // lock.
            if (isTheSame(message.getUuid())) {
                updateTime(playable.getDuration());
                stop();
                sensorManager.unregisterListener(sensorEventListener);
                wakeLock.release();

            }
        }
        public void onCompletion() {
            // Does not check isTheSame. When the bound message is a secret voice, it is deleted
            // from local history, its file is removed, and its row is removed from the adapter.
            if (message != null && message.getRemoteExtension() != null && Boolean.TRUE.equals(message.getRemoteExtension().get("secretVoice"))) {
                NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                AttachmentStore.delete(((AudioAttachment) message.getAttachment()).getPath());
                getMsgAdapter().deleteItem(message, true);
            }
            //播放完毕，开启密聊，语音播放完毕解除禁用按钮...
            if (message.getSessionType() == SessionTypeEnum.P2P){
                ((P2PMessageActivity) getMsgAdapter().getContainer().activity).inputPanel.timerIsRun=false;
            }
        }
    };


    private void onMeasureSecretView(View bgView, View targerView, @NonNull OnViewMeasureListener callback) {

        // Posting to bgView lets its width and height be read after layout. Those are copied onto
        // the target's params, which are reapplied before the callback runs.
        bgView.post(() -> {
            ViewGroup.LayoutParams layoutParams = targerView.getLayoutParams();
            layoutParams.width = bgView.getWidth() ;
            layoutParams.height = bgView.getHeight() ;
            targerView.setLayoutParams(layoutParams);
            callback.onMeasure();
        });
    }

    public interface OnViewMeasureListener {

        void onMeasure();
    }


    public interface OnViewCacheBitmapListener {
        void CacheBitmap(Bitmap bitmap);
    }
}
