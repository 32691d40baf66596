// Stand-in for Zhihu Matisse (not served): written from the app's calls.
package com.zhihu.matisse.filter;

import android.content.Context;

/**
 * Matisse's filter takes an Item and returns IncapableCause.
 */
public abstract class Filter {
    public static final int K = 1024;

    // Why the image at path may not be picked, or null when it may.
    public abstract String filter(Context context, String path);
}
