package com.quanonor.bsuw.view;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 获取验证码的倒计时按钮
 */
public class CountTimeView extends AppCompatTextView {

    private long totalTime = 60000;
    private boolean allowRun;
    private String initText = "获取验证码";
    private Integer finishColor;
    private CountDownTimer timer;
    private onDownTime listener;

    public interface onDownTime {
        void onDown();

        void onFinish();
    }

    public CountTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(initText);
    }

    public void setTotaltime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void isAllowRun(boolean allowRun) {
        this.allowRun = allowRun;
    }

    public void setInittext(String text) {
        initText = text;
        setText(text);
    }

    public void setFinishColor(String color) {
        finishColor = Color.parseColor(color);
    }

    public void onDownTime(onDownTime listener) {
        this.listener = listener;
    }

    public void onStart() {
        if (!allowRun) {
            return;
        }
        clearTimer();
        timer = new CountDownTimer(totalTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(millisUntilFinished / 1000 + "s");
                if (listener != null) {
                    listener.onDown();
                }
            }

            @Override
            public void onFinish() {
                setText(initText);
                if (finishColor != null) {
                    setTextColor(finishColor);
                }
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }.start();
    }

    public void clearTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
