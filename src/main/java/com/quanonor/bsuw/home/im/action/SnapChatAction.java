/*
 * Burn-after-reading image action that keeps PickImageAction's permission helper but replaces its
 * click flow. On Android 6.0 and later it asks for camera and both storage permissions through
 * requestRuntimePermission, and opens a single-image picker only if all three were already
 * granted. Its own showSelector is private, so it is separate from the parent's and returns under
 * REQUEST_CODE_CHOOSE_SNAP.
 */
package com.quanonor.bsuw.home.im.action;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.widget.Toast;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.callback.PermissionListener;
import com.quanonor.bsuw.util.matisse.GifSizeFilter;
import com.quanonor.bsuw.util.matisse.Glide4Engine;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;

/**
 * 阅后即焚 处理事件
 */

public class SnapChatAction extends PickImageAction {

    public SnapChatAction() {
        super(R.mipmap.photo_album, R.string.input_panel_snapchat);
    }

    @Override
    public void onClick() {
        //检查并请求相机与存储权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // requestRuntimePermission calls onDenied as soon as it starts the system prompt, so a
            // tap while any permission is missing shows the toast, and only a later tap with all
            // granted opens the picker.
            requestRuntimePermission(new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, new PermissionListener() {
                @Override
                public void onGranted() {
                    showSelector();
                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    Toast.makeText(getActivity(), R.string.permission_request_denied, Toast.LENGTH_SHORT).show();

                }
            });
        } else {

            showSelector();
        }
    }

    /**
     * Same picker settings as the parent except maxSelectable(1) and the snapchat request code,
     * which lets the host tell the two results apart.
     */
    private void showSelector() {
        Matisse.from(getActivity())
                .choose(MimeType.ofImage())
                .countable(false)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.quanonor.bsuw.fileprovider"))//照相时使用
                .maxSelectable(1)
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(getActivity().getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())
                .originalEnable(true)
                .maxOriginalSize(10)
                .forResult(REQUEST_CODE_CHOOSE_SNAP);
    }

}
