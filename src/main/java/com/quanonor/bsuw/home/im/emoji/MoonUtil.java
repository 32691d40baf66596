package com.quanonor.bsuw.home.im.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * 把文字里的 "[表情名]" 显示成表情（文字本身不变，发送的仍是表情名）
 */
public class MoonUtil {

    private static final float DEF_SCALE = 1.2f;
    private static final float SMALL_SCALE = 1.0f;

    public static void identifyFaceExpression(Context context, View textView, String value, int align) {
        setText(textView, makeSpannable(value, DEF_SCALE));
    }

    public static void identifySmallFaceExpression(Context context, View textView, String value, int align) {
        setText(textView, makeSpannable(value, SMALL_SCALE));
    }

    /** 输入框文字变化后，把新输入部分里的表情名换成表情显示 */
    public static void replaceEmoticons(Context context, Editable editable, int start, int count) {
        if (editable == null || count <= 0 || start < 0 || start + count > editable.length()) {
            return;
        }
        Matcher m = EmojiManager.getPattern().matcher(editable.subSequence(start, start + count));
        while (m.find()) {
            String emoji = EmojiManager.getEmoji(m.group());
            if (emoji != null) {
                editable.setSpan(new EmojiSpan(emoji, DEF_SCALE), start + m.start(), start + m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static SpannableString makeSpannable(String value, float scale) {
        SpannableString text = new SpannableString(value == null ? "" : value);
        Matcher m = EmojiManager.getPattern().matcher(text);
        while (m.find()) {
            String emoji = EmojiManager.getEmoji(m.group());
            if (emoji != null) {
                text.setSpan(new EmojiSpan(emoji, scale), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    private static void setText(View view, CharSequence text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /** 用表情字符代替表情名绘制 */
    static class EmojiSpan extends ReplacementSpan {
        private final String emoji;
        private final float scale;

        EmojiSpan(String emoji, float scale) {
            this.emoji = emoji;
            this.scale = scale;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Paint p = scaled(paint);
            if (fm != null) {
                p.getFontMetricsInt(fm);
            }
            return Math.round(p.measureText(emoji));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            canvas.drawText(emoji, x, y, scaled(paint));
        }

        private Paint scaled(Paint paint) {
            Paint p = new Paint(paint);
            p.setTextSize(paint.getTextSize() * scale);
            return p;
        }
    }
}
