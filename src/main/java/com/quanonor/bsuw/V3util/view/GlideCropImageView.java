package com.quanonor.bsuw.V3util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * 供 Glide 加载图片的裁剪视图：Glide 放入的可能不是 BitmapDrawable（动图、过渡图），先把它画成 Bitmap 再裁剪
 */
public class GlideCropImageView extends CropImageView {

    public GlideCropImageView(Context context) {
        super(context);
    }

    public GlideCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Bitmap getBitmap() {
        Bitmap bitmap = super.getBitmap();
        Drawable d = getDrawable();
        if (bitmap != null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return bitmap;
        }
        bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }
}
