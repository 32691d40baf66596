/*
 * Binds a sent voice message into one chat-list row. It lays out the bubble and the secret-voice
 * overlays, shows the send and attachment status, the duration, the timestamp and the avatar, and
 * plays the clip through the shared MessageAudioControl when the row is tapped. Playback callbacks
 * come back through one listener field, which drives the duration label, the frame animation, the
 * keep-screen-on flag and proximity-based earpiece switching. A secret voice message is deleted
 * once it finishes playing. Voice-to-text starts on a worker thread and hands its future to a
 * main-looper handler, which fills the transcript bubble. inflateContentView must run before
 * bindContentView, which reads every view field.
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

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.UserDetailsBean;
import com.quanonor.bsuw.home.im.activity.P2PMessageActivity;
import com.quanonor.bsuw.home.im.activity.TeamMessageActivity;
import com.quanonor.bsuw.home.im.adapter.BaseMultiItemFetchLoadAdapter;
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
 * Relies on message, context, isChat, alertButton and progressBar from the base holder; the
 * playback and sensor state lives in the fields below.
 */
public class MsgViewHolderAudioSend extends MsgViewHolderBase {

    /**
     * Milliseconds passed to startPlayAudioDelay on every tap before playback begins.
     */
    public static final int CLICK_TO_PLAY_AUDIO_DELAY = 500;

    /**
     * Static, so one value is shared by every instance; each inflateContentView overwrites it with
     * the li_audio params of the latest inflated row.
     */
    public static RelativeLayout.LayoutParams layoutParamsa;

    private TextView durationLabel_left;
    private View containerView_left;
    private ImageView animationView_left;
    private LinearLayout item_audio_left;
    LinearLayout audio;
    private TextView msg_audio_time_left;
    TextView audioText;
    /**
     * Fetched from getInstance, so all rows share one controller, which holds the single playing
     * audio and one active listener.
     */
    private MessageAudioControl audioControl;
    private AVLoadingIndicatorView avi;
    private RelativeLayout rl_hide;
    RelativeLayout rl_titleaa;

    private HeadImageView user_img_left;


    public ImageView secretBg,secretBg1;

    ConstraintLayout li_audio;

    /**
     * Replaced by a fresh lock in SensorInit on every bind; the proximity listener and onEndPlay
     * act on whichever lock is current.
     */
    PowerManager.WakeLock wakeLock;

    private PowerManager powerManager;

    /**
     * Set in SensorInit; the proximity listener is registered only once playback is ready and
     * unregistered when it ends.
     */
    public SensorManager sensorManager;

    /**
     * Reloaded from CacheUtils on each bind; controlPlaying reads getData().getAvatar(), so the
     * cached entry needs its data present.
     */
    public UserDetailsBean userInfo;

    /**
     * Run by onMeasureSecretView once the overlay has been resized to the bubble.
     */
    public interface OnViewMeasureListener {
        void onMeasure();
    }

    public MsgViewHolderAudioSend(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_audio_left;
    }

    @Override
    protected void inflateContentView() {
        // Every lookup here must finish before bindContentView, which dereferences these fields
        // without null checks.
        durationLabel_left = (TextView) findViewById(R.id.message_item_audio_duration_left);
        containerView_left = findViewById(R.id.message_item_audio_container_left);
        animationView_left = (ImageView) findViewById(R.id.message_item_audio_playing_animation_left);
        msg_audio_time_left = (TextView) findViewById(R.id.message_item_text_time_left);
        user_img_left=(HeadImageView) findViewById(R.id.user_image_left);

        item_audio_left = (LinearLayout) findViewById(R.id.message_item_audio_container1_left);
        // Clears the drawable so that the one set during binding is the only one shown.
        animationView_left.setBackgroundResource(0);
        audioControl = MessageAudioControl.getInstance(context);

        //语音转文字
        audio=(LinearLayout) findViewById(R.id.nim_audio_message_layout);
        audioText=(TextView) findViewById(R.id.nim_audio_item_text_body);
        rl_hide=(RelativeLayout) findViewById(R.id.rl_hide);
        rl_titleaa=(RelativeLayout) findViewById(R.id.rl_titleaa);
        secretBg=(ImageView) findViewById(R.id.secretBg);
        secretBg1=(ImageView) findViewById(R.id.secretBg1);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        li_audio=(ConstraintLayout)findViewById(R.id.li_audio);

        // Captures the params object of the newest row's bubble into the shared static field.
        layoutParamsa= (RelativeLayout.LayoutParams) li_audio.getLayoutParams();

    }

    /**
     * Both backgrounds return 0 because layoutByDirection sets the bubble backgrounds itself.
     */
    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected void bindContentView() {
        // Order matters: initUserInfo must run before controlPlaying, which reads userInfo, and
        // SensorInit must run before any playback callback, since those use wakeLock and
        // sensorManager.
        layoutByDirection();
        refreshStatus();
        initUserInfo();
        SensorInit();
        controlPlaying();
        setTimeTextView();
        setAudioTextToHide();
        // setTimeTextView leaves the label empty when the adapter does not want a time, so a
        // message with a non-zero time still gets its "a h:mm" stamp here.
        if (message.getTime()!=0 && msg_audio_time_left.getText().equals("")){
            String date=getDateFromDuration(message.getTime());
            msg_audio_time_left.setText(date);
        }
    }

    /**
     * True only when the remote extension maps "secretVoice" to Boolean TRUE; a missing key, a
     * null extension or a non-Boolean value gives false.
     */
    private boolean isSecretVoice() {
        if (message != null && message.getRemoteExtension() != null) {
            return Boolean.TRUE.equals(message.getRemoteExtension().get("secretVoice"));
        }

        return false;
    }


    /**
     * Overwritten on every bind, so later reads see the cache as it stood at the last bind.
     */
    public void initUserInfo(){
        userInfo = (UserDetailsBean) CacheUtils.getInstance().loadCache("userInfo");
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onItemClick() {
        // Outside secret-chat mode a secret voice is not played; OK on the dialog calls
        // openCloseChat on the input panel, which assumes the container activity is a
        // P2PMessageActivity.
        if (!isChat && isSecretVoice()) {
            EasyAlertDialogHelper.OnDialogActionListener listener = new EasyAlertDialogHelper.OnDialogActionListener() {
                @Override
                public void doCancelAction() {
                }
                @Override
                public void doOkAction() {
                    ((P2PMessageActivity)getMsgAdapter().getContainer().activity).inputPanel.openCloseChat();
                }
            };
            EasyAlertDialogHelper.createOkCancelDiolag(getMsgAdapter().getContainer().activity, "", "打开密聊才可以查看密聊内容", false, listener).show();
            return;
        }
        if (audioControl != null) {
            // For incoming audio, playback needs the attachment in the transferred state; fail or
            // def starts a download, and a tap during transferring does nothing.
            if (message.getDirect() == MsgDirectionEnum.In) {
                IMMessage imMessage = message;
                if (message.getAttachStatus() != AttachStatusEnum.transferred) {
                    if (message.getAttachStatus() == AttachStatusEnum.fail || message.getAttachStatus() == AttachStatusEnum.def) {
                        // 下载
                        NIMClient.getService(MsgService.class).downloadAttachment(imMessage, false);
                    }
                    return;
                }
            }

            // Installs the animation drawable first, so that play() finds an AnimationDrawable
            // when the controller reports ready.
            initPlayAnim();

            // Hands the shared control this holder's listener; each callback then filters by uuid
            // because the control outlives the row.
            audioControl.startPlayAudioDelay(CLICK_TO_PLAY_AUDIO_DELAY, message, onPlayListener);

              // Replaced on every tap. Tapping the overlay hides both overlays, sets rightMargin
              // to 15, then fills the timestamp on a later post if it is still empty.
              secretBg.setOnClickListener(v -> {
                Log.e("TAG", "关闭隐私模式语音样式...");
                secretBg.setVisibility(View.GONE);
                secretBg1.setVisibility(View.GONE);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)li_audio.getLayoutParams();

                params.rightMargin = 15;
                li_audio.setLayoutParams(params);

                secretBg.post(() -> {
                    if (message.getTime()!=0 && msg_audio_time_left.getText().equals("")){
                        String date=getDateFromDuration(message.getTime());
                        Log.e("TAG", "输出隐私语音时间...");
                        msg_audio_time_left.setText(date);
                    }
                });

            });
        }
    }


    @SuppressLint("ResourceAsColor")
    private void layoutByDirection() {

        // This same params object is changed later inside the posted callback, after
        // setLayoutParams below has already been given it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)li_audio.getLayoutParams();

        RelativeLayout.LayoutParams secretBg_params = (RelativeLayout.LayoutParams)secretBg.getLayoutParams();


        audio.setBackgroundResource(R.mipmap.mi_audio_to_text);
        audioText.setTextColor(R.color.msgbg);
        item_audio_left.setVisibility(View.VISIBLE);
        containerView_left.setVisibility(View.VISIBLE);

        // Shows the overlays early so they exist for measurement; their visibility is set again
        // after the measurement is scheduled.
        if (isSecretVoice()){
            secretBg.setVisibility(View.VISIBLE);
            secretBg1.setVisibility(View.VISIBLE);
        }


        setMargin(durationLabel_left, 0, 0, 0, 0);

        li_audio.setBackgroundResource(R.mipmap.msg_right_item);

        // The post waits for layout, so li_audio has a real size that is copied onto secretBg. A
        // second post then picks backgrounds from isChat and isSecretVoice, giving four cases.
        onMeasureSecretView(li_audio, secretBg, () -> new Handler().post(() -> {

            if (!isChat){

                if (isSecretVoice()) {//非密聊模式相关设置
                    //让背景生效
                    secretBg.setBackgroundResource(R.mipmap.audio_right2);//背景设置
                    li_audio.setBackgroundResource(R.mipmap.audio_right2);//背景设置

                    secretBg1.setBackgroundResource(R.drawable.icon_secret_voice_left);//时钟图标

                    // In normal mode a secret voice gets rightMargin 15 and a plain one gets 0;
                    // secret-chat mode leaves the margin as it was.
                    params.rightMargin = 15;

                }else {
                    li_audio.setBackgroundResource(R.mipmap.msg_right_item);//背景设置

                    params.rightMargin = 0;
                }

            }else {//密聊模式相关设置
                if (isSecretVoice()){
                    secretBg.setBackgroundResource(R.mipmap.mi_audio_right);
                    li_audio.setBackgroundResource(R.mipmap.mi_audio_right);

                    secretBg1.setBackgroundResource(R.drawable.icon_secret_voice_right);//时钟图标
                }else {
                    li_audio.setBackgroundResource(R.mipmap.msg_audio_right);
                }
            }
        }));
        // Repeats the isSecretVoice test inline; the final visibility is overlays shown for a
        // secret voice and gone in every other case.
        if (message != null && message.getRemoteExtension() != null) {
            boolean isSecretImage = Boolean.TRUE.equals(message.getRemoteExtension().get("secretVoice"));
            if (isSecretImage) {
                secretBg.setVisibility(View.VISIBLE);
                secretBg1.setVisibility(View.VISIBLE);

            } else {
                secretBg.setVisibility(View.GONE);
                secretBg1.setVisibility(View.GONE);

            }
        } else {
            secretBg.setVisibility(View.GONE);
            secretBg1.setVisibility(View.GONE);

        }
        // Writes both params objects back, and li_audio last, after all the synchronous changes.
        secretBg.setLayoutParams(secretBg_params);
        li_audio.setLayoutParams(params);//最后赋值
        animationView_left.setBackgroundResource(R.drawable.nim_audio_animation_list_right);
    }


    /**
     * The cast assumes the view's parent is a LinearLayout; any other params type throws
     * ClassCastException.
     */
    private void setMargin(View view, int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Returns null when there is no message, no remote extension, or no such key.
     */
    private Object getRemoteValue(String key) {
        if (message != null && message.getRemoteExtension() != null) {
            return message.getRemoteExtension().get(key);
        }

        return null;
    }


    /**
     * The alert icon is touched only when the attachment has no local path. It shows if the
     * attachment or the message failed, and otherwise the icon keeps its previous visibility.
     */
    private void refreshStatus() {
        AudioAttachment msgAttachment = (AudioAttachment) message.getAttachment();
        MsgStatusEnum status = message.getStatus();
        AttachStatusEnum attachStatus = message.getAttachStatus();
        if (TextUtils.isEmpty(msgAttachment.getPath())) {
            if (attachStatus == AttachStatusEnum.fail || status == MsgStatusEnum.fail) {
                alertButton.setVisibility(View.VISIBLE);
            } else {
                alertButton.setVisibility(View.GONE);
            }
        }

        // The spinner shows while the message is sending or its attachment is transferring.
        if (status == MsgStatusEnum.sending || attachStatus == AttachStatusEnum.transferring) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }


    // 是否靠近耳朵
    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // A proximity reading of 0.0 counts as near: it holds the wake lock, which turns the
            // screen off, and routes audio to the earpiece. Any other reading releases the lock
            // and returns to the speaker.
            if (0.0 == event.values[0]) {
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire(); // 申请设备电源锁
                }
                audioControl.setEarPhoneModeEnable(true);
            } else {
                if (wakeLock.isHeld()) {
                    wakeLock.release(); // 释放设备电源锁
                }
                audioControl.setEarPhoneModeEnable(false);
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };


    /**
     * Builds a new proximity screen-off lock tagged with the class name on every bind. With
     * reference counting off, one release undoes any number of acquires.
     */
    private void SensorInit() {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, this.getClass().getName());
        wakeLock.setReferenceCounted(false);

        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Callbacks come from the shared controller. Comparing the uuid against the duration label's
     * tag keeps a recycled row that now shows another message from reacting.
     */
    private BaseAudioControl.AudioControlListener onPlayListener = new BaseAudioControl.AudioControlListener() {

        @Override
        public void updatePlayingProgress(Playable playable, long curPosition) {
            if (!isTheSame(message.getUuid())) {
                return;
            }
            // Positions past the clip length are ignored, so the label never shows more than the
            // duration.
            if (curPosition > playable.getDuration())
                return;
            // In P2P sessions this marks the input panel's timer as running while progress
            // arrives.
            if (message.getSessionType() == SessionTypeEnum.P2P) {
                ((P2PMessageActivity)getMsgAdapter().getContainer().activity).inputPanel.timerIsRun = true;
            }
            updateTime(curPosition);
        }

        @Override
        public void onAudioControllerReady(Playable playable) {
            if (!isTheSame(message.getUuid())) {
                return;
            }
            play();
            // Registers the proximity sensor at rate 3, which equals SENSOR_DELAY_NORMAL, only
            // after playback is ready.
            sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), 3);
        }

        @Override
        public void onEndPlay(Playable playable) {
            // Keep-screen-on is cleared before the uuid check, so it is cleared even when this row
            // now shows a different message.
            if (message.getSessionType() == SessionTypeEnum.P2P) {
                P2PMessageActivity.p2PMessageActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                TeamMessageActivity.teamMessageActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            if (!isTheSame(message.getUuid())) {
                return;
            }
            // Resets the label to the full duration, then stops the animation and releases the
            // sensor and the lock.
            updateTime(playable.getDuration());
            stop();
            sensorManager.unregisterListener(sensorEventListener);
            wakeLock.release();
        }

        @Override
        public void onCompletion() {
            // A secret voice is removed after playing: from local history, from disk at the
            // attachment path, and from the adapter list.
            if (message != null && message.getRemoteExtension() != null && Boolean.TRUE.equals(message.getRemoteExtension().get("secretVoice"))) {
                NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                AttachmentStore.delete(((AudioAttachment) message.getAttachment()).getPath());
                getMsgAdapter().deleteItem(message, true);
            }
            if (message.getSessionType() == SessionTypeEnum.P2P) {
                ((P2PMessageActivity)getMsgAdapter().getContainer().activity).inputPanel.timerIsRun = false;
            }
        }
    };


    /**
     * Only sent messages get the uuid tag that isTheSame compares against.
     */
    private void controlPlaying() {
        AudioAttachment audioAttachment = (AudioAttachment) message.getAttachment();
        long duration = audioAttachment.getDuration();
        if (!isReceivedMessage()) {
            durationLabel_left.setTag(message.getUuid());
            user_img_left.loadAvatar(userInfo.getData().getAvatar());
        }
        // Reads the avatar even for received messages, so userInfo must be loaded whatever the
        // direction.
        Log.e("TAG", "user_img:"+ message.getSessionId()+"自己"+ userInfo.getData().getAvatar());


        // If the control plays something else but still holds this listener, the listener is
        // detached and the full duration is shown. If it plays this message, as after a rebind
        // while scrolling, the listener is reattached and the animation resumes.
        if (!isMessagePlaying(audioControl, message)) {
            if (audioControl.getAudioControlListener() != null && audioControl.getAudioControlListener().equals(onPlayListener)) {
                audioControl.changeAudioControlListener(null);
            }
            updateTime(duration);
            stop();
        } else {
            audioControl.changeAudioControlListener(onPlayListener);
            play();
        }
    }

    public void show(){
        Log.e("TAG", "show: = "+avi.getIndicator() );

        avi.show();
    }

    public void dismiss(){
        avi.hide();

    }

    /**
     * Sizes the transcript bubble to the bubble width plus 200 px, with margins that depend on
     * isChat. The indicator style name is read from the default MMKV under "indicator".
     */
    public void showText(){
        audio.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams audio_params = (RelativeLayout.LayoutParams) audio.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)li_audio.getLayoutParams();
        audio_params.width = li_audio.getWidth()+200;
        audio_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (!isChat){
            audio.setBackgroundResource(R.mipmap.audio_to_text_bg);  //******开发者自定义的样式
            avi.setIndicatorColor(Color.BLACK);
            layoutParams.leftMargin=80;
            audio_params.topMargin = -60;
            audio_params.leftMargin = 95;
            audio_params.rightMargin = 15;
            layoutParams.rightMargin=5;

        }else {
            audio.setBackgroundResource(R.mipmap.mi_audio_to_text);
            avi.setIndicatorColor(Color.WHITE);

            layoutParams.leftMargin=80;
            audio_params.topMargin = -50;
            audio_params.leftMargin = 95;
            audio_params.rightMargin = 15;
            layoutParams.rightMargin=0;

            // In secret-chat mode the overlays are hidden while the transcript shows.
            if (isSecretVoice()){
                secretBg.setVisibility(View.GONE);
                secretBg1.setVisibility(View.GONE);
            }

        }

        audio.setLayoutParams(audio_params);//最后赋值
        li_audio.setLayoutParams(layoutParams);//最后赋值
        MMKV mmkv=MMKV.defaultMMKV();
        String indicator=mmkv.decodeString("indicator");

        avi.setIndicator(indicator);//******开发者自定义的样式
        Log.e("TAG", "showText:  +++++");

        show();

    }


    /**
     * The SDK call runs on a worker thread, and its future goes through the handler so the
     * callback and all text updates run on the main looper. Empty results, failures and exceptions
     * each set a failure text, and every path hides the spinner.
     */
    public void voiceToText(){
        showText();
        AudioAttachment audioAttachmentss = (AudioAttachment) message.getAttachment();
        String urll=audioAttachmentss.getUrl();
        String patha=audioAttachmentss.getPath();

        Handler handler=new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull android.os.Message msg) {
                Log.e("TEST", "LOG1");
                // Only what == 0 is handled; returning false lets the message fall through to any
                // default handling.
                switch(msg.what){
                    case 0:
                        AbortableFuture transText = (AbortableFuture) msg.obj;
                        Log.e("TEST", "LOG2");
                        transText.setCallback(new RequestCallback<String>() {

                            @Override
                            public void onSuccess(String param) {
                                if (param != null && !TextUtils.isEmpty(param)) {
                                    audioText.setText(param);
                                }else {
                                    audioText.setText("转换失败");
                                }
                                dismiss();
                                Log.e("TEST", "LOG3"+param);

                            }

                            @Override
                            public void onFailed(int code) {
                                audioText.setText("转换语音失败");
                                dismiss();
                                Log.e("TEST", "LOG3:"+code);
                            }

                            @Override
                            public void onException(Throwable exception) {
                                audioText.setText("转换发生异常");
                                dismiss();
                                Log.e("TEST", "LOG3:"+exception);
                            }
                        });
                        break;
                }
                return false;
            }

        });

        new Thread(()->{
            Log.e("TEST", "LOG6");

            // Passes the remote URL, local path, duration, a scene key and false.
            AbortableFuture<String> abortableFuture= NIMClient.getService(MsgService.class).transVoiceToTextEnableForce(urll,patha, audioAttachmentss.getDuration(),"NimNosSceneKeyConstant#NIM_DEFAULT_PROFILE",false);
            android.os.Message msg=new android.os.Message();
            msg.what=0;
            msg.obj=abortableFuture;
            handler.sendMessage(msg);
        }).start();

    }
    
    public void ShowToast(String text){
        ToastUtils.showToast(context,text);
    }
    
    
    
    
    
    /**
     * Tapping rl_hide only hides the transcript bubble; its text stays, so showText reveals the
     * old text until a new result arrives.
     */
    private void setAudioTextToHide(){
        rl_hide.setOnClickListener(v -> {
            Log.e("TAG", "setAudioTextToHide: = " );
            audio.setVisibility(View.GONE);
        });
    }

    /**
     * 播放时是否是相同message
     *
     * @param control
     * @param message
     * @return 是否是该消息
     */
    protected boolean isMessagePlaying(MessageAudioControl control, IMMessage message) {
        // True only when the control has a playing audio and that audio matches this message.
        return control.getPlayingAudio() != null && control.getPlayingAudio().isTheSame(message);
    }

    /**
     * Formats the elapsed or total time as "m:ss". For 65000 ms in a whole-hour-offset zone this
     * gives "1:05". The result is stored under "audiotime" in MMKV, and the label is written only
     * for sent messages. A negative second count clears the label.
     */
    private void updateTime(long milliseconds) {
        if (TimeUtil.getSecondsByMilliseconds(milliseconds) >= 0) {
            String time=new SimpleDateFormat("m:ss", Locale.getDefault()).format(new Date(milliseconds));
            MMKV mmkv=MMKV.defaultMMKV();
            mmkv.encode("audiotime",time);
            if (!isReceivedMessage()) {
                durationLabel_left.setText(""+time);
            }
        } else {
            durationLabel_left.setText("");
        }
    }

    /**
     * Sets keep-screen-on through the static activity reference for the session type, then starts
     * the frame animation if one is installed.
     */
    private void play() {
        if (message.getSessionType() == SessionTypeEnum.P2P) {
            P2PMessageActivity.p2PMessageActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            TeamMessageActivity.teamMessageActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (!isReceivedMessage()) {
            if (animationView_left.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable animation = (AnimationDrawable) animationView_left.getBackground();
                animation.start();
            }
        }
    }

    /**
     * Stops the animation, then swaps in the still frame through endPlayAnim.
     */
    private void stop() {
        if (!isReceivedMessage()) {
            if (animationView_left.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable animation = (AnimationDrawable) animationView_left.getBackground();
                animation.stop();
                endPlayAnim();
            }
        }
    }

    private void initPlayAnim() {
        if (!isReceivedMessage()) {
            animationView_left.setBackgroundResource(R.drawable.nim_audio_animation_list_left);
            animationView_left.setBackgroundResource(R.drawable.nim_audio_animation_list_right);
        }
    }

    private void endPlayAnim() {
        if (!isReceivedMessage()) {
            animationView_left.setBackgroundResource(R.mipmap.nim_audio_animation_list_left_33);
            animationView_left.setBackgroundResource(R.mipmap.nim_audio_animation_list_left_33);
        }
    }

    /**
     * 播放的是否是同一条语音
     */
    private boolean isTheSame(String uuid) {
        if (!isReceivedMessage()) {
            String tagUuid = durationLabel_left.getTag().toString();
            return !TextUtils.isEmpty(uuid) && uuid.equals(tagUuid);
        }
        return !TextUtils.isEmpty(uuid) && uuid.equals(durationLabel_left.getTag().toString());
    }


    /**
     * When the adapter says no time is needed, the label is set to an empty string.
     */
    private void setTimeTextView() {
        String timeString = "";
        if (getMsgAdapter().needShowTime(message)) {
            timeString = getDateFromDuration(message.getTime());
        }
            if (!isReceivedMessage()) {
                msg_audio_time_left.setText(timeString);
            }
    }

    /**
     * "a h:mm" puts the AM/PM marker before a 12-hour time; in an English locale 15:07 formats as
     * "PM 3:07".
     */
    private String getDateFromDuration(long time) {
        SimpleDateFormat format = new SimpleDateFormat("a h:mm", Locale.getDefault());
        Date date = new Date(time);
        return format.format(date);
    }

    public interface OnViewCacheBitmapListener {
        void CacheBitmap(Bitmap bitmap);
    }

    /**
     * Posting to ly delays the work until ly is laid out, so getWidth and getHeight are real. sv
     * is then resized to match before the listener runs.
     */
    private void onMeasureSecretView(final View ly, final View sv, @NonNull final OnViewMeasureListener listener) {
        ly.post(() -> {
            ViewGroup.LayoutParams layoutParams = sv.getLayoutParams();
            layoutParams.width = ly.getWidth();
            layoutParams.height = ly.getHeight();
            sv.setLayoutParams(layoutParams);
            listener.onMeasure();
        });
    }



}
