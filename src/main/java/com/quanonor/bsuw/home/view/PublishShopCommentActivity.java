/*
 * Lets the user write a shop comment with a 1–5 star score and photos or, when launched with pType
 * "ads", an advertisement with an expiry date instead of a score. Photos chosen in the Matisse
 * picker are compressed and uploaded one at a time through a local OkHttp client. Each successful
 * upload adds the server's record to upImgs and the local file path to showImgs, two lists kept in
 * step by index and shown in the grid. Tapping publish packs the uploaded records into one string
 * and hands a multipart form to ShopsPresenter, whose reply comes back through onLoadSuccess.
 */
package com.quanonor.bsuw.home.view;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3util.PermissionUtils;
import com.quanonor.bsuw.V3util.view.MyGridView;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.callback.PermissionListener;
import com.quanonor.bsuw.home.adapter.AddShopCommentImgAdapter;
import com.quanonor.bsuw.home.model.NewUpLoadImgBean;
import com.quanonor.bsuw.home.model.ShopEnterForBean;
import com.quanonor.bsuw.home.presenter.ShopsPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.FileUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.TimeSwichUtils;
import com.quanonor.bsuw.util.matisse.GifSizeFilter;
import com.quanonor.bsuw.util.matisse.Glide4Engine;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
public class PublishShopCommentActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView<Response>, View.OnClickListener {


    /**
     * Request code passed to the Matisse picker and checked in onActivityResult to recognise the
     * picker's result.
     */
    private static final int REQUEST_CODE_CHOOSES = 9;
    private MyGridView gvPublishShopImgs;
    private EditText etPublishShopText;
    /**
     * Local paths of the compressed files, one per uploaded photo, shown by the grid adapter; kept
     * index-aligned with upImgs, so the delete action removes the same position from both.
     */
    private List<String> showImgs;
    /**
     * Records returned by the upload endpoint; their path, width and height are what publishing
     * sends, not the local files.
     */
    private List<NewUpLoadImgBean.Data> upImgs;
    private AddShopCommentImgAdapter adapter;


    //本地上传
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
            .writeTimeout(30, TimeUnit.SECONDS)//设置写入超时时间
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Merchant the comment is about, read from the launching intent; only PublishComment sends it.
     */
    private String merchant_id;
    private TextView tvPublish;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    /**
     * Star score as sent to the server, "1" to "5"; it stays "1" if the user never taps a star.
     */
    private String score = "1";

    /**
     * Receives upload outcomes posted from OkHttp's background callbacks, so the toasts and the
     * grid refresh run on the thread that created the handler: what 0 means failure, what 1 means
     * success and refreshes the adapter.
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
    private TextView tvTitle;
    private LinearLayout llStar;
    private LinearLayout llTime;
    private TextView tvTime;
    private TimePickerView pvTime;
    /**
     * Chosen expiry in epoch milliseconds from the date picker; it is 0 until a date is picked,
     * and PublishADS sends it as it is.
     */
    private long expire;
    /**
     * Launch mode from the "pType" extra; the value "ads" changes the visible rows, which publish
     * call is made and the local field of each upload.
     */
    private String publishType = "";

    @Override
    public void initView() {
        // White status bar with dark icons, and the content laid out clear of it.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();


        tvTitle = $(R.id.tv_title);
        tvPublish = $(R.id.tv_publish);
        star1 = $(R.id.star1);
        star2 = $(R.id.star2);
        star3 = $(R.id.star3);
        star4 = $(R.id.star4);
        star5 = $(R.id.star5);
        gvPublishShopImgs = $(R.id.gv_publish_shop_imgs);
        etPublishShopText = $(R.id.et_publish_shop_text);
        llStar = $(R.id.ll_star);
        tvTime = $(R.id.tv_time);
        llTime = $(R.id.ll_time);

    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {

        merchant_id = getIntent().getStringExtra("merchant_id");
        publishType = getIntent().getStringExtra("pType");
        // In ads mode the expiry row is shown and the text hint is cleared; the star row is not
        // hidden here.
        if (publishType != null && publishType.equals("ads")) {
            llTime.setVisibility(View.VISIBLE);
            etPublishShopText.setHint("");
        }
        initToken();
        // The lists and the adapter are created before setListener, whose callbacks read them, and
        // the time picker is built before its row gets a click listener.
        showImgs = new ArrayList<>();
        upImgs = new ArrayList<>();
        adapter = new AddShopCommentImgAdapter(showImgs);
        gvPublishShopImgs.setAdapter(adapter);
        initTimePickerView();
        setListener();

    }

    private void setListener() {
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
        // Deleting asks for confirmation first; on confirm the same index is removed from both
        // lists so they stay aligned, then the grid is redrawn.
        adapter.setDelListener((int position) -> {
            showExDialog(PublishShopCommentActivity.this, "确定要删除该图片?", null,
                    v -> {
                        showImgs.remove(position);
                        upImgs.remove(position);
                        adapter.notifyDataSetChanged();
                    }, new String[]{"取消", "确定"});

        });
        // The adapter's add action; from API 23 camera and storage are runtime permissions, so the
        // picker opens only after they are granted, and a denial just shows a toast.
        adapter.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //检测权限
                if (Build.VERSION.SDK_INT >= 23) {

                    //6.0 及以上申请拍照和文件读写权限
                    PermissionUtils.requestRuntimePermission(PublishShopCommentActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            //选择图片
                            showSelector();
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            Toast.makeText(PublishShopCommentActivity.this, "请开启权限", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    //直接选择图片
                    showSelector();

                }
            }
        });

        tvPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // One button serves both modes; publishType decides which form is built and which
                // presenter call is made.
                if (publishType != null && publishType.equals("ads")) {
                    PublishADS();
                } else {
                    PublishComment();
                }
            }
        });
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pvTime.show();
            }
        });
    }

    /**
     * Date-only picker (year, month and day shown, time fields hidden), limited to the range from
     * now to one year ahead; a selection stores the millis in expire and shows it formatted in
     * tvTime.
     */
    private void initTimePickerView() {
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                expire = date.getTime();
                tvTime.setText(TimeSwichUtils.getMsecTime(date.getTime()));
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setRangDate(Calendar.getInstance(), nextYear)
                .build();

    }

    private void PublishComment() {

        StringBuilder sbImg = new StringBuilder();

        // Joins the records into one string, each written as path,width,height and separated by
        // "|"; for two records a.jpg 100x200 and b.jpg 50x60 this gives
        // "a.jpg,100,200|b.jpg,50,60". The flag skips the separator before the first entry.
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
        fileBuilder.addFormDataPart("merchant_id", merchant_id);
        fileBuilder.addFormDataPart("score", score);
        // The imgs field is left out when nothing was uploaded, so a text-only comment sends just
        // merchant_id, score and text.
        if (upImgs.size() != 0) {
            fileBuilder.addFormDataPart("imgs", sbImg.toString()); //添加图片
        }
        fileBuilder.addFormDataPart("text",etPublishShopText.getText().toString());

        // The bearer prefix is added here; the server's reply reaches onLoadSuccess.
        getPresenter().NewLiuYan("Bearer " + userToken.getAccess_token(), fileBuilder.build());
    }


    /**
     * Builds the same image string as PublishComment, but sends expire instead of merchant and
     * score, and always includes imgs, which is an empty string when nothing was uploaded.
     */
    private void PublishADS() {

        StringBuilder sbImg = new StringBuilder();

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
        fileBuilder.addFormDataPart("expire", expire + "");
        fileBuilder.addFormDataPart("imgs", sbImg.toString()); //添加图片

        fileBuilder.addFormDataPart("text", etPublishShopText.getText().toString());

        getPresenter().ShopNewADS("Bearer " + userToken.getAccess_token(), fileBuilder.build());
    }


    /**
     * Opens the gallery with camera capture through the app's file provider; maxSelectable
     * subtracts the photos already uploaded, so with 3 uploaded at most 6 more can be picked.
     */
    private void showSelector() {

        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(false) //是否开启已选中的图片个数
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.quanonor.bsuw.fileprovider"))
                .maxSelectable(9 - upImgs.size())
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
        // Cancelled picks return here without touching the lists.
        if (resultCode != RESULT_OK) {
            return;
        }


        List<String> imgUrls;
        if (requestCode == REQUEST_CODE_CHOOSES) {

            imgUrls = Matisse.obtainPathResult(data);

            // Each picked image is first compressed to a new path in storage and that copy is
            // uploaded, one request per image, so picking several images gives several toasts.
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
        // If the compressed file is not there, no request is made and the user is asked to upload
        // again.
        if (imgFile.exists()) {
            fileBuilder.addFormDataPart("img", imgFile.getName(), RequestBody.create(MediaType.parse("image/*"), imgFile));
            if (publishType != null && publishType.equals("ads")) {
                fileBuilder.addFormDataPart("local", "ads");
            } else {
                fileBuilder.addFormDataPart("local", "comment");

            }
            // The upload address is the bsuw.baseUrl system property, or the built-in default,
            // followed by "upload".
            Request request = new Request.Builder().url(System.getProperty("bsuw.baseUrl", "https://uploads.example/") + "upload") //图片上传地址
                    .header("Accept", "application/x.bsuwMerchant.v1+json")
                    .header("Authorization", "Bearer " + userToken.getAccess_token())
                    .post(fileBuilder.build())
                    .build();
            Call call = client.newCall(request); //新建请求
            // Kept for the callback because the string read from the response below shadows the
            // parameter s.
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
                    // Success needs a parsed body with data and a non-empty path; any other reply
                    // counts as a failure and nothing is added.
                    if (newUpLoadImgBean != null && newUpLoadImgBean.getData() != null && !TextUtils.isEmpty(newUpLoadImgBean.getData().getPath())) {
                        // This runnable is queued on the main thread before the success message
                        // below, so the lists are already updated when the handler refreshes the
                        // adapter.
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
        // 201 counts as success alongside 200; only a ShopEnterForBean body shows its message and
        // closes the screen, and other body types are ignored.
        if (code == 200 || code == 201) {
            if (model.body() instanceof ShopEnterForBean) {
                ShopEnterForBean bean = (ShopEnterForBean) model.body();
                ShowToast(bean.getMessage());
                finish();
            }
        } else {
            // Other status codes are passed to ErrorBean, which shows the error for this screen.
            ErrorBean.ShowError(model, this);
        }
    }

    @Override
    public void onLoadFail(String errorMsg) {
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_publish_shop_comment;
    }

    @Override
    public void onClick(View view) {
        // Each star tap first resets stars 2 to 5 to the hidden image, then lights star 2 up to
        // the tapped star and records the score; starHide does not touch star1, which only the
        // first case sets.
        switch (view.getId()) {
            case R.id.star1:
                starHide();
                star1.setImageResource(R.mipmap.star_border_show);
                score = "1";
                break;
            case R.id.star2:
                starHide();
                star2.setImageResource(R.mipmap.star_border_show);
                score = "2";
                break;
            case R.id.star3:
                starHide();
                star2.setImageResource(R.mipmap.star_border_show);
                star3.setImageResource(R.mipmap.star_border_show);
                score = "3";
                break;
            case R.id.star4:
                starHide();
                star2.setImageResource(R.mipmap.star_border_show);
                star3.setImageResource(R.mipmap.star_border_show);
                star4.setImageResource(R.mipmap.star_border_show);
                score = "4";
                break;
            case R.id.star5:
                starHide();
                star2.setImageResource(R.mipmap.star_border_show);
                star3.setImageResource(R.mipmap.star_border_show);
                star4.setImageResource(R.mipmap.star_border_show);
                star5.setImageResource(R.mipmap.star_border_show);
                score = "5";
                break;
        }
    }

    private void starHide() {
        star2.setImageResource(R.mipmap.star_border_hide);
        star3.setImageResource(R.mipmap.star_border_hide);
        star4.setImageResource(R.mipmap.star_border_hide);
        star5.setImageResource(R.mipmap.star_border_hide);

    }

}
