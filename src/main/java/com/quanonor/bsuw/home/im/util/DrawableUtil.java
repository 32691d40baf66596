package com.quanonor.bsuw.home.im.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * TextView 的上下左右图标
 */
public class DrawableUtil {

    public static void setLeftDrawable(Context context, TextView textView, int resId, boolean intrinsic) {
        Drawable[] d = textView.getCompoundDrawables();
        set(textView, load(context, resId, intrinsic), d[1], d[2], d[3]);
    }

    public static void setTopDrawable(Context context, TextView textView, int resId, boolean intrinsic) {
        Drawable[] d = textView.getCompoundDrawables();
        set(textView, d[0], load(context, resId, intrinsic), d[2], d[3]);
    }

    public static void setDrawableRightWithIntrinsicBounds(Drawable drawable, TextView textView) {
        Drawable[] d = textView.getCompoundDrawables();
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        set(textView, d[0], d[1], drawable, d[3]);
    }

    private static Drawable load(Context context, int resId, boolean intrinsic) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null && intrinsic) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    private static void set(TextView tv, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        tv.setCompoundDrawables(left, top, right, bottom);
    }
}
