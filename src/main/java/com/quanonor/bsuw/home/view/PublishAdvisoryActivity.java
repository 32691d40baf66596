/*
 * Runs a screen for composing a short post with a title, body text and up to nine chosen images,
 * published free (type 0) or paid (type 1) according to the intent extra. onPublish turns the form
 * into a JSON body and sends it through the presenter. onLoadSuccess branches on the class of the
 * response body: publish results start the image uploads, and a paid result also asks for a
 * payment order. A PayBean then starts either an Alipay task on a worker thread or a WeChat
 * PayReq. Uploads go through OkHttp directly, and their outcome, like the Alipay outcome, comes
 * back to the main thread through mHandler.
 */
package com.quanonor.bsuw.home.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3util.view.MyGridView;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.callback.PermissionListener;
import com.quanonor.bsuw.home.adapter.AddImageListViewAdapter;
import com.quanonor.bsuw.home.model.FreePublishResultsBean;
import com.quanonor.bsuw.home.model.PayBean;
import com.quanonor.bsuw.home.model.PayPublishV4ResultsBean;
import com.quanonor.bsuw.home.model.PayResult;
import com.quanonor.bsuw.home.model.PublishMoreImgResultsBean;
import com.quanonor.bsuw.home.model.RedactBean;
import com.quanonor.bsuw.home.model.upBean.UpAdvisoryJsonBean;
import com.quanonor.bsuw.home.presenter.PublishPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.FileUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.matisse.Glide4Engine;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 快讯发布
 * type 0 免费 1 付费
 */

@CreatePresenter(PublishPresenter.class)
public class PublishAdvisoryActivity extends BaseActivity<IBaseView, PublishPresenter> implements IBaseView<Response> {

    private TextView mTvTitle;
    /**
     * Set in initData and cleared in onDestroy, so while non-null it points at the live instance
     * of this screen.
     */
    public static PublishAdvisoryActivity activity;
    /**
     * Image entries that go into the published JSON; each is added and removed at the same
     * position as its partner in upImgLocal, keeping both lists index-aligned.
     */
    private List<RedactBean> contentBeans;
    private LoginBean loginBean;
    /**
     * Local paths of the chosen images; its size caps further picks at 9 minus size, sets the
     * progress dialog's maximum, and is the count the upload callbacks wait for.
     */
    private List<RedactBean> upImgLocal;
    private ProgressDialog pd;
    /**
     * Number of upload calls that have finished, successful or not; reset by ProgressShow and only
     * changed inside callbacks synchronized on this activity.
     */
    private int upLoadProgress = 0;
    /**
     * Becomes true if any single upload fails, so the final message is 0 even when the other
     * uploads succeed.
     */
    private boolean upLoadFailed = false;
    private int type; //0 免费 1 付费
    //微信支付
    private IWXAPI api;

    private EditText mEdTitle;
    private EditText mEdContact;
    private TextView mPrice;

    //处理图片上传和支付结果
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ShowToast("上传失败");

                    break;
                case 1:
                    ShowToast("发布成功");
                    // A paid post is not closed after its uploads; for paid posts the screen
                    // closes on payment success instead.
                    if (type == 0) {
                        finish();
                    }
                    break;
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /*
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    // Only resultStatus decides the outcome: "9000" toasts success and closes the
                    // screen, "6001" toasts a cancel, and any other value toasts failure; in both
                    // of those cases the screen stays open.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        ShowToast("支付成功");
                        finish();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ShowToast("用户取消");
                    } else {
                        // 其他值判断为支付失败
                        ShowToast("支付失败");
                    }
                    break;
                }
                case 101:
                    ShowToast("支付成功");
                    finish();

                    break;
            }
        }
    };
    private MyGridView myGridView;
    private AddImageListViewAdapter imageListViewAdapter;
    private LinearLayout llPublishAdvisoryIspay;
    private RelativeLayout rlPublishAdvisoryIspay;


    @Override
    public int getViewLayoutId() {
        return R.layout.activity_publish_advisory2;
    }


    /**
     * Used only by uploadImg; connect, write and read each time out after 15 seconds.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
            .writeTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private RadioGroup mRgPublish;

    /**
     * Handles every presenter success callback; a non-200 code hides the progress dialog and shows
     * the server error through ErrorBean, and a 200 body is matched by class, so a body of any
     * other class is ignored.
     */
    @Override
    public void onLoadSuccess(Response response) {
        if (response.code() == 200) {
            // Paid flow: each image is compressed by ImageUtils into a newly generated path and
            // uploaded against the returned order id. The payment request for the returned tran_no
            // is sent right after, without waiting for the uploads. With three images, eq runs 1
            // to 3, index 0 to 2 and sum is 3.
            if (response.body() instanceof PayPublishV4ResultsBean) {
                PayPublishV4ResultsBean resultsBean = (PayPublishV4ResultsBean) response.body();
                //图片上传
                if (upImgLocal.size() > 0) {
                    ProgressShow();
                    for (int i = 0; i < upImgLocal.size(); i++) {
                        String path = ImageUtils.compressImage(upImgLocal.get(i).getUrl(), FileUtils.generateImgePathInStoragePath(), 30);
                        uploadImg(path, resultsBean.getOrder_id(), i + 1, i, upImgLocal.size());
                    }
                }
                /**
                 *  0 支付宝支付   1 微信支付
                 */
                getPresenter().pay(loginBean.getToken(), resultsBean.getTran_no(), payType);
            } else if (response.body() instanceof PayBean) {
                // payType 0 goes to Alipay and 1 to WeChat; any other value hides the dialog and
                // starts no payment.
                hideProgreesDialog();
                PayBean resultsBean = (PayBean) response.body();
                if (payType == 0) {
                    // payV2 blocks until the Alipay flow ends, so it runs on a new thread and only
                    // posts its result map back to mHandler under SDK_PAY_FLAG.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(PublishAdvisoryActivity.this);
                            Map<String, String> result = alipay.payV2(resultsBean.getString(), true);
                            Log.i("msp", result.toString());

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else if (payType == 1) {
                    try {
                        // The PayBean string must be a JSON object holding every WeChat field read
                        // below; if a key is missing, getString throws, the exception is only
                        // printed, and no request is sent.
                        JSONObject jsonObject = new JSONObject(resultsBean.getString());
                        PayReq request = new PayReq();
                        request.appId = jsonObject.getString("appid");
                        request.partnerId = jsonObject.getString("partnerid");
                        request.prepayId = jsonObject.getString("prepayid");
                        request.nonceStr = jsonObject.getString("noncestr");
                        request.timeStamp = jsonObject.getString("timestamp");
                        request.packageValue = jsonObject.getString("package");
                        request.sign = jsonObject.getString("sign");
                        api.sendReq(request);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (response.body() instanceof FreePublishResultsBean) {//发布快讯成功
                // Free publish without the multi-image result: nothing is uploaded here, and the
                // screen closes at once.
                hideProgreesDialog();
                ShowToast("发布成功");
                finish();
            } else if (response.body() instanceof PublishMoreImgResultsBean) {//发布快讯成功（多图片）
                // With images, this returns before finishing, so the screen closes only when
                // mHandler gets message 1 after the last upload, and only for type 0. Without
                // images, it closes at once.
                PublishMoreImgResultsBean resultsBean = (PublishMoreImgResultsBean) response.body();
                if (upImgLocal.size() > 0) {
                    ProgressShow();
                    for (int i = 0; i < upImgLocal.size(); i++) {
                        String path = ImageUtils.compressImage(upImgLocal.get(i).getUrl(), FileUtils.generateImgePathInStoragePath(), 30);
                        uploadImg(path, resultsBean.getOrder_id(), i + 1, i, upImgLocal.size());
                    }
                    return;
                }
                ShowToast("发布成功");
                finish();
            }
        } else {
            hideProgreesDialog();
            ErrorBean.ShowError(response, this);
        }
    }

    /**
     * 100 keeps the Alipay message apart from the 0, 1 and 101 codes handled by mHandler.
     */
    private static final int SDK_PAY_FLAG = 100;
    /**
     * Changed only by the radio group listener; until a button is checked it stays 0.
     */
    private int payType = 0;//0支付宝1微信
    /**
     * Listener held while a permission request with code 1 is in flight;
     * onRequestPermissionsResult reports to it.
     */
    private PermissionListener mPermissionListener;


    /**
     * Styles the status bar with dark icons on white and stores the widgets; initData reads
     * myGridView and both pay-section layouts, so these fields must be set first.
     */
    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).fitsSystemWindows(true).init();


        mTvTitle = $(R.id.title);
        mTvTitle.setText("发布快讯");
        myGridView = $(R.id.gv_publish_advisory_imgs);
        mEdTitle = $(R.id.ed_publish_advisory_title);
        mEdContact = $(R.id.ed_publish_advisory_contact);
        mPrice = $(R.id.tv_publish_advisory_price);
        rlPublishAdvisoryIspay = $(R.id.rl_publish_advisory_ispay);
        llPublishAdvisoryIspay = $(R.id.ll_publish_advisory_ispay);
        mRgPublish = $(R.id.rg_publish);

    }


    /**
     * Builds state before listeners, because setListener needs the imageListViewAdapter created in
     * initData.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        initData();
        setListener();
    }

    private void setListener() {
        mRgPublish.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id other than the two pay buttons leaves payType unchanged.
                switch (checkedId) {
                    case R.id.rb_publish_ali:
                        payType = 0;// 支付宝支付
                        break;
                    case R.id.rb_publish_wechat:
                        payType = 1;// 微信支付
                        break;
                }
            }
        });

        mEdTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Returning true consumes only Enter key events, so pressing Enter in the title
                // field does nothing; IME actions arrive with a null event, return false and keep
                // their default handling.
                return keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });


        //设置删除图片监听
        imageListViewAdapter.setDelListener(position -> showExDialog(PublishAdvisoryActivity.this, "确定要删除该图片?", null, v -> {
            // The same position comes out of both lists so they stay aligned, and only after the
            // user confirms in the dialog.
            contentBeans.remove(position);
            upImgLocal.remove(position);
            imageListViewAdapter.notifyDataSetChanged();
        }, new String[]{"取消", "确定"}));

        //添加图片监听
        imageListViewAdapter.setListener(v -> {
            // Android 版本大于6.0,需要动态申请读取权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //如果版本大于6.0 则需要动态申请权限
                requestRuntimePermission(new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        new PermissionListener() {
                            @Override
                            public void onGranted() {
                                choiceImg();
                            }

                            @Override
                            public void onDenied(List<String> deniedPermission) {
                                ShowToast("所需权限被拒绝");
                            }
                        });
                // On Android 6.0 and later the picker opens only through onGranted, either at once
                // when every permission is held or after the system dialog.
                return;
            }
            choiceImg();
        });
    }

    /**
     * Requests only the permissions not yet granted. If CAMERA is held but storage is not, only
     * the two storage permissions are asked for. When nothing is missing, the listener is called
     * at once and is not stored.
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(PublishAdvisoryActivity.this,
                    permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }

        if (!permissionList.isEmpty()) {
            mPermissionListener = listener;
            ActivityCompat.requestPermissions(PublishAdvisoryActivity.this,
                    permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            if (listener != null) {
                listener.onGranted();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array calls neither callback; one denial is enough for onDenied,
        // which gets only the denied names.
        if (requestCode == 1 && mPermissionListener != null && grantResults.length > 0) {
            List<String> deniedPermission = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermission.add(permissions[i]);
                }
            }
            if (deniedPermission.isEmpty()) {
                mPermissionListener.onGranted();
            } else {
                mPermissionListener.onDenied(deniedPermission);
            }
        }
    }

    /**
     * Opens the Matisse picker for JPEG and PNG, with camera capture through the app's file
     * provider. The cap is 9 minus the images already held, so with 4 held up to 5 more can be
     * picked. The result returns to onActivityResult under request code 23. The selection and
     * check listeners only log.
     */
    final void choiceImg() {
        Matisse.from(PublishAdvisoryActivity.this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG), false)
                .countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.quanonor.bsuw.fileprovider"))
                .maxSelectable(9 - upImgLocal.size())
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())
                .setOnSelectedListener(new OnSelectedListener() {
                    @Override
                    public void onSelected(@NonNull List<Uri> uriList, @NonNull List<String> pathList) {
                        Log.e("onSelected", "onSelected: pathList=" + pathList);
                    }
                })
                .originalEnable(true)
                .maxOriginalSize(10)
                .setOnCheckedListener(new OnCheckedListener() {
                    @Override
                    public void onCheck(boolean isChecked) {
                        Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                    }
                })
                .forResult(23);
    }

    /**
     * Restores the logged-in user saved under "user", whose token every request uses, and binds
     * the adapter to upImgLocal so the grid shows the chosen paths.
     */
    private void initData() {
        activity = this;

        loginBean = (LoginBean) CacheUtils.getInstance().loadCache("user");
        contentBeans = new ArrayList<>();
        upImgLocal = new ArrayList<>();
        imageListViewAdapter = new AddImageListViewAdapter(upImgLocal);
        myGridView.setAdapter(imageListViewAdapter);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        Intent intent = getIntent();
        // 0 hides both pay sections and 1 shows them; any other value leaves them as inflated, and
        // onPublish then sends nothing.
        type = intent.getIntExtra("type", 0);

        if (type == 0) {//免费快讯
            rlPublishAdvisoryIspay.setVisibility(View.GONE);
            llPublishAdvisoryIspay.setVisibility(View.GONE);

        } else if (type == 1) {
            rlPublishAdvisoryIspay.setVisibility(View.VISIBLE);
            llPublishAdvisoryIspay.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only RESULT_OK for request 23 is handled; each returned path becomes one upImgLocal entry
     * and one contentBeans entry, both appended at the same index.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 23:
                        //系统相册上传图片（多图） 本地数据
                        List<String> obtainPathResult = Matisse.obtainPathResult(data);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        for (int i = 0; i < obtainPathResult.size(); i++) {
                            // decodeFile fills options.outWidth and outHeight for this file; the
                            // options object is reused, so each iteration overwrites the previous
                            // image's size before it is copied.
                            BitmapFactory.decodeFile(obtainPathResult.get(i), options);
                            RedactBean bean = new RedactBean();
                            bean.setUrl(obtainPathResult.get(i));
                            upImgLocal.add(bean);

                            // The JSON entry carries the literal url "local" with the image's size
                            // and type; the file itself travels only through uploadImg.
                            RedactBean bean1 = new RedactBean();
                            bean1.setUrl("local");
                            bean1.setWidth(options.outWidth);
                            bean1.setHeight(options.outHeight);
                            bean1.setType("img");
                            contentBeans.add(bean1);
                        }
                        imageListViewAdapter.notifyDataSetChanged();
                        break;
                }
                break;
        }
    }

    /**
     * Sends one image as a multipart form. If the file at path does not exist, the request still
     * goes out with every field except img. The base URL is the bsuw.baseUrl system property, else
     * the default.
     */
    private void uploadImg(String path, String id, int index, int itemIndex, int total) {

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);//表单类型
        File file = new File(path);
        if (file.exists()) {
            builder.addFormDataPart("img", file.getName(),//文件名字
                    RequestBody.create(MediaType.parse("image/*"), file));
        }

        builder.addFormDataPart("token", loginBean.getToken());
        builder.addFormDataPart("type", "order");
        builder.addFormDataPart("_id", id);
        builder.addFormDataPart("eq", index + "");
        builder.addFormDataPart("index", itemIndex + "");
        builder.addFormDataPart("sum", total + "");

        Request request = new Request.Builder()
                .url(System.getProperty("bsuw.baseUrl", "https://test.api.example/") + "v4/upload")
                .post(builder.build())
                .build();

        // Callbacks run on OkHttp threads; locking on this activity makes each counter update and
        // final check atomic, so exactly one callback sees the count reach the total and posts the
        // result.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure still counts as finished, so the total is reached and the dialog
                // dismissed even when requests fail.
                synchronized (PublishAdvisoryActivity.this) {
                    upLoadFailed = true;
                    upLoadProgress++;
                    pd.setProgress(upLoadProgress);
                    if (upLoadProgress == upImgLocal.size()) {
                        pd.dismiss();
                        Message message = mHandler.obtainMessage();
                        message.what = 0;
                        mHandler.sendMessage(message);
                    }
                }

            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                synchronized (PublishAdvisoryActivity.this) {
                    // A non-2xx response marks failure but still advances the progress.
                    if (!response.isSuccessful()) {
                        upLoadFailed = true;
                    }
                    upLoadProgress++;
                    pd.setProgress(upLoadProgress);

                    if (upLoadProgress == upImgLocal.size()) {
                        pd.dismiss();
                        Message message = mHandler.obtainMessage();
                        message.what = upLoadFailed ? 0 : 1;
                        mHandler.sendMessage(message);
                    }
                }
            }
        });
    }


    /**
     * Checks that the title is non-empty as typed and the content is non-empty after trimming,
     * then builds the JSON body and sends it through the presenter call for the post type.
     */
    public void onPublish(View view) {
        String title = mEdTitle.getText().toString();
        String trim = mEdContact.getText().toString().trim();

        if (TextUtils.isEmpty(title)) {
            ShowToast("请输入标题");
            return;
        }

        if (TextUtils.isEmpty(trim)) {
            ShowToast("请输入内容");
            return;
        }

        RedactBean bean1 = new RedactBean();
        bean1.setType("text");
        bean1.setText(trim);
        List<RedactBean> content = new ArrayList<>();
        content.addAll(contentBeans);
        // The text entry goes first, followed by the image entries in picking order.
        content.add(0, bean1);

        // 上传的内容
        String json;
        Gson gson = new Gson();
        UpAdvisoryJsonBean upJson = new UpAdvisoryJsonBean();
        upJson.setTitle(title);
        // The description is the first 120 characters of the trimmed body; a 200-character body
        // sends characters 0 to 119, and a shorter one is sent whole.
        if (trim.length() > 120) {
            upJson.setDescription(trim.substring(0, 120));
        } else {
            upJson.setDescription(trim);
        }
        upJson.setType("0");
        upJson.setContent(content);
        if (type == 0) {//免费快讯需要
            // Only free posts carry the device's ANDROID_ID as uuid, and only when it is
            // non-empty.
            if (!TextUtils.isEmpty(Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID))) {
                upJson.setUuid(Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID));
            }
        }
        Log.i("jsonsssss", gson.toJson(upJson));
        json = gson.toJson(upJson);

        RequestBody createJsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);


        // Both calls send the token with a "Bearer " prefix; the reply comes back through
        // onLoadSuccess.
        if (type == 0) {
            //免费快讯
            getPresenter().FreePublishV4MoreImg("Bearer " + loginBean.getToken(), createJsonBody);
        } else if (type == 1) {
            // 付费快讯
            getPresenter().PayPublishV4Advisory("Bearer " + loginBean.getToken(), createJsonBody);
        }
    }


    /**
     * Must run before uploads start, because the upload callbacks use pd and the counters it
     * resets; the non-cancelable bar runs from 0 up to the image count.
     */
    public void ProgressShow() {
        upLoadProgress = 0;
        upLoadFailed = false;
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在上传图片");
        pd.setMax(upImgLocal.size());
        pd.show();
    }

    @Override
    public void onLoadFail(String errorMsg) {

    }

    /**
     * Clears the static instance, drops pending handler messages so no toast or finish runs after
     * destruction, and dismisses the upload dialog if one was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        activity = null;
        mHandler.removeCallbacksAndMessages(null);
        if (pd != null) {
            pd.dismiss();
        }
    }
}
