package com.quanonor.bsuw.view.likeAnimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quanonor.bsuw.R;

import java.util.Random;

/**
 * 点赞动画用的图标来源
 */
public class BitmapProviderFactory {

    public interface Provider {
        /** 每次飞出的图标 */
        Bitmap getRandomBitmap();
    }

    /** 高清图标：点赞图标按不同大小随机给出 */
    public static Provider getHDProvider(Context context) {
        Bitmap base = BitmapFactory.decodeResource(context.getResources(), R.mipmap.article_zan);
        Random random = new Random();
        return () -> {
            if (base == null) {
                return null;
            }
            float scale = 0.6f + random.nextFloat() * 0.8f;
            int w = Math.max(1, Math.round(base.getWidth() * scale)), h = Math.max(1, Math.round(base.getHeight() * scale));
            return Bitmap.createScaledBitmap(base, w, h, true);
        };
    }
}
