// Stand-in for AVLoadingIndicatorView (not served): written from the app's calls.
// The named loading animation, drawn as three dots whose sizes pulse in turn.
package com.wang.avi;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class Indicator extends Drawable implements Animatable {
    private final String name;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startedAt = -1;

    public Indicator(String name) {
        this.name = name;
        paint.setColor(0xFFFFFFFF);
    }

    public String getName() {
        return name;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float radius = Math.min(b.width() / 6f, b.height() / 2f);
        long t = startedAt < 0 ? 0 : SystemClock.uptimeMillis() - startedAt;
        for (int i = 0; i < 3; i++) {
            float phase = ((t / 120 + i * 2) % 6) / 6f;
            float scale = startedAt < 0 ? 1f : 0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * phase));
            canvas.drawCircle(b.left + radius * (2 * i + 1), b.exactCenterY(), radius * scale, paint);
        }
        if (isRunning()) invalidateSelf();
    }

    @Override
    public void start() {
        startedAt = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    @Override
    public void stop() {
        startedAt = -1;
    }

    @Override
    public boolean isRunning() {
        return startedAt >= 0;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public String toString() {
        return "Indicator{" + name + "}";
    }
}
