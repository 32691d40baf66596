package com.quanonor.bsuw.home.view;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.gyf.immersionbar.ImmersionBar;
import com.king.zxing.DecodeFormatManager;
import com.king.zxing.util.CodeUtils;
import com.permissionx.guolindev.PermissionX;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;

import java.io.IOException;

/**
 * 扫一扫：先取得相机权限，再用后置相机的预览帧识别二维码；网址在应用内打开，其它内容显示出来
 */
public class ScanActivity extends BaseActivity implements IBaseView, SurfaceHolder.Callback, Camera.PreviewCallback {
    private SurfaceView svPreview;
    private TextView tvResult;
    private SurfaceHolder holder;
    private Camera camera;
    private boolean granted;
    private boolean scanned;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor(R.color.white).init();
        ((TextView) findViewById(R.id.tv_title)).setText("扫一扫");
        svPreview = findViewById(R.id.sv_preview);
        tvResult = findViewById(R.id.tv_result);
        svPreview.getHolder().addCallback(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        granted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            PermissionX.init(this)
                    .permissions(Manifest.permission.CAMERA)
                    .request((allGranted, grantedList, deniedList) -> {
                        granted = allGranted;
                        if (allGranted) {
                            startCamera();
                        } else {
                            ShowToast("没有相机权限，无法扫一扫");
                            finish();
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCamera();
    }

    private void startCamera() {
        if (!granted || holder == null || camera != null || scanned) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                ShowToast("没有可用的相机");
                return;
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            stopCamera();
            ShowToast("相机打开失败");
        }
    }

    private void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (scanned || data == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        Result result = CodeUtils.parseCodeResult(new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false), DecodeFormatManager.DEFAULT_HINTS);
        if (result == null) {
            return;
        }
        scanned = true;
        stopCamera();
        String text = result.getText();
        if (text.contains("/qrcode/focus?uuid=")) {
            // 店铺二维码（见 NewShopDetailsActivity 分享的链接）：打开店铺
            Intent intent = new Intent(this, NewShopDetailsActivity.class);
            intent.putExtra("uuid", Uri.parse(text).getQueryParameter("uuid"));
            startActivity(intent);
            finish();
        } else if (text.startsWith("http://") || text.startsWith("https://")) {
            Intent intent = new Intent(this, ReadAssetsTxtActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("url", text);
            startActivity(intent);
            finish();
        } else {
            tvResult.setText(text);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        stopCamera();
    }

    @Override
    public void onLoadSuccess(Object data) {
    }

    @Override
    public void onLoadFail(String error) {
    }
}
