package com.quanonor.bsuw.view.likeAnimation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 点赞动画层：launch(x, y) 从该点向上散开飞出几个图标，渐隐后消失
 */
public class SuperLikeLayout extends View {

    private static final int COUNT = 6;
    private static final long DURATION = 800;

    private BitmapProviderFactory.Provider provider;
    private final List<float[]> particles = new ArrayList<>(); // x, y, dx, dy, progress
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();

    public SuperLikeLayout(Context context) {
        this(context, null);
    }

    public SuperLikeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProvider(BitmapProviderFactory.Provider provider) {
        this.provider = provider;
    }

    public void launch(int x, int y) {
        if (provider == null) {
            return;
        }
        List<float[]> batch = new ArrayList<>();
        for (int i = 0; i < COUNT; i++) {
            Bitmap b = provider.getRandomBitmap();
            if (b == null) {
                continue;
            }
            float[] p = {x, y, (random.nextFloat() - 0.5f) * 300, -150 - random.nextFloat() * 250, 0};
            batch.add(p);
            particles.add(p);
            bitmaps.add(b);
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(a -> {
            for (float[] p : batch) {
                p[4] = (float) a.getAnimatedValue();
            }
            invalidate();
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                for (float[] p : batch) {
                    int i = particles.indexOf(p);
                    particles.remove(i);
                    bitmaps.remove(i);
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < particles.size(); i++) {
            float[] p = particles.get(i);
            Bitmap b = bitmaps.get(i);
            paint.setAlpha((int) (255 * (1 - p[4])));
            canvas.drawBitmap(b, p[0] + p[2] * p[4] - b.getWidth() / 2f, p[1] + p[3] * p[4] - b.getHeight() / 2f, paint);
        }
    }
}
