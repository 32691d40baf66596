/*
 * Photo-capture input-panel action. On API 23 and above, a click checks only the camera
 * permission. If that is missing, an explanation dialog appears, and its allow button requests the
 * camera permission through PermissionX. Once the camera is granted, a second dialog of type 1
 * asks for storage read and write, and only after that is granted does capture start. Capture
 * writes to a timestamped JPEG in the app's external pictures folder, exposed through a
 * FileProvider URI. The result returns to the activity under REQUEST_CODE_CAMERA, where the
 * getters supply the last file's path and URI. The type argument (0 for camera, anything else for
 * storage) travels through the dialog and request methods to pick the stage.
 */
package com.quanonor.bsuw.home.im.action;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;
import androidx.fragment.app.FragmentActivity;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3util.PermissionUtils;
import com.quanonor.bsuw.callback.PermissionListener;
import com.quanonor.bsuw.view.dialog.CustomToast;
import com.permissionx.guolindev.PermissionX;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 拍摄
 */
public class CameraAction extends BaseAction {
    public CameraAction() {
        super(R.mipmap.camera_album, R.string.input_panel_camera);
    }

    /**
     * Passed to startActivityForResult on the activity, so the activity's result handler must
     * compare against this value.
     */
    public static final int REQUEST_CODE_CAMERA = 34;
    /**
     * Set only when a capture is actually dispatched; if a later attempt creates no file, these
     * still hold the previous capture's values.
     */
    private String mCurrentPhotoPath;
    private Uri mCurrentPhotoUri;
    /**
     * Keeps the most recently built dialog so either button can dismiss it; each new dialog
     * replaces the reference.
     */
    private AlertDialog alertDialog;
    private CustomToast customToast;
    private String title;
    @Override
    public void onClick() {
        // Below API 23, permissions are granted at install, so capture starts directly without any
        // dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("TAG","onClick: hasRecordingPermission == "+hasRecordingPermission());
            // 当前系统版本在 Android 6.0 (即 API 级别 23) 及以上
            // 检查是否已经有相机权限
            if (!hasRecordingPermission()) {
                // 显示请求权限的对话框
                showPermissionRequestDialog("相机信息授权提示\n",
                "为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能",0);
            } else {
        performActionAfterPermissionGranted();}
        } else {
            // 当前系统版本在 Android 6.0 以下，默认已经有相机权限
            performActionAfterPermissionGranted();
        }
    }
    /**
     * Only permissions not yet granted are requested, with request code 1. If any are missing,
     * onDenied is called right away with that list, without waiting for the user's answer, so
     * listener must be non-null in that case. If none are missing, onGranted runs when a listener
     * is given.
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            // 判断是否已经被授权,结果不等于授权,就再把他添加到一个List里
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        //调用系统组件去进行系统权限的申请
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(),
                    permissionList.toArray(new String[permissionList.size()]), 1);
            listener.onDenied(permissionList);
        } else if (listener != null) {//如果list为空,都符合条件,调用成功的方法去进行响应的相机或相册的操作
            listener.onGranted();
        }
    }
    /**
     * Nothing happens if no app can handle the capture intent or if createImageFile returns null.
     */
    public void dispatchCaptureIntent(Context context, int actionCode) {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureIntent.resolveActivity(context.getPackageManager()) != null) {
            // create the file where the photo should go
            File photoFile = createImageFile();
            // continue only if the file was successfully created
            if (photoFile != null) {
                mCurrentPhotoPath = photoFile.getAbsolutePath();
                // The authority string must match a FileProvider registered under that name, or
                // getUriForFile throws.
                mCurrentPhotoUri = FileProvider.getUriForFile(getActivity(),
                        "com.quanonor.bsuw.fileprovider",photoFile);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                // This lets the camera app write the photo into the URI given as EXTRA_OUTPUT.
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // 低版本需手动向可处理拍照的应用授予 URI 读写权限
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    List<ResolveInfo> resInfoList =
                            context.getPackageManager()
                                    .queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(
                                packageName, mCurrentPhotoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                getActivity().startActivityForResult(captureIntent, actionCode);
            }
        }
    }

    /**
     * The name follows the pattern JPEG_yyyyMMdd_HHmmss.jpg in local time, so two captures within
     * the same second get the same name. Only a File object is built; nothing is created on disk.
     * Null is returned when the storage holding it is not mounted.
     */
    private File createImageFile() {
        // Create an image file name
        File image = null;
        String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = String.format("JPEG_%s.jpg", timeStamp);
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        image = new File(storageDir, imageFileName);
        String state = EnvironmentCompat.getStorageState(image);
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }
        return image;
    }
    public String getmCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }

    public Uri getmCurrentPhotoUri() {
        return mCurrentPhotoUri;
    }

    /**
     * Nothing happens unless every permission in the set is granted; partial grants end the flow
     * silently. When the library forwards to settings for permanently denied permissions, the
     * app's permission settings screen is opened instead.
     */
    private void requestRecordingPermission(int type) {
        String[] permissions;
        if (type == 0) {
            permissions = new String[]{Manifest.permission.CAMERA}; // 相机权限
        }else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}; // 读写存储权限
        }

        // 使用 PermissionX 库动态权限申请
        PermissionX.init(((FragmentActivity)getActivity()))
                .permissions(permissions) // 添加需要申请的权限
                .onForwardToSettings((scope, deniedList) -> {
                    // 用户拒绝权限后的处理逻辑
                    PermissionUtils.goToAppPermissionsSettings(getActivity());
                })
                .request((allGranted, grantedList, deniedList) -> {
                    // 权限申请结果的处理逻辑
                    if (allGranted) {
                        // A granted camera leads into the storage stage, and a granted storage set
                        // starts the capture.
                        if (type == 0) {
                            // 请求存储权限
                            showPermissionRequestDialog("相机信息授权提示\n",
                                    "为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能",1);
                        } else {
                            performActionAfterPermissionGranted();
                        }
                    }
                });

    }
    //这个方法负责显示一个权限请求对话框，通过 AlertDialog.Builder 构建对话框的内容，
    // 包括标题、消息以及确定和取消按钮。用户点击确定按钮后，调用 requestRecordingPermission 方法发起权限请求。
    private void showPermissionRequestDialog(String title, String message,int type) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("允许", (dialog, which) -> {
            // 点击确定按钮，发起权限请求
            requestRecordingPermission(type);
            // 关闭对话框
            if (alertDialog!=null){
                alertDialog.dismiss();
            }
        });
        // Refusing only closes the dialog, so the flow stops with no capture and no message.
        builder.setNegativeButton("拒绝", (dialog, which) -> {

                    if (alertDialog!=null){
                        alertDialog.dismiss();
                    }
                }
        );
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Only the camera permission is checked; storage is checked only in the dialog-driven path.
     */
    private boolean hasRecordingPermission() {
        // 检查是否已经具有相机权限
        return ContextCompat.checkSelfPermission((getActivity()),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
    private void performActionAfterPermissionGranted() {
        // 在这里执行权限被授予后的操作
        dispatchCaptureIntent(getActivity(), REQUEST_CODE_CAMERA);
        Log.e("TAG","performActionAfterPermissionGranted:在这里执行权限被授予后的操作 ");
    }
}
