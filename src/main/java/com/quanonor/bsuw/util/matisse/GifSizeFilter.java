package com.quanonor.bsuw.util.matisse;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.zhihu.matisse.filter.Filter;

import java.io.File;
import java.util.Locale;

/**
 * Keeps GIFs that are too small (under minWidth x minHeight) or too large (over maxSize bytes) out of
 * the picker. Other images pass.
 */
public class GifSizeFilter extends Filter {

    private final int mMinWidth;
    private final int mMinHeight;
    private final int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }

    @Override
    public String filter(Context context, String path) {
        if (path == null || !path.toLowerCase(Locale.ROOT).endsWith(".gif")) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth < mMinWidth || bounds.outHeight < mMinHeight) {
            return "GIF 尺寸需至少 " + mMinWidth + "x" + mMinHeight;
        }
        if (new File(path).length() > mMaxSize) {
            return "GIF 大小不能超过 " + mMaxSize / (Filter.K * Filter.K) + "M";
        }
        return null;
    }
}
