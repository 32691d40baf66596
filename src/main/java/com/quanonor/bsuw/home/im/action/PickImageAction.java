/*
 * Handles a tap on the image icon by walking the user through an explanation dialog and two
 * PermissionX requests, camera first and then storage, before opening the Matisse image picker.
 * showPermissionRequestDialog and requestRecordingPermission hand a type flag back and forth to
 * chain the steps: 0 means camera and 1 means storage. The alertDialog field holds the dialog
 * shown last, so its buttons can close it. The class is abstract, so a subclass supplies the icon
 * and title resource ids.
 */
package com.quanonor.bsuw.home.im.action;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3util.ChoiceImgUtils;
import com.quanonor.bsuw.V3util.PermissionUtils;
import com.quanonor.bsuw.callback.PermissionListener;
import com.quanonor.bsuw.util.matisse.GifSizeFilter;
import com.quanonor.bsuw.util.matisse.Glide4Engine;
import com.permissionx.guolindev.PermissionX;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * plugin 中图片icon点击事件处理类
 */
public abstract class PickImageAction extends BaseAction {
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final int REQUEST_CODE_PERMISSIONS = 123;
    /**
     * Passed to maxSelectable, so one pick returns at most nine images.
     */
    private static final int PICK_IMAGE_COUNT = 9;
    /**
     * The picker result comes back under this request code.
     */
    public static final int REQUEST_CODE_CHOOSE = 23;
    public static final int REQUEST_CODE_CHOOSE_SNAP = 32;
    private static final int PORTRAIT_IMAGE_WIDTH = 720;

    protected PickImageAction(int iconResId, int titleId) {
        super(iconResId, titleId);
    }


    private AlertDialog alertDialog;

    @Override
    public void onClick() {
        // Runtime permissions start at API 23 (M), and older devices grant them at install time,
        // so they go straight to the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("TAG", "onClick: hasRecordingPermission == " + hasRecordingPermission());
            // Only read-storage access is checked, so once it is granted the whole dialog chain is
            // skipped.
            if (!hasRecordingPermission()) {
                //如果没有权限，则发起权限请求
                showPermissionRequestDialog("相机信息授权提示\n",
                        "为了实现设置头像、设置个人主页背景、发送带图或视频的音乐动态和私信功能，需要访问您的拍摄照片和录制权限，您如果拒绝开启，将无法使用上述功能。",
                        0);

            } else {
                performActionAfterPermissionGranted();
            }
        } else {
            performActionAfterPermissionGranted();
        }
    }

    private void requestRecordingPermission(int type) {
        String[] permissions = null;
        // Type 0 asks only for the camera, and any other value asks for the two storage
        // permissions.
        if (type == 0) {
            permissions = new String[]{
                    Manifest.permission.CAMERA
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
        }

        // PermissionX needs a FragmentActivity, so the cast throws ClassCastException if
        // getActivity() returns any other kind of activity. If a permission was denied for good,
        // the settings hook opens the app's permission settings page instead.
        PermissionX.init((FragmentActivity) getActivity())
                .permissions(permissions
                )
                .onForwardToSettings((deniedScope, deniedList) -> {
                    //跳转到应用权限设置页
                    PermissionUtils.goToAppPermissionsSettings(getActivity());
                })
                .request((allGranted, grantedList, deniedList) -> {
                    // Any denial ends the flow with nothing shown. A granted camera request opens
                    // the storage dialog with type 1, and a granted storage request opens the
                    // picker.
                    if (allGranted) {
                        //所有权限都已被授予
                        if (type == 0) {
                            showPermissionRequestDialog("相机信息授权提示\n",
                                    "为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能",
                                    1);
                        } else {
                            performActionAfterPermissionGranted();
                        }

                    }
                });
    }

    //显示授权确认弹窗
    private void showPermissionRequestDialog(String title, String message, int type) {


        // Each call builds a new dialog and overwrites alertDialog, so the buttons always act on
        // the newest dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // Passes the same type on to the request, so a type 0 dialog leads to a CAMERA request.
        builder.setPositiveButton("允许", (dialog, which) -> {
            //用户点击了允许按钮，再次请求权限
            requestRecordingPermission(type);
            if (alertDialog != null)
                alertDialog.dismiss();
        });
        builder.setNegativeButton("拒绝", (dialog, which) -> {
            //用户点击了拒绝按钮，关闭弹窗
            if (alertDialog != null)
                alertDialog.dismiss();

        });
        alertDialog = builder.create();
        alertDialog.show();
    }


    private boolean hasRecordingPermission() {
        //检查是否有读取存储权限
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 授权完成后要干的操作在这里执行
     */
    private void performActionAfterPermissionGranted() {
        Log.e("TAG", "performActionAfterPermissionGranted:在这里执行权限被授予后的操作 ");
        showSelector();
    }

    /**
     * 请求权限
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        // Keeps only the permissions not yet granted. For example, with CAMERA and
        // READ_EXTERNAL_STORAGE passed and CAMERA already held, only the read permission is
        // requested.
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }

        // When nothing is missing, as with an empty array, no request is made and onGranted fires
        // at once if a listener was given.
        if (!permissionList.isEmpty()) { // 有权限没有通过，需要申请，等用户答复后再回调
            PermissionUtils.requestRuntimePermission(getActivity(), permissionList.toArray(new String[permissionList.size()]), listener);
        } else {//说明权限都已经通过，可以做你想做的事情去
            if (listener != null) {
                listener.onGranted();
            }
        }
    }

    private void showSelector() {
        // Opens the picker for images only, with a camera entry whose photos are shared through
        // the app's file provider. It rejects GIFs that fail the 320 by 320 and size checks, keeps
        // the grid portrait, and returns its result under REQUEST_CODE_CHOOSE.
        Matisse.from(getActivity())
                .choose(MimeType.ofImage())
                .countable(false)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.quanonor.bsuw.fileprovider"))//照相时使用
                .maxSelectable(PICK_IMAGE_COUNT)
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(getActivity().getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())
                .originalEnable(true)
                .maxOriginalSize(10)
                .forResult(REQUEST_CODE_CHOOSE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
