package com.quanonor.bsuw.V3util.slideBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录右侧字母索引条：按住或滑动时回调所在字母，并在提示框中显示该字母
 */
public class SlideBar extends View {

    public enum SpecialEffect {
        /** 按下时整条显示矩形底色 */
        RECTABGLE
    }

    public interface SlideListening {
        void slideChange(String selection);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<SlideListening> listenings = new ArrayList<>();
    private TextView textDialog;
    private SpecialEffect effect;
    private int choose = -1;

    public SlideBar(Context context) {
        this(context, null);
    }

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextDialog(TextView textDialog) {
        this.textDialog = textDialog;
        textDialog.setVisibility(GONE);
    }

    public void setSpecialEffect(SpecialEffect effect) {
        this.effect = effect;
    }

    public void addSlideListening(SlideListening listening) {
        listenings.add(listening);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (choose >= 0 && effect == SpecialEffect.RECTABGLE) {
            canvas.drawColor(Color.parseColor("#22000000"));
        }
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = getHeight() == 0 ? -1 : (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textDialog != null) {
                textDialog.setVisibility(GONE);
            }
        } else if (index != choose) {
            choose = index;
            for (SlideListening listening : listenings) {
                listening.slideChange(LETTERS[index]);
            }
            if (textDialog != null) {
                textDialog.setText(LETTERS[index]);
                textDialog.setVisibility(VISIBLE);
            }
        }
        invalidate();
        return true;
    }
}
