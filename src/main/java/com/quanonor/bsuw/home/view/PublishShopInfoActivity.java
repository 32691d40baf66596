/*
 * Lets the user post an information entry made of text and up to six photos. Chosen photos are
 * compressed and uploaded one at a time with OkHttp, tagged local "news". Each success adds the
 * server record to upImgs and the local path to showImgs, which the grid adapter shows. The
 * publish button joins the records into one imgs string and sends it with the text through
 * ShopsPresenter.ShopPublishInfo, whose reply returns to onLoadSuccess. Both the uploads and the
 * publish call are authorised with the token of the LoginBean cached under "user".
 */
package com.quanonor.bsuw.home.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3util.view.MyGridView;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter.AddEnterApplyForImagesAdapter;
import com.quanonor.bsuw.home.model.NewUpLoadImgBean;
import com.quanonor.bsuw.home.model.ShopEnterForBean;
import com.quanonor.bsuw.home.presenter.ShopsPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.util.CacheUtils;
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
import java.util.ArrayList;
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
public class PublishShopInfoActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView<Response> {


    /**
     * Request code given to the picker and matched in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSES = 6;
    private TextView title;
    private MyGridView gvPublishShopImgs;
    private EditText etPublishShopText;
    private Button btnPublishShop;
    /**
     * Local paths shown in the grid, kept index-aligned with the server records in upImgs.
     */
    private List<String> showImgs;
    private List<NewUpLoadImgBean.Data> upImgs;
    private AddEnterApplyForImagesAdapter adapter;


    //本地上传
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
            .writeTimeout(30, TimeUnit.SECONDS)//设置写入超时时间
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Cached login loaded in initData; its token authorises uploads and publishing.
     */
    private LoginBean loginBean;
    /**
     * Turns the upload callbacks into UI work on the thread that created it: what 0 shows a
     * failure toast, what 1 a success toast and redraws the grid.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);


            switch (msg.what) {

                case 0:
                    ShowToast("上传失败");
                    break;

                case 1:
                    ShowToast("上传成功");
                    adapter.notifyDataSetChanged();
                    break;

            }
        }
    };


    @Override
    public void initView() {
        title = $(R.id.title);
        gvPublishShopImgs = $(R.id.gv_publish_shop_imgs);
        etPublishShopText = $(R.id.et_publish_shop_text);
        btnPublishShop = $(R.id.btn_publish_shop);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Read before any listener is attached, so its token is ready for the first upload or
        // publish.
        loginBean = (LoginBean) CacheUtils.getInstance().loadCache("user");

        title.setText("发布信息");
        showImgs = new ArrayList<>();
        upImgs = new ArrayList<>();
        adapter = new AddEnterApplyForImagesAdapter(showImgs);
        gvPublishShopImgs.setAdapter(adapter);
        setListener();
    }

    private void setListener() {


        // Opens the picker directly; no runtime permission is requested on this screen.
        adapter.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelector();
            }
        });


        btnPublishShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                StringBuilder sbImg = new StringBuilder();

                // Each record is written as path,width,height, joined by "|"; two records x.jpg
                // 80x60 and y.jpg 40x30 give "x.jpg,80,60|y.jpg,40,30". The flag skips the
                // separator before the first one.
                boolean first = false;
                for (NewUpLoadImgBean.Data data : upImgs) {
                    if (first) {
                        sbImg.append("|");
                    } else {
                        first = true;
                    }
                    sbImg.append(data.getPath() + "," + data.getEx().getWidth() + "," + data.getEx().getHeight());

                }

                MultipartBody.Builder fileBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);

                // imgs is always sent, as an empty string when nothing was uploaded.
                fileBuilder.addFormDataPart("imgs", sbImg.toString()); //添加图片


                fileBuilder.addFormDataPart("text", etPublishShopText.getText().toString());

                getPresenter().ShopPublishInfo("Bearer " + loginBean.getToken(), fileBuilder.build());
            }
        });

    }




    private void showSelector() {

        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(false) //是否开启已选中的图片个数
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.quanonor.bsuw.fileprovider"))
                .maxSelectable(6 - upImgs.size())
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K)) //过滤图片的尺寸 如320*320---5M的图片不显示到视图
                .gridExpectedSize(//GridView中显示图片的尺寸 适用于控制图片太大或者太小
                        getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)  //控制横向纵向 纵向
                .thumbnailScale(0.85f) //x缩放比例  值为0的时候 框格图片模糊   值为1的时候 框格图片又很小
                .imageEngine(new Glide4Engine())  //图片加载引擎
                .originalEnable(true) //是否支持原图
                .maxOriginalSize(10) //原图最大值
                .forResult(REQUEST_CODE_CHOOSES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }


        List<String> imgUrls;
        if (requestCode == REQUEST_CODE_CHOOSES) {

            imgUrls = Matisse.obtainPathResult(data);

            // Each image is compressed to a new storage path and that copy is uploaded by its own
            // request.
            for (String s : imgUrls) {
                String imgFile = ImageUtils.compressImage(s, FileUtils.generateImgePathInStoragePath(), 30);
                uploadImg(imgFile);
            }
        }
    }

    //异步上传图片
    private void uploadImg(String s) {
        MultipartBody.Builder fileBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        File imgFile = new File(s);
        // A missing compressed file gives a retry toast and no request.
        if (imgFile.exists()) {
            fileBuilder.addFormDataPart("img", imgFile.getName(), RequestBody.create(MediaType.parse("image/*"), imgFile));
            // Tags the upload as "news", unlike the comment screen's "ads" or "comment".
            fileBuilder.addFormDataPart("local", "news");

            Request request = new Request.Builder().url(System.getProperty("bsuw.baseUrl", "https://uploads.example/") + "upload") //图片上传地址
                    .header("Accept", "application/x.bsuwMerchant.v1+json")
                    .header("Authorization", "Bearer " + loginBean.getToken())
                    .post(fileBuilder.build())
                    .build();
            Call call = client.newCall(request); //新建请求
            // Kept for the callback because the response string below shadows s.
            String finalS = s;
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    Message message = mHandler.obtainMessage();
                    message.what = 0;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull okhttp3.Response response) throws IOException {
                    Message message = mHandler.obtainMessage();

                    String s = response.body().string();
                    NewUpLoadImgBean newUpLoadImgBean = NewUpLoadImgBean.parse(s);
                    // Only a parsed reply with data and a non-empty path counts as success;
                    // anything else sends the failure message.
                    if (newUpLoadImgBean != null && newUpLoadImgBean.getData() != null && !TextUtils.isEmpty(newUpLoadImgBean.getData().getPath())) {
                        // Queued on the main thread before the success message, so both lists are
                        // updated before the adapter is redrawn.
                        runOnUiThread(() -> { // 列表由界面线程使用，只在界面线程改动
                            upImgs.add(newUpLoadImgBean.getData());
                            showImgs.add(finalS);
                        });
                        message.what = 1;
                        mHandler.sendMessage(message);
                    } else {
                        message.what = 0;
                        mHandler.sendMessage(message);
                    }
                }
            });
        } else {
            ShowToast("文件解析错误，请重新上传");
        }

    }

    @Override
    public void onLoadSuccess(Response model) {
        int code = model.code();
        // On 200 or 201 the body is read as a ShopEnterForBean, its message is shown and the
        // screen closes.
        if (code == 200 || code == 201) {
            ShopEnterForBean bean = (ShopEnterForBean) model.body();
            ShowToast(bean.getMessage());
            finish();

        } else {
            // Other status codes go to ErrorBean for display.
            ErrorBean.ShowError(model, this);
        }

    }

    @Override
    public void onLoadFail(String errorMsg) {

    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_publish_shop_info;
    }

}
