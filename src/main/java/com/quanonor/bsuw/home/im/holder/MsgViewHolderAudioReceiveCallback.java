/*
 * Applies the result of a voice-to-text request to an audio message holder by changing that
 * holder's views in place. On success it shows the text panel and sizes it from the audio bubble.
 * It picks styling and margins from the static chat flag and the message direction, then applies
 * both layout params. Every outcome ends with the holder's dismiss.
 */
package com.quanonor.bsuw.home.im.holder;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.util.ToastUtils;
import com.netease.nimlib.sdk.RequestCallback;

// Shows the voice-to-text result next to the audio message bubble.
class MsgViewHolderAudioReceiveCallback implements RequestCallback<String> {

    /**
     * The holder that made the request; every callback writes into its views.
     */
    final MsgViewHolderAudioReceive holder;

    MsgViewHolderAudioReceiveCallback(MsgViewHolderAudioReceive holder) {
        this.holder = holder;
    }

    @SuppressLint({"NotifyDataSetChanged", "ResourceAsColor"})
    @Override
    public void onSuccess(String param) {
        holder.audio.setVisibility(View.VISIBLE);
        holder.rl_titleaa.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.audio.getLayoutParams();
        // The width follows the bubble's current width: a 300 px bubble gives a 500 px panel. The
        // height wraps the text.
        layoutParams.width = holder.li_audio.getWidth() + 200;
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // The static chat flag chooses the background, the text color and one of two margin sets,
        // and the message direction then chooses the sides.
        if (!MsgViewHolderBase.isChat) {
            holder.audio.setBackgroundResource(R.mipmap.audio_to_text_bg);
            holder.audioText.setTextColor(Color.BLACK);
            if (holder.isReceivedMessage()) {
                Log.e("TAG", "onSuccess:  啊哈哈");
                layoutParams.leftMargin = 15;
                // layoutParamsa is static, so this margin edit is shared by every holder that
                // reads it.
                MsgViewHolderAudioReceive.layoutParamsa.leftMargin = 0;
                layoutParams.rightMargin = 95;
                layoutParams.topMargin = -60;
            } else {
                layoutParams.topMargin = -60;
                layoutParams.leftMargin = 100;
                layoutParams.rightMargin = 20;
                MsgViewHolderAudioReceive.layoutParamsa.rightMargin = 12;
            }
        } else {
            holder.audio.setBackgroundResource(R.mipmap.mi_audio_to_text);
            holder.audioText.setTextColor(Color.WHITE);
            if (holder.isReceivedMessage()) {
                layoutParams.leftMargin = 15;
                MsgViewHolderAudioReceive.layoutParamsa.leftMargin = 15;
                layoutParams.rightMargin = 100;
                layoutParams.topMargin = -40;
            } else {
                layoutParams.topMargin = -40;
                layoutParams.leftMargin = 100;
                layoutParams.rightMargin = 0;
                MsgViewHolderAudioReceive.layoutParamsa.rightMargin = 10;
            }
        }

        holder.audio.setLayoutParams(layoutParams);
        // Applied after the branches above, so the bubble picks up the margin edit made there.
        holder.li_audio.setLayoutParams(MsgViewHolderAudioReceive.layoutParamsa);
        holder.dismiss();
        holder.audioText.setText(param);
        // An empty result overwrites the text just set with a fixed placeholder.
        if (param.isEmpty()) {
            holder.audioText.setText("[ 呃，什么都没有听到 ]");
        }
        Log.e("TAG", "voice to text onSuccess, param=" + param);
    }

    @Override
    public void onFailed(int code) {
        Log.e("TAG", "voice to text failed, code=" + code);
        ToastUtils.showToast(holder.context, "语音过长哦，转换不了");
        // Hiding the panel keeps any earlier text from showing after a failed conversion.
        holder.audio.setVisibility(View.GONE);
        holder.dismiss();
    }

    @Override
    public void onException(Throwable exception) {
        Log.e("TAG", "voice to text throw exception, e=" + exception.getMessage());
        ToastUtils.showToast(holder.context, "语音转换失败");
        holder.audio.setVisibility(View.GONE);
        holder.dismiss();
    }
}
