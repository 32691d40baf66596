/*
 * Lets a merchant pick and upload one certificate image, either a business license or a permit,
 * chosen by the "type" intent extra. Tapping the preview asks for camera and storage permissions,
 * then opens a Matisse picker. The picked path is stored in imgPath and previewed. On upload, the
 * image is compressed and posted as multipart form data through OkHttp. The callback builds a
 * "path,width,height" string. It passes success or failure to a main-thread Handler, which returns
 * that string and the local path to the caller and finishes.
 */
package com.quanonor.bsuw.V3home.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3util.PermissionUtils;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.callback.PermissionListener;
import com.quanonor.bsuw.home.model.NewUpLoadImgBean;
import com.quanonor.bsuw.home.presenter.ShopsPresenter;
import com.quanonor.bsuw.util.FileUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.matisse.GifSizeFilter;
import com.quanonor.bsuw.util.matisse.Glide4Engine;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Response;

@CreatePresenter(ShopsPresenter.class)
public class LicenseLoadActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView<Response> {

    private Button btnUpload;
    private ImageView ivLicense, ivPermit;
    private TextView title, tvHint;
    /**
     * imgPath is the local image shown and uploaded; the two url fields receive the server's
     * "path,width,height" string.
     */
    private String type, imgPath, urlBusinessLicense, urlBusinessPermit;

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        title = findViewById(R.id.tv_title);
        tvHint = findViewById(R.id.tv_hint);
        btnUpload = findViewById(R.id.btn_upload);
        ivLicense = findViewById(R.id.iv_license);
        ivPermit = findViewById(R.id.iv_permit);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        // type must be present, because equals on null throws; any value other than "license" is
        // treated as a permit.
        type = getIntent().getStringExtra("type");
        imgPath = getIntent().getStringExtra("imgPath");
        if (type.equals("license")) {
            title.setText("上传营业执照");
            ivLicense.setVisibility(View.VISIBLE);
            // A path passed in is previewed and counts as selected, so upload works without
            // picking again.
            if (!TextUtils.isEmpty(imgPath)) {
                ImageUtils.LoadImage(ivLicense, imgPath);
            }
            tvHint.setText("点击图片上传营业执照");
        } else {
            title.setText("上传许可证");
            ivPermit.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(imgPath)) {
                ImageUtils.LoadImage(ivPermit, imgPath);
            }

        }
        setListener();
    }

    private void setListener() {
        ivLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both previews ask for one image with request code 8, which onActivityResult
                // matches.
                ImgPermission(1, 8);
            }
        });
        ivPermit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImgPermission(1, 8);
            }
        });
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imgPath is empty until the intent supplies it or the picker returns one.
                if (TextUtils.isEmpty(imgPath)) {
                    ShowToast("请选择您要上传的证书");
                } else {
                    showProgreesDialog("正在上传");
                    // A compressed copy at quality 70 is written to a new storage path and
                    // uploaded; imgPath keeps the original.
                    String imgPathTemp = ImageUtils.compressImage(imgPath, FileUtils.generateImgePathInStoragePath(), 70);
                    uploadImg(imgPathTemp);
                }
            }
        });
    }

    //相册
    private void ImgPermission(final int maxSelectable, final int requestCode) {
        // Runtime permissions exist only from Android M on, so older versions open the picker
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.requestRuntimePermission(LicenseLoadActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionListener() {
                @Override
                public void onGranted() {
                    showSelector(maxSelectable, requestCode);
                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    Toast.makeText(LicenseLoadActivity.this, "请开启权限", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            showSelector(maxSelectable, requestCode);
        }
    }

    //打开相册
    private void showSelector(int maxSelectable, int requestCode) {
        // Images only, with camera capture through the app's file provider authority. GIFs are
        // filtered by 320x320 and 5 * Filter.K * Filter.K bytes, and portrait is forced.
        Matisse.from(LicenseLoadActivity.this)
                .choose(MimeType.ofImage())
                .countable(false)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.quanonor.bsuw.fileprovider"))
                .maxSelectable(maxSelectable)
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())
                .originalEnable(true)
                .maxOriginalSize(10)
                .forResult(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the previous imgPath and preview.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 8) {
            final List<String> stringImgPath = Matisse.obtainPathResult(data);
            // With maxSelectable 1 there is one path; with more, the last would win.
            for (String itemPath : stringImgPath) {
                imgPath = itemPath;
                if (type.equals("license")) {
                    ImageUtils.LoadImage(ivLicense, itemPath);
                } else {
                    ImageUtils.LoadImage(ivPermit, itemPath);
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    hideProgreesDialog();
                    ShowToast("上传失败");
                    break;
                case 1:
                    hideProgreesDialog();
                    ShowToast("上传成功");
                    // The caller gets the server string under "license" or "permit", plus the
                    // local imgPath.
                    if (type.equals("license")) {
                        Intent intent = new Intent();
                        intent.putExtra("license", urlBusinessLicense);
                        intent.putExtra("imgPath", imgPath);
                        setResult(RESULT_OK, intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("permit", urlBusinessPermit);
                        intent.putExtra("imgPath", imgPath);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    finish();
                    break;
            }
        }
    };

    /**
     * All uploads share one client with 30-second connect, write and read timeouts.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    //上传图片
    private void uploadImg(String url) {
        okhttp3.MultipartBody.Builder builder = new okhttp3.MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        File file = new File(url);
        // A missing compressed file stops the upload with a toast before any request is made.
        if (file.exists()) {
            builder.addFormDataPart("img", file.getName(),
                    RequestBody.create(MediaType.parse("image/*"), file));
        } else {
            ShowToast("文件解析错误，请重新上传");
            return;
        }
        // Besides the image, the form sends local=settle and an empty extra field.
        builder.addFormDataPart("local", "settle");
        builder.addFormDataPart("extra", "");
        // The endpoint is the base URL from the bsuw.baseUrl system property, or the built-in
        // default, followed by "upload".
        String newValue = System.getProperty("bsuw.baseUrl", "https://api.example/") + "upload";

        // The Accept header asks for the versioned merchant media type; the Authorization header
        // sends the current access token as Bearer.
        final Request request = new Request.Builder().url(newValue).header("Accept", "application/x.bsuwMerchant.v1+json").header("Authorization", "Bearer " + userToken.getAccess_token()).post(builder.build()).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors map to message 0 on the main thread.
                Message message = mHandler.obtainMessage();
                message.what = 0;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                Message message = mHandler.obtainMessage();
                //服务器返回为图片地址
                NewUpLoadImgBean upLoadImgBean = NewUpLoadImgBean.parse(response.body().string());
                // An unparseable body or an empty path counts as a failure.
                if (upLoadImgBean == null || upLoadImgBean.getData() == null || TextUtils.isEmpty(upLoadImgBean.getData().getPath())) {
                    message.what = 0;
                    mHandler.sendMessage(message);
                } else {
                    if (type.equals("license")) {
                        // Example: path "a.jpg", 800 by 600, gives "a.jpg,800,600". The field is
                        // set before the message is sent, so the handler sees it.
                        urlBusinessLicense = upLoadImgBean.getData().getPath() + "," + upLoadImgBean.getData().getEx().getWidth() + "," + upLoadImgBean.getData().getEx().getHeight();
                    } else {
                        urlBusinessPermit = upLoadImgBean.getData().getPath() + "," + upLoadImgBean.getData().getEx().getWidth() + "," + upLoadImgBean.getData().getEx().getHeight();
                    }
                    message.what = 1;
                    message.obj = url;
                    mHandler.sendMessage(message);
                }
            }
        });

    }

    @Override
    public void onLoadSuccess(Response data) {

    }

    @Override
    public void onLoadFail(String msg) {

    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_license_load;
    }
}
