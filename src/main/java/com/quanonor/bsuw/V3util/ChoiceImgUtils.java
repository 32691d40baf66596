package com.quanonor.bsuw.V3util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import androidx.fragment.app.Fragment;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.util.matisse.GifSizeFilter;
import com.quanonor.bsuw.util.matisse.Glide4Engine;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

/**
 * 打开相册选择图片，结果回到调用者的 onActivityResult(requestCode)
 */
public class ChoiceImgUtils {

    public static void ActivityChoiceImg(Activity activity, int maxSize, int requestCode) {
        setUp(Matisse.from(activity), activity, maxSize).forResult(requestCode);
    }

    public static void FragmentChoiceImg(Fragment fragment, int maxSize, int requestCode) {
        setUp(Matisse.from(fragment), fragment.requireActivity(), maxSize).forResult(requestCode);
    }

    private static SelectionCreator setUp(Matisse matisse, Activity activity, int maxSize) {
        return matisse.choose(MimeType.ofImage())
                .countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.quanonor.bsuw.fileprovider"))
                .maxSelectable(maxSize)
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(activity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())
                .originalEnable(true)
                .maxOriginalSize(10);
    }
}
