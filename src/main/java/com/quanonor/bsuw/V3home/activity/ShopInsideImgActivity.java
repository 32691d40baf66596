/*
 * Lets the user arrange up to six shop images, add more from a picker, upload the local ones and
 * return the results to the caller. Image paths in `list` and upload records in `upImgs` arrive
 * through the intent and are kept index-aligned through every move, delete and add. On upload, a
 * background thread counts the local paths into `imgSize`, compresses each one and posts it with
 * its index. Each successful response fills the matching `upImgs` slot and raises `upProgress`.
 * All outcomes reach the UI through `mHandler`, which either returns both lists with `RESULT_OK`
 * or finishes without a result.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.ShopInsideImgAdapter;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Response;

@CreatePresenter(ShopsPresenter.class)
public class ShopInsideImgActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView<Response> {
    private TextView tvUp;
    /**
     * Image paths, either local files or remote addresses, shown by the adapter and kept at the
     * same indexes as `upImgs`.
     */
    private List<String> list;
    /**
     * One upload record per path, at the same index; locally added images hold an empty
     * placeholder until their upload response replaces it.
     */
    private List<NewUpLoadImgBean.Data> upImgs;
    private RecyclerView rvInside;
    private ShopInsideImgAdapter adapter;
    private LinearLayout llAddImg;
    private View FootView;
    /**
     * Tracks whether the add-image footer is attached, so a delete re-adds it only when it was
     * removed.
     */
    private boolean haveFootView;
    /**
     * Number of local paths that need uploading, counted when an upload starts; completion is
     * reached when `upProgress` equals it.
     */
    private int imgSize = 0;
    private int upProgress = 0;
    /**
     * One shared client for every image upload, with 30-second connect, write and read timeouts.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Built during activity construction, so messages are handled on the main thread; the upload
     * thread and the OkHttp callbacks post here instead of touching the UI themselves.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Any single failure hides the dialog, shows a toast and finishes without setting
                // a result.
                case 0:  //upload failed
                    hideProgreesDialog();
                    ShowToast("\u4e0a\u4f20\u5931\u8d25,\u8bf7\u91cd\u65b0\u4e0a\u4f20");
                    finish();
                    break;
                case 1:  //upload succeeded
                    hideProgreesDialog();
                    ShowToast("\u4e0a\u4f20\u6210\u529f");
                    Intent intent = new Intent();
                    // Both lists are returned under the same keys they were read from in initData.
                    intent.putExtra("inside", (Serializable) upImgs);
                    intent.putStringArrayListExtra("imgPath", (ArrayList<String>) list);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onLoadSuccess(Response response) {

    }

    @Override
    public void onLoadFail(String error) {

    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_shop_inside_img;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init();
        ((TextView) findViewById(R.id.tv_title)).setText("\u5e97\u94fa\u8be6\u60c5");
        rvInside = findViewById(R.id.rv_inside);
        tvUp = findViewById(R.id.tv_up);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        // Both extras must be present and of equal length, because the reorder and delete handlers
        // index both lists with the same position.
        list = getIntent().getStringArrayListExtra("imgPath");
        upImgs = (List<NewUpLoadImgBean.Data>) getIntent().getSerializableExtra("inside");
        adapter = new ShopInsideImgAdapter(R.layout.publish_longtext_img_item, list);
        FootView = LayoutInflater.from(this).inflate(R.layout.add_img, null);
        llAddImg = FootView.findViewById(R.id.ll_add_img);
        // The add-image footer appears only below six images; for example, with four images it is
        // shown and a tap allows two more.
        if (list.size() >= 6) {
            adapter.removeAllFooterView();
            haveFootView = false;
        } else {
            adapter.setFooterView(FootView);
            haveFootView = true;
        }
        rvInside.setLayoutManager(new LinearLayoutManager(this));
        rvInside.setAdapter(adapter);
        setListener();
    }

    private void setListener() {
        tvUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no images there is nothing to upload, so only a toast is shown.
                if (list.size() == 0) {
                    ShowToast("\u8bf7\u9009\u62e9\u56fe\u7247");
                } else {
                    showProgreesDialog("\u6b63\u5728\u4e0a\u4f20");
                    // Compression and the upload loop run off the main thread; results come back
                    // through `mHandler`.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // only local paths need uploading; remote addresses are already uploaded
                            for (int i = 0; i < list.size(); i++) {
                                // A path starting with "http" or "www" is treated as already
                                // uploaded and is not counted.
                                if (!(list.get(i).startsWith("http") || list.get(i).startsWith("www") || list.get(i).startsWith("https"))) {
                                    imgSize++;
                                }
                            }
                            // If every path is remote, success is posted right away and `upImgs`
                            // is returned unchanged.
                            if (imgSize == 0) {
                                Message message = mHandler.obtainMessage();
                                message.what = 1;
                                mHandler.sendMessage(message);
                            }
                            for (int i = 0; i < list.size(); i++) {
                                if (!(list.get(i).startsWith("http") || list.get(i).startsWith("www") || list.get(i).startsWith("https"))) {
                                    // Passes the index `i` so the server's `extra` echo can put
                                    // the result back into the same `upImgs` slot.
                                    String path = ImageUtils.compressImage(list.get(i), FileUtils.generateImgePathInStoragePath(), 70);
                                    uploadImg(path, i);
                                }
                            }
                        }
                    }).start();
                }

            }
        });
        llAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows only the remaining slots; with four images, up to two can be picked.
                // Request code 7 matches the case in onActivityResult.
                ImgPermission(6 - list.size(), 7);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_move_up:  //move up
                        // The first item cannot move up, and both lists are swapped together so
                        // they stay aligned.
                        if (position > 0) {
                            Collections.swap(list, position, position - 1);
                            Collections.swap(upImgs, position, position - 1);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case R.id.tv_move_down:  //move down
                        // The last item cannot move down.
                        if ((position + 1) < list.size()) {
                            Collections.swap(list, position, position + 1);
                            Collections.swap(upImgs, position, position + 1);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case R.id.tv_delete:  //delete
                        // Removing from both lists keeps them aligned, and the count drops below
                        // six, so the footer comes back if it had been removed.
                        list.remove(position);
                        upImgs.remove(position);
                        if (!haveFootView) {
                            adapter.setFooterView(FootView);
                            haveFootView = true;
                        }
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    /**
     * On Android 6.0 and later, the picker opens only after camera and storage permissions are
     * granted and a toast is shown on denial; earlier versions grant these permissions at install
     * time, so the picker opens directly.
     */
    private void ImgPermission(int selectCount, int requestCode) {
        // check permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.requestRuntimePermission(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionListener() {
                @Override
                public void onGranted() {
                    showSelector(selectCount, requestCode);
                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    Toast.makeText(ShopInsideImgActivity.this, "\u8bf7\u5f00\u542f\u6743\u9650", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            showSelector(selectCount, requestCode);
        }
    }

    private void showSelector(int selectCount, int requestCode) {
        // Opens the Matisse picker for images only, with camera capture through the app's
        // FileProvider authority, at most `selectCount` selections, and a GIF size filter.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(false)
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true, "com.quanonor.bsuw.fileprovider"))
                .maxSelectable(selectCount)//maximum number of selectable images
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(
                        getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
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
        if (resultCode == RESULT_OK){
            switch (requestCode) {
                case 7:
                    // Each picked path gets a blank placeholder record appended, so both lists
                    // grow together and the indexes used later for upload stay valid.
                    List<String> mSelected = Matisse.obtainPathResult(data);
                    for (String s : mSelected) {
                        list.add(s);
                        NewUpLoadImgBean.Data data1 = new NewUpLoadImgBean.Data();
                        upImgs.add(data1);
                    }
                    // Once the limit is reached the footer is removed; for example, four images
                    // plus two picked makes six.
                    if (list.size() >= 6) {
                        adapter.removeAllFooterView();
                        haveFootView = false;
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }
    /**
     * Sends one compressed image as a multipart form with the file under "img" and the list index
     * under "extra". The response's `extra` value is then used as the `upImgs` index, so the index
     * sent here decides which slot gets filled.
     */
    private void uploadImg(String path, int i) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(path);
        if (file.exists()) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
            builder.addFormDataPart("img", file.getName(), fileBody);
            builder.addFormDataPart("local", "settle");
            builder.addFormDataPart("extra", i + "");
            // The base address can be overridden by the `bsuw.baseUrl` system property, and
            // "upload" is appended to it.
            String url = System.getProperty("bsuw.baseUrl", "https://api.storefront.example/") + "upload";
            Request request = new Request.Builder()
                    .url(url)
                    .header("Accept", "application/x.bsuwMerchant.v1+json")
                    .header("Authorization", "Bearer " + userToken.getAccess_token())
                    .post(builder.build())
                    .build();
            // The call runs asynchronously and its callbacks run off the main thread, which is why
            // both callbacks only post messages.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message message = mHandler.obtainMessage();
                    message.what = 0;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    Message message = mHandler.obtainMessage();
                    NewUpLoadImgBean newUpLoadImgBean = NewUpLoadImgBean.parse(response.body().string());
                    // A response counts as a success only when it parses and carries data with a
                    // non-empty path; anything else posts a failure.
                    if (newUpLoadImgBean != null && newUpLoadImgBean.getData() != null && !TextUtils.isEmpty(newUpLoadImgBean.getData().getPath())) {
                        upProgress++;
                        upImgs.set(newUpLoadImgBean.getData().getExtra(), newUpLoadImgBean.getData());
                        // Only the final success posts completion; for example, with three local
                        // images the third success makes `upProgress` 3 and sends message 1.
                        if (imgSize == upProgress) {
                            message.what = 1;
                            message.obj = path;
                            mHandler.sendMessage(message);
                        }
                    } else {
                        message.what = 0;
                        mHandler.sendMessage(message);
                    }

                }
            });
        } else {
            // When the compressed file does not exist, only a toast is shown; no message is
            // posted, so completion is not reached for this upload.
            ShowToast("\u6587\u4ef6\u89e3\u6790\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u4e0a\u4f20");
        }
    }
}
