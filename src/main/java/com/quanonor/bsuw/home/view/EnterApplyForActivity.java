/*
 * Collects a merchant's shop-registration application and submits it as one multipart form through
 * the presenter. Images are picked with Matisse after a runtime permission check and uploaded one
 * at a time with a separate OkHttp client. Each upload stores the server path plus width and
 * height as a "path,width,height" string in a field chosen by the shared imgType flag, and results
 * reach the UI thread through mHandler. License, permit, interior photos and location come back
 * through onActivityResult. With isChange set, initData first loads the existing application so
 * onLoadSuccess can prefill every field, and the submit then carries "_method" = "put".
 */
package com.quanonor.bsuw.home.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.LicenseLoadActivity;
import com.quanonor.bsuw.V3home.activity.ShopInsideImgActivity;
import com.quanonor.bsuw.V3util.PermissionUtils;
import com.quanonor.bsuw.V3util.view.MyGridView;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.callback.PermissionListener;
import com.quanonor.bsuw.home.adapter.AddEnterApplyForImagesAdapter;
import com.quanonor.bsuw.home.adapter.AddImageListViewAdapter;
import com.quanonor.bsuw.home.model.NewUpLoadImgBean;
import com.quanonor.bsuw.home.model.ShopEnterForBean;
import com.quanonor.bsuw.home.model.ShopEnterForInfoBean;
import com.quanonor.bsuw.home.presenter.ShopsPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.FileUtils;
import com.quanonor.bsuw.util.GPSUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.matisse.GifSizeFilter;
import com.quanonor.bsuw.util.matisse.Glide4Engine;
import com.quanonor.bsuw.view.dialog.EasyAlertDialogHelper;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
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

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

@CreatePresenter(ShopsPresenter.class)
public class EnterApplyForActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView<Response> {

    private TextView title;
    private ImageView ivDoorimg;
    private ImageView ivInsideimg;
    private MyGridView mgvInsideimgs;
    private TextView tvLocation;
    private Button btnCommit;
    private EditText tvHouseNumber;
    private EditText etShopname;
    private EditText tvHouseName;
    private EditText tvName;
    private EditText tvMobile;
    private ImageView ivShopLogo;
    /**
     * Logo, door, license and permit each hold "path,width,height" for one image; they stay empty
     * until an upload or a prefill sets them, and are sent as-is.
     */
    private String urlLogo = "";
    private String urlDoor = "";
    /**
     * Rebuilt from upImgs at submit time, so changes to it elsewhere are overwritten.
     */
    private String urlInsideImgs = "";
    private String urlBusinessLicense = "";
    private String urlBusinessPermit = "";
    /**
     * Tells the upload callback and mHandler which field and view a finished upload belongs to;
     * set in onActivityResult before the uploads start.
     */
    private String imgType = "";
    private RelativeLayout rlBusinessLicense;
    private RelativeLayout rlBusinessPermit;
    private EditText tvTuiJian;
    private String referrer;
    private TextView tvExist1;
    private TextView tvExist2;
    /**
     * Both stay 0.0 until a location result arrives; they are submitted through String.valueOf, so
     * an unset value goes out as "0.0".
     */
    private double longitude;
    private double latitude;
    private RadioGroup rg;
    /**
     * Shop type sent as form field "type"; starts at "1" until the radio group changes it.
     */
    private String type = "1";
    /**
     * Bare image URLs passed back to LicenseLoadActivity for preview, unlike urlBusinessLicense
     * and urlBusinessPermit, which also carry the dimensions.
     */
    private String showLicense;
    private String showPermit;
    private AddEnterApplyForImagesAdapter addImageListViewAdapter;
    private TextView tvInsideimg;
    /**
     * True when editing an existing application; it turns on the prefill load and the PUT override
     * on submit.
     */
    private boolean isChange;
    private ShopEnterForInfoBean bean;
    private String merchant_id;
    /**
     * Request codes that onActivityResult dispatches on, so each value must stay distinct.
     */
    private static final int REQUEST_CODE_CHOOSE = 1;
    private static final int REQUEST_CODE_TEXT = 4;
    private static final int REQUEST_CODE_LICENSE = 5;
    private static final int REQUEST_CODE_CHOOSES = 6;
    private static final int REQUEST_CODE_LOGO = 7;
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 16;
    private static final int REQUEST_CODE_PERMIT = 17;
    private static final int REQUEST_CODE_INSIDE = 18;

    @Override
    public void initView() {
        // Dark status-bar text on a white bar, with the content kept clear of the system bars.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)//状态栏字体是深色
                .statusBarColor(R.color.white)//状态栏颜色
                .fitsSystemWindows(true)
                .init();
        title = $(R.id.tv_title);
        ivDoorimg = $(R.id.iv_doorimg);
        ivInsideimg = $(R.id.iv_insideimg);
        mgvInsideimgs = $(R.id.mgv_insideimgs);
        tvLocation = $(R.id.tv_location);
        btnCommit = $(R.id.btn_commit);
        tvHouseNumber = $(R.id.tv_house_number);
        etShopname = $(R.id.et_shopname);
        tvHouseName = $(R.id.tv_house_name);
        tvName = $(R.id.tv_name);
        tvMobile = $(R.id.tv_mobile);
        ivShopLogo = $(R.id.iv_shopLogo);
        rlBusinessLicense = $(R.id.rl_business_license);
        rlBusinessPermit = $(R.id.rl_business_permit);
        tvTuiJian = $(R.id.tv_tuijian);
        tvExist1 = $(R.id.tv_exist1);
        tvExist2 = $(R.id.tv_exist2);
        rg = $(R.id.rg);
        tvInsideimg = $(R.id.tv_insideimg);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_enter_apply_for;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Runs before the prefill request below, which reads userToken.
        initToken();
        referrer = getIntent().getStringExtra("referrer");
        isChange = getIntent().getBooleanExtra("isChange", false);
        merchant_id = getIntent().getStringExtra("merchant_id");
        // The loaded application comes back to onLoadSuccess as a ShopEnterForInfoBean.
        if (isChange) {
            getPresenter().getShopEnterInfo("Bearer " + userToken.getAccess_token(), merchant_id);
        }
        // In edit mode the prefill later overwrites this with the stored referrer.
        if (referrer != null) {
            tvTuiJian.setText(referrer);
        }
        title.setText("商家入驻申请");
        // The lists must exist before the adapter wraps showImas, and the adapter must exist
        // before setListener attaches its callbacks to it.
        upImgs = new ArrayList<>();
        showImas = new ArrayList<>();
        addImageListViewAdapter = new AddEnterApplyForImagesAdapter(showImas);
        mgvInsideimgs.setAdapter(addImageListViewAdapter);
        setListener();
    }

    @Override
    public void onLoadSuccess(Response response) {
        // A refreshed token arrives in the authorization header; substring(7) drops the
        // 7-character "Bearer " prefix, and the token is cached so later requests use it.
        if (response.headers().get("authorization") != null) {
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        // Both 200 and 201 count as success; the body's class decides whether this was a submit or
        // a prefill.
        if (response.code() == 200 || response.code() == 201) {
            if (response.body() instanceof ShopEnterForBean) {
                // Submit succeeded: the dialog's button closes the whole screen.
                new EnterForDialog(this).show();
            } else if (response.body() instanceof ShopEnterForInfoBean) {
                bean = null;
                bean = (ShopEnterForInfoBean) response.body();
                tvLocation.setText(bean.getData().getAddress());
                tvHouseNumber.setText(bean.getData().getHouse_number());
                etShopname.setText(bean.getData().getShop_name());
                ImageUtils.LoadImage(ivShopLogo, bean.getData().getShop_logo_url());
                // Image fields are rebuilt in the same "path,width,height" form the uploads
                // produce, so an unchanged image is resubmitted unchanged.
                urlLogo = bean.getData().getShop_logo().getUrl() + "," + bean.getData().getShop_logo().getWidth() + "," + bean.getData().getShop_logo().getHeight();
                ImageUtils.LoadImage(ivDoorimg, bean.getData().getHouse_img_url());
                urlDoor = bean.getData().getHouse_img().getUrl() + "," + bean.getData().getHouse_img().getWidth() + "," + bean.getData().getHouse_img().getHeight();
                tvHouseName.setText(bean.getData().getHouse_name());
                // Display URLs and server data are appended in the same order, so index i in
                // showImas and upImgs names the same image, which delete relies on.
                showImas.addAll(bean.getData().getInterior_imgs_url());
                addImageListViewAdapter.notifyDataSetInvalidated();
                upImgs.addAll(bean.getData().getInterior_imgs());
                // Keeps the bare URL for preview, separate from the dimension-bearing string sent
                // on submit.
                showLicense = bean.getData().getBusiness_license().getUrl();
                urlBusinessLicense = bean.getData().getBusiness_license().getUrl() + "," + bean.getData().getBusiness_license().getWidth() + "," + bean.getData().getBusiness_license().getHeight();
                showPermit = bean.getData().getBusiness_permit().getUrl();
                urlBusinessPermit = bean.getData().getBusiness_permit().getUrl() + "," + bean.getData().getBusiness_permit().getWidth() + "," + bean.getData().getBusiness_permit().getHeight();
                tvName.setText(bean.getData().getName());
                tvMobile.setText(bean.getData().getMobile());
                tvTuiJian.setText(bean.getData().getReferrer());
                // Both documents already exist on the server in edit mode, so both labels show
                // them as uploaded.
                tvExist1.setText("已上传");
                tvExist2.setText("已上传");
            }
        } else if (response.code() == 401) {
            // 401 means the token is no longer accepted.
            TokenOverdue(this);
        } else if (response.code() == 422) {
            // 422 carries per-field validation errors for this form.
            ErrorBean.ShowShopEnterToast(response, this);
        } else {
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String message) {

    }

    /**
     * Wires every user action; called from initData after the adapter exists.
     */
    private void setListener() {
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id not listed leaves the previous type unchanged.
                switch (checkedId) {
                    case R.id.rb1:
                        type = "1";
                        break;
                    case R.id.rb2:
                        type = "2";
                        break;
                    case R.id.rb3:
                        type = "3";
                        break;
                }
            }
        });
        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the location permission and GPS check.
                GPSisOpen();
            }
        });
        ivShopLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logo allows one image; the result returns under REQUEST_CODE_LOGO and is
                // compressed and uploaded.
                ImgPermission(1, REQUEST_CODE_LOGO);
            }
        });
        rlBusinessLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LicenseLoadActivity returns "license" and "imgPath" extras; the earlier preview
                // URL is passed so the current image can be shown.
                Intent intent = new Intent(EnterApplyForActivity.this, LicenseLoadActivity.class);
                intent.putExtra("type", "license");
                if (!TextUtils.isEmpty(showLicense)) {
                    intent.putExtra("imgPath", showLicense);
                }
                startActivityForResult(intent, REQUEST_CODE_LICENSE);
            }
        });
        rlBusinessPermit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the license, returning a "permit" extra under REQUEST_CODE_PERMIT.
                Intent intent = new Intent(EnterApplyForActivity.this, LicenseLoadActivity.class);
                intent.putExtra("type", "permit");
                if (!TextUtils.isEmpty(showPermit)) {
                    intent.putExtra("imgPath", showPermit);
                }
                startActivityForResult(intent, REQUEST_CODE_PERMIT);
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the interior images: isTrue puts a comma before every entry but the first,
                // so "a,100,200" and "b,300,400" become "a,100,200,b,300,400", and an empty list
                // gives "".
                StringBuilder builder = new StringBuilder();
                boolean isTrue = false;
                for (NewUpLoadImgBean.Data data : upImgs) {
                    if (isTrue) {
                        builder.append(",");
                    } else {
                        isTrue = true;
                    }
                    builder.append(data.getPath() + "," + data.getEx().getWidth() + "," + data.getEx().getHeight());
                }
                urlInsideImgs = builder.toString();
                // Every field is sent even when empty; a server rejection returns as 422 and is
                // shown in onLoadSuccess.
                MultipartBody.Builder builders = new MultipartBody.Builder().setType(MultipartBody.FORM);
                builders.addFormDataPart("type", type);
                builders.addFormDataPart("shop_name", etShopname.getText().toString().trim());
                builders.addFormDataPart("shop_logo", urlLogo);
                builders.addFormDataPart("address", tvLocation.getText().toString().trim());
                builders.addFormDataPart("longitude", String.valueOf(longitude));
                builders.addFormDataPart("latitude", String.valueOf(latitude));
                builders.addFormDataPart("house_number", tvHouseNumber.getText().toString().trim());
                builders.addFormDataPart("house_img", urlDoor);
                builders.addFormDataPart("house_name", tvHouseName.getText().toString().trim());
                builders.addFormDataPart("interior_imgs", urlInsideImgs);
                builders.addFormDataPart("business_license", urlBusinessLicense);
                builders.addFormDataPart("business_permit", urlBusinessPermit);
                builders.addFormDataPart("referrer", tvTuiJian.getText().toString());
                builders.addFormDataPart("name", tvName.getText().toString().trim());
                builders.addFormDataPart("mobile", tvMobile.getText().toString().trim());
                // In edit mode the "_method" field asks for a PUT on the same endpoint, turning
                // the submit into an update.
                if (isChange) {
                    builders.addFormDataPart("_method", "put");
                }
                // The reply reaches onLoadSuccess as a ShopEnterForBean.
                getPresenter().ShopEnterFor("Bearer " + userToken.getAccess_token(), builders.build());
            }
        });
        ivDoorimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Door photo allows one image under REQUEST_CODE_CHOOSE.
                ImgPermission(1, REQUEST_CODE_CHOOSE);
            }
        });
        ivInsideimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The casts rely on both lists being ArrayList instances, which initData creates;
                // the edited lists return under REQUEST_CODE_INSIDE.
                Intent intent = new Intent(EnterApplyForActivity.this, ShopInsideImgActivity.class);
                intent.putStringArrayListExtra("imgPath", (ArrayList<String>) showImas);
                intent.putExtra("inside", (Serializable) upImgs);
                startActivityForResult(intent, REQUEST_CODE_INSIDE);
            }
        });
        addImageListViewAdapter.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps interior images at six in total: with 4 uploaded, 6 - 4 = 2 more may be
                // picked.
                ImgPermission(6 - upImgs.size(), REQUEST_CODE_CHOOSES);
            }
        });
        addImageListViewAdapter.setDelListener(new AddImageListViewAdapter.OnDeleteImageListener() {
            @Override
            public void delImage(int position) {
                // Removes the same index from both parallel lists after confirmation, so they stay
                // aligned.
                showExDialog(EnterApplyForActivity.this, "确定要删除该图片?", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImas.remove(position);
                        upImgs.remove(position);
                        addImageListViewAdapter.notifyDataSetChanged();
                    }
                }, new String[]{"取消", "确定"});
            }
        });
    }

    /**
     * Image-only picker with camera capture through the app's file provider; GIFs under 320x320 or
     * over 5 * K * K bytes are filtered out. The picked paths arrive in onActivityResult under the
     * given request code.
     */
    private void showSelector(int maxSelectable, int request) {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(false)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.quanonor.bsuw.fileprovider"))
                .maxSelectable(maxSelectable)
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(
                        getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())
                .originalEnable(true)
                .maxOriginalSize(10)
                .forResult(request);
    }

    /**
     * Display paths (local files or server URLs) in the same order as upImgs, so each index refers
     * to the same image in both lists.
     */
    private List<String> showImas;
    private List<NewUpLoadImgBean.Data> upImgs;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the branches below only run with a returned result.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_CHOOSE) {
            // imgType is set before the loop so each upload callback routes its result to urlDoor.
            imgType = "urlDoor";
            List<String> Images = Matisse.obtainPathResult(data);
            for (String path : Images) {
                // Compresses to quality 70 into a new file and uploads that copy instead of the
                // picked file.
                String newPath = ImageUtils.compressImage(path, FileUtils.generateImgePathInStoragePath(), 70);
                uploadImg(newPath);
            }
        } else if (requestCode == REQUEST_CODE_CHOOSES) {
            // Interior images are uploaded uncompressed; each successful upload appends to both
            // lists.
            imgType = "urlInsideImgs";
            List<String> Images = Matisse.obtainPathResult(data);
            for (String path : Images) {
                uploadImg(path);
            }
        } else if (requestCode == REQUEST_CODE_TEXT) {
            // A missing coordinate defaults to 0.
            tvLocation.setText(data.getStringExtra("location"));
            longitude = data.getDoubleExtra("longitude", 0);
            latitude = data.getDoubleExtra("latitude", 0);
        } else if (requestCode == REQUEST_CODE_LOGO) {
            imgType = "urlLogo";
            List<String> Images = Matisse.obtainPathResult(data);
            for (String path : Images) {
                String newPath = ImageUtils.compressImage(path, FileUtils.generateImgePathInStoragePath(), 70);
                uploadImg(newPath);
            }
        } else if (requestCode == REQUEST_CODE_LICENSE) {
            // The returned license string is already in submit form; imgPath is kept for the next
            // preview.
            urlBusinessLicense = data.getStringExtra("license");
            showLicense = data.getStringExtra("imgPath");
            tvExist1.setText("已上传");
        } else if (requestCode == REQUEST_CODE_PERMIT) {
            urlBusinessPermit = data.getStringExtra("permit");
            showPermit = data.getStringExtra("imgPath");
            tvExist2.setText("已上传");
        } else if (requestCode == REQUEST_CODE_INSIDE) {
            // Copies the returned lists before clearing the fields, so the screen's state is fully
            // replaced by the edited set.
            List<NewUpLoadImgBean.Data> insideImgs = new ArrayList<>((List<NewUpLoadImgBean.Data>) data.getSerializableExtra("inside"));
            List<String> insidePaths = new ArrayList<>(data.getStringArrayListExtra("imgPath"));
            upImgs.clear();
            upImgs.addAll(insideImgs);
            showImas.clear();
            showImas.addAll(insidePaths);
            addImageListViewAdapter.notifyDataSetChanged();
            // Shows the first image as the cover and the count, for example "共3张" for three
            // images.
            if (!showImas.isEmpty()) {
                ImageUtils.LoadImage(ivInsideimg, showImas.get(0));
            }
            tvInsideimg.setText("共" + showImas.size() + "张");
        }
    }

    /**
     * 30-second connect, write and read limits for image uploads; this client is separate from the
     * presenter's requests.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Uploads one image as a multipart "img" file with local=settle and an empty extra, to the
     * upload path under the base URL taken from a system property. The request runs
     * asynchronously, and its callbacks run off the UI thread, which is why results are posted
     * through mHandler.
     */
    private void uploadImg(final String url) {
        //文件参数
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(url);
        // A missing file ends the upload with a toast and no request.
        if (file.exists()) {
            bodyBuilder.addFormDataPart("img", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        } else {
            ShowToast("文件解析错误，请重新上传");
            return;
        }
        bodyBuilder.addFormDataPart("local", "settle");
        bodyBuilder.addFormDataPart("extra", "");
        //创建请求对象
        final Request request = new Request.Builder()
                .url(System.getProperty("bsuw.baseUrl", "https://merchant.example/") + "upload")
                .header("Accept", "application/x.bsuwMerchant.v1+json")
                .header("Authorization", "Bearer " + userToken.getAccess_token())
                .post(bodyBuilder.build())
                .build();
        // 创建一个Call
        Call call = client.newCall(request);
        // 执行请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure becomes message 0, the failure toast.
                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                Message msg = mHandler.obtainMessage();
                // The body is read once and parsed; success needs a non-empty server path.
                NewUpLoadImgBean bean = NewUpLoadImgBean.parse(response.body().string());
                if (bean != null && bean.getData() != null && !TextUtils.isEmpty(bean.getData().getPath())) {
                    // imgType is read when the response arrives, not when the request started.
                    if (imgType.equals("urlLogo")) {
                        urlLogo = bean.getData().getPath() + "," + bean.getData().getEx().getWidth() + "," + bean.getData().getEx().getHeight();
                    } else if (imgType.equals("urlDoor")) {
                        urlDoor = bean.getData().getPath() + "," + bean.getData().getEx().getWidth() + "," + bean.getData().getEx().getHeight();
                    } else if (imgType.equals("urlInsideImgs")) {
                        // Posted before the handler message below is sent, so the lists are
                        // already updated when mHandler calls notifyDataSetChanged.
                        runOnUiThread(() -> { // 列表由界面线程使用，只在界面线程改动
                            upImgs.add(bean.getData());
                            showImas.add(url);
                        });
                    }
                    msg.what = 1;
                    // The local path is passed on so the view can show the image without
                    // downloading it.
                    msg.obj = url;
                    mHandler.sendMessage(msg);
                } else {
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Created during activity construction on the main thread, so its messages are handled there
     * and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // 0 shows a failure toast; 1 shows a success toast and refreshes the view that imgType
            // points to.
            switch (msg.what) {
                case 0:
                    ShowToast("上传失败");
                    break;
                case 1:
                    ShowToast("上传成功");
                    if (imgType.equals("urlLogo")) {
                        ImageUtils.LoadImage(ivShopLogo, msg.obj.toString());
                    } else if (imgType.equals("urlDoor")) {
                        ImageUtils.LoadImage(ivDoorimg, msg.obj.toString());
                    } else if (imgType.equals("urlInsideImgs")) {
                        addImageListViewAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * From API 23, camera and storage are requested at runtime before the picker opens; on older
     * versions they are granted at install, so the picker opens directly.
     */
    private void ImgPermission(int maxSelectable, int request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mStringPermissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            PermissionUtils.requestRuntimePermission(EnterApplyForActivity.this, mStringPermissions, new PermissionListener() {
                @Override
                public void onGranted() {
                    showSelector(maxSelectable, request);
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    Toast.makeText(EnterApplyForActivity.this, "请开启权限", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            showSelector(maxSelectable, request);
        }
    }

    /**
     * Requests coarse location and, if GPS is off, offers to open the system location settings; if
     * GPS is already on, nothing further happens here. Below API 23 the method does nothing.
     */
    private void GPSisOpen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mStringPermissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };
            PermissionUtils.requestRuntimePermission(EnterApplyForActivity.this, mStringPermissions, new PermissionListener() {
                @Override
                public void onGranted() {
                    if (!(GPSUtils.isOPen(EnterApplyForActivity.this))) {
                        EasyAlertDialogHelper.createOkCancelDiolag(EnterApplyForActivity.this, "",
                                "开启位置服务，获取精准位置",
                                false, new EasyAlertDialogHelper.OnDialogActionListener() {
                                    @Override
                                    public void doCancelAction() {

                                    }

                                    @Override
                                    public void doOkAction() {
                                        // The settings screen is opened with
                                        // REQUEST_CODE_LOCATION_SETTINGS, which onActivityResult
                                        // has no branch for.
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);
                                    }
                                }
                        ).show();
                    }
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    ShowToast("请开启权限");
                }
            });
        }
    }

    /**
     * An inner, non-static class, so its button can call the activity's finish().
     */
    class EnterForDialog extends Dialog {

        public EnterForDialog(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_enterfor_send);
            // -1 is MATCH_PARENT, giving a full-width dialog with wrapped height.
            getWindow().setLayout(-1, WindowManager.LayoutParams.WRAP_CONTENT);
            Button btnBack = findViewById(R.id.btn_back);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog first and then ends the registration screen.
                    dismiss();
                    finish();
                }
            });
        }
    }
}
