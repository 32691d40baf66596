package com.quanonor.bsuw.V3util.seekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 双滑块范围选择条（0～100），拖动时回调低值与高值
 */
public class SeekBarPressure extends View {

    public interface OnSeekBarChangeListener {
        void onProgressBefore();

        void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh);

        void onProgressAfter();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double low = 0, high = 100;
    private boolean movingLow;
    private OnSeekBarChangeListener listener;

    public SeekBarPressure(Context context) {
        this(context, null);
    }

    public SeekBarPressure(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float radius() {
        return Math.max(1, Math.min(getHeight() / 2f, 12 * getResources().getDisplayMetrics().density));
    }

    private float x(double progress) {
        return radius() + (float) (progress / 100 * (getWidth() - 2 * radius()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        paint.setStrokeWidth(4);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius(), y, getWidth() - radius(), y, paint);
        paint.setColor(Color.BLUE);
        canvas.drawLine(x(low), y, x(high), y, paint);
        canvas.drawCircle(x(low), y, radius(), paint);
        canvas.drawCircle(x(high), y, radius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth() - 2 * radius();
        double progress = width <= 0 ? 0 : Math.max(0, Math.min(100, (event.getX() - radius()) / width * 100));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                movingLow = Math.abs(progress - low) <= Math.abs(progress - high);
                if (listener != null) {
                    listener.onProgressBefore();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (movingLow) {
                    low = Math.min(progress, high);
                } else {
                    high = Math.max(progress, low);
                }
                if (listener != null) {
                    listener.onProgressChanged(this, low, high);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onProgressAfter();
                }
                break;
        }
        return true;
    }
}
