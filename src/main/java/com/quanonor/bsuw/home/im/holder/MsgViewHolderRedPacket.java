/*
 * Renders a red-packet chat message as a sent or a received bubble and routes taps to a details
 * screen or an opening dialog. bindContentView decodes the attachment into a RedPacketBean. For
 * received packets it starts getMessage, which pages through later messages looking for an
 * opened-packet notice addressed to the current account. That search sets isIntentDetail and the
 * bubble art, and onItemClick reads isIntentDetail to choose the details activity or the
 * OpenRpActivity dialog.
 */
package com.quanonor.bsuw.home.im.holder;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.activity.OpenRpActivity;
import com.quanonor.bsuw.home.im.activity.RpDetailsActivity;
import com.quanonor.bsuw.home.im.adapter.BaseMultiItemFetchLoadAdapter;
import com.quanonor.bsuw.home.im.bean.RedPacketBean;
import com.quanonor.bsuw.home.im.redcustom.RedPacketAttachment;
import com.quanonor.bsuw.home.im.redcustom.RedPacketOpenedAttachment;
import com.quanonor.bsuw.util.im.DemoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MsgViewHolderRedPacket extends MsgViewHolderBase {
    private TextView revTitleText;
    private TextView sendTitleText;
    private TextView sendContentText;
    private TextView revContentText;
    public RelativeLayout sendView;
    public RelativeLayout revView;
    public ImageView ivLeft;
    public ImageView ivRight;
    /**
     * True when a tap should open the details screen: set for every sent packet, and for a
     * received one once getMessage finds it opened by this account.
     */
    private boolean isIntentDetail = false;
    private RedPacketBean redPacketBean;
    private TextView redPacketTime;

    public MsgViewHolderRedPacket(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void inflateContentView() {
        /*发送方布局*/
        sendContentText = (TextView) findViewById(R.id.tv_bri_mess_send);
        sendTitleText = (TextView) findViewById(R.id.tv_bri_name_send);
        sendView = (RelativeLayout) findViewById(R.id.bri_send);
        /*接收方布局*/
        revContentText = (TextView) findViewById(R.id.tv_bri_mess_rev);
        revTitleText = (TextView) findViewById(R.id.tv_bri_name_rev);
        revView = (RelativeLayout) findViewById(R.id.bri_rev);
        /*图标*/
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        /*时间*/
        redPacketTime = (TextView) findViewById(R.id.tv_item_time_duration);
    }

    @Override
    protected void bindContentView() {
        RedPacketAttachment redPacketAttachment = (RedPacketAttachment)message.getAttachment();
        //将attachment转成RedPacketBean
         redPacketBean = new Gson().fromJson(redPacketAttachment.toJson(true),RedPacketBean.class);
        //获取到发红包的时间
        setTimeTextView();
        // Refills the label for any nonzero timestamp even when setTimeTextView cleared it.
        if(message.getTime() != 0 && redPacketTime.getText().equals("")){
            String duration = getDateFromDuration(message.getTime());
            redPacketTime.setText(duration);
        }
        if (!isReceivedMessage()) {
            sendView.setVisibility(View.VISIBLE);
            revView.setVisibility(View.GONE);
            // Adjusts the margin of revView, the bubble hidden in this branch, by 20 raw pixels;
            // the received branch likewise adjusts the hidden sendView.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) revView.getLayoutParams();
            layoutParams.leftMargin = 20;
            sendContentText.setText(redPacketAttachment.getNote());  //文字信息
            sendView.setBackgroundResource(R.mipmap.red_packet_send_bg);
            isIntentDetail = true;
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) sendView.getLayoutParams();
            layoutParams.rightMargin = 20;
            sendView.setVisibility(View.GONE);
            revView.setVisibility(View.VISIBLE);
            revContentText.setText(redPacketAttachment.getNote());  //文字信息
            // Claimed state is resolved asynchronously; until the callback runs, isIntentDetail
            // and the bubble art keep the values they already hold.
            getMessage(message);
        }
    }

    @Override
    protected void onItemClick() {

        if (isIntentDetail) {
            Intent intent = new Intent(context, RpDetailsActivity.class);
            intent.putExtra("obj",redPacketBean);
            context.startActivity(intent);

        } else {
            // OpenRpActivity is shown as a dialog that outside touches don't dismiss; its data is
            // injected after show.
            OpenRpActivity dialog = new OpenRpActivity(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.initData(redPacketBean);//传入注入数据

        }
    }

    private void getMessage(IMMessage message) {
        // Fetches up to 100 messages newer than the anchor message.
        NIMClient.getService(MsgService.class).queryMessageListEx(message,
                QueryDirectionEnum.QUERY_NEW, 100, false)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {

                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        if (result == null) {
                            return;
                        }
                        // A matching opened notice means claimed; no match with fewer than 100
                        // results means history is exhausted, so unclaimed; a full page with no
                        // match continues from its 100th message. E.g. 250 later messages with no
                        // match are searched as pages of 100, 100 and 50, ending unclaimed.
                        if (pdListCallBack(result)) {
                            // 当前用户已领取该红包
                            revView.setSelected(true);
                            ivLeft.setSelected(true);
                            isIntentDetail=true;
                        } else if (!pdListCallBack(result) && result.size() < 100) {
                        //  未领取且后续消息不足100条
                            revView.setSelected(false);
                            ivLeft.setSelected(false);
                            isIntentDetail=false;
                        } else {
                            //继续查询后面的消息
                            getMessage(result.get(99));
                        }

                        // Runs after every page, including full pages that started another query,
                        // using whatever isIntentDetail holds then; the claimed look updates
                        // ivLeft, the unclaimed look ivRight.
                        if (isIntentDetail) {
                            Log.e("TAG", "bindContentView: 999999999999999999999999999999999");
                            revView.setBackgroundResource(R.mipmap.red_packet_send_left);
                            Log.e("TAG", "bindContentView: 123123123123123123123123123123123");
                            ivLeft.setImageResource(R.mipmap.red_packet_open);
                        } else {
                            Log.e("TAG", "bindContentView: 33333333333333333333333333333333333");
                            revView.setBackgroundResource(R.mipmap.red_packet_send_left_bg);
                            ivRight.setImageResource(R.mipmap.red_packet_rev_hb);
                        }

                    }
                });
    }


    /**
     * Returns true at the first custom message whose RedPacketOpenedAttachment has this packet's
     * red_tag, a type of 1 and the current account as receiver; an empty list gives false.
     */
    private boolean pdListCallBack(List<IMMessage> result) {
        for (int i = 0; i < result.size(); i++) {
            IMMessage iMMessage = result.get(i);
            if (iMMessage.getMsgType() == MsgTypeEnum.custom) {
                if (iMMessage.getAttachment() instanceof RedPacketOpenedAttachment) {
                    RedPacketOpenedAttachment redPacketOpenedAttachment = (RedPacketOpenedAttachment) iMMessage.getAttachment();
                    System.out.println(redPacketOpenedAttachment.getRed_tag().equals(((RedPacketAttachment) message.getAttachment()).getRed_tag()));
                    System.out.println(redPacketOpenedAttachment.getReceiver_id().equals(DemoCache.getAccount()));
                    if (redPacketOpenedAttachment.getRed_tag().equals(((RedPacketAttachment) message.getAttachment()).getRed_tag()) && (redPacketOpenedAttachment.getType() == 1) && (redPacketOpenedAttachment.getReceiver_id().equals(DemoCache.getAccount()))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected int getContentResId() {
        return R.layout.red_packet_item;
    }

    protected int leftBackground() {
        // Both sides are transparent; the packet art comes from sendView and revView backgrounds.
        return android.R.color.transparent;
    }

    protected int rightBackground() {
        return android.R.color.transparent;
    }

    /**
     * 设置消息时间
     */
    private void setTimeTextView() {
        String timeText;
        // The adapter decides per message whether to show time; bindContentView may refill an
        // empty label afterward.
        if (getMsgAdapter().needShowTime(message)) {
            timeText = getDateFromDuration(message.getTime());
        } else {
            timeText = "";
        }
        redPacketTime.setText(timeText);
    }

    private String getDateFromDuration(long duration) {
        // Same "a h:mm" pattern as the pillow-talk holder, e.g. 14:05 becomes "PM 2:05" in an
        // English locale.
        SimpleDateFormat sdf = new SimpleDateFormat("a h:mm", Locale.getDefault());
        Date date = new Date(duration);
        return sdf.format(date);
    }
}
