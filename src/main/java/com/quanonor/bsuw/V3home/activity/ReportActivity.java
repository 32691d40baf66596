/*
 * Lets the user report a post or user by picking one reason from a group of option labels, writing
 * a text and adding at least one picture. On submit, each picture is compressed and uploaded as
 * its own multipart request. Upload replies come back through onLoadSuccess, which counts them;
 * once the count matches the number of shown pictures and no failure is flagged, it posts one JSON
 * report carrying the image names the server returned. A 201 reply closes the screen. Upload state
 * lives in upImgs, upImgSize, isLose and upBatch: LoadFail resets it, and the batch number makes
 * replies from an earlier submit get dropped.
 */
package com.quanonor.bsuw.V3home.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.PublishGridViewImgAdapter;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.V3model.UpBean.UpReportBean;
import com.quanonor.bsuw.V3model.UpLoadImgBean;
import com.quanonor.bsuw.V3model.basebean.ImageBean;
import com.quanonor.bsuw.V3util.ChoiceImgUtils;
import com.quanonor.bsuw.V3util.PermissionUtils;
import com.quanonor.bsuw.V3util.ScreenSizeUtils;
import com.quanonor.bsuw.V3util.view.MyGridView;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.util.DrawableUtil;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.FileUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.permissionx.guolindev.PermissionX;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Acts both as the presenter's view, receiving Retrofit responses, and as the click listener for
 * the seven reason labels.
 */
@CreatePresenter(UserPresenter.class)
public class ReportActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response>, View.OnClickListener {
    private EditText etReport;
    private TextView selectFake, selectCheat, selectRests, selectTort, selectTheft, selectBad, tvCount, tvCommit;
    private TextView selectView;
    private MyGridView mgvReport;
    private PublishGridViewImgAdapter adapter;
    private TextView selectContent;
    /**
     * Reason key sent as the report type; initView sets it to "post" and onClick replaces it when
     * another label is tapped.
     */
    private String type;//举报类型
    /**
     * Read from the intent in initData and sent as illegal_user_id in the report body.
     */
    private String reportUserId;//被举报人id
    /**
     * Read from the intent in initData and sent as topic_id in the report body.
     */
    private String reportId;//帖子id
    /**
     * Image names returned by the server, stored in the order replies arrive, not by picture
     * index.
     */
    private List<String> upImgs;//上传成功的图片
    /**
     * Pictures chosen by the user; its size is both the number of uploads started and the count
     * upImgSize must reach before the report is sent.
     */
    private List<ImageBean> showImgs;//显示的图片
    /**
     * Number of successful upload replies in the current attempt; only LoadFail sets it back to
     * zero.
     */
    private int upImgSize = 0;
    /**
     * Set by LoadFail; stops upLoadImgs from starting further uploads and blocks the final report
     * call in onLoadSuccess.
     */
    private boolean isLose;
    /**
     * Incremented on each submit; every upload captures the value so replies from an older attempt
     * can be recognised and ignored.
     */
    private int upBatch;//当前上传批次
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,


    };
    private static final int REQUEST_CODE_PERMISSIONS = 123;
    /**
     * Last permission dialog shown, kept so its own buttons can dismiss it; each
     * showPermissionRequestDialog call replaces it.
     */
    private AlertDialog alertDialog;

    /**
     * The extra keys written here must match the ones initData reads.
     */
    public static void actionStart(Context context, String reportUserId, String reportId) {
        Intent aty = new Intent(context, ReportActivity.class);
        aty.putExtra("reportUserId", reportUserId);
        aty.putExtra("reportId", reportId);
        context.startActivity(aty);
    }


    @Override
    public int getViewLayoutId() {
        return R.layout.activity_report;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        TextView title = findViewById(R.id.tv_title);
        title.setText("举报");
        selectContent = findViewById(R.id.select_content);
        selectFake = findViewById(R.id.select_fake);
        selectCheat = findViewById(R.id.select_cheat);
        selectRests = findViewById(R.id.select_rests);
        selectTort = findViewById(R.id.select_tort);
        selectTheft = findViewById(R.id.select_theft);
        selectBad = findViewById(R.id.select_bad);
        etReport = findViewById(R.id.et_report);
        tvCount = findViewById(R.id.tv_count);
        mgvReport = findViewById(R.id.mgv_report);
        tvCommit = findViewById(R.id.tv_commit);
        // Tracks the currently checked label so onClick can uncheck it; it starts on selectContent
        // to match the default type "post".
        selectView = selectContent;
        type = "post";
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        reportUserId = getIntent().getStringExtra("reportUserId");
        reportId = getIntent().getStringExtra("reportId");
        int screenWidth = ScreenSizeUtils.getInstance(this).getScreenWidth();
        // Column spacing is 22% of the screen width split by four, e.g. 1080 px wide gives 1080 *
        // 0.22 / 4 = 59.4, cast to 59 px.
        mgvReport.setHorizontalSpacing((int) (screenWidth * 0.22 / 4));
        showImgs = new ArrayList<>();
        upImgs = new ArrayList<>();
        // The adapter gets the same list instance as showImgs, so adding to or removing from
        // showImgs and then calling notifyDataSetChanged redraws the grid.
        adapter = new PublishGridViewImgAdapter(showImgs, 6);
        mgvReport.setAdapter(adapter);
        // Must run after the adapter is created, because it registers the add and delete listeners
        // on it.
        setListener();
    }

    @Override
    public void onLoadSuccess(Response response) {
        if (response.headers().get("authorization") != null) {
            // The first seven characters (the length of "Bearer ") are dropped and the rest
            // becomes the new access token, cached under "userToken" so later requests use it.
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        if (response.code() == 200) {
            // A 200 reply whose body is not an upload result passes through without any action.
            if (response.body() instanceof UpLoadImgBean) {
                upImgSize++;
                UpLoadImgBean upLoadImgBean = (UpLoadImgBean) response.body();
                upImgs.add(upLoadImgBean.getImg());
                // Example: with three pictures, the third successful reply brings upImgSize to 3
                // and sends the report; if any upload failed first, isLose is true and nothing is
                // sent.
                if (upImgSize == showImgs.size() && !isLose) {
                    UpReportBean upReportBean = new UpReportBean();
                    upReportBean.setType(type);
                    upReportBean.setTopic_id(reportId);
                    upReportBean.setMark(etReport.getText().toString());
                    upReportBean.setImgs(upImgs);
                    upReportBean.setIllegal_user_id(reportUserId);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(upReportBean));
                    // The report call builds its header from the stored token type, while uploads
                    // use a fixed "Bearer " prefix.
                    getPresenter().Report(userToken.getToken_type() + " " + userToken.getAccess_token(), body);
                }

            }

        } else if (response.code() == 201) {
            // A 201 reply is treated as the report being accepted: the progress dialog closes and
            // the screen finishes.
            hideProgreesDialog();
            ShowToast("举报成功");
            finish();

        } else if (response.code() == 413) {
            // LoadFail cancels the whole attempt, so the user must submit again after changing
            // pictures.
            LoadFail();
            ShowToast("文件太大了,请重新上传");
        } else {
            LoadFail();
            ErrorBean.ShowError(response, this);

        }
    }

    @Override
    public void onLoadFail(String msg) {
        // Resets the upload state the same way as a failed upload, so the next submit starts
        // counting from zero.
        LoadFail();
        ShowToast("提交失败，请重新提交");
    }


    /**
     * 上传图片
     */
    private void upLoadImgs() {
        // Clearing isLose lets a new attempt run after a failed one, and bumping upBatch
        // invalidates replies still pending from the previous attempt.
        isLose = false;
        upBatch++;
        showProgreesDialog("提交中...");
        for (int i = 0; i < showImgs.size(); i++) {
            // The flag is checked before each picture, so a failure raised synchronously, such as
            // a missing compressed file for the second picture, keeps the third from being
            // uploaded.
            if (!isLose) {
                //压缩并生成路径
                String upFliePath = ImageUtils.compressImage(showImgs.get(i).getPath(), FileUtils.generateImgePathInStoragePath(), 40);
                // The loop index becomes the chk_id form field of that upload.
                upLoadImg(upFliePath, i);
            } else {
                return;
            }
        }
    }

    /**
     * 上传一张图片
     *
     * @param path 图片真实路径
     * @param xh   图片序号
     */
    private void upLoadImg(String path, int xh) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);//表单类型
        File file = new File(path);
        // If the compressed file is missing, LoadFail flags the failure and the method returns
        // before any request, which also ends the loop in upLoadImgs.
        if (file.exists()) {
            // MediaType.parse() 里面是上传的文件类型。
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
            String filename = file.getName();
            // 参数分别为， 请求key ，文件名称 ， RequestBody
            builder.addFormDataPart("file", filename, body);
            builder.addFormDataPart("type", "report");
            builder.addFormDataPart("chk_id", xh + "");
        } else {
            LoadFail();
            ShowToast("文件解析错误，请重新上传");
            return;
        }
        // Example: if the user submits twice, a reply captured with batch 1 arrives while upBatch
        // is 2 and is dropped in both callbacks.
        final int batch = upBatch;
        ApiFactoryV3.getwApi().upLoadImg("Bearer " + userToken.getAccess_token(), builder.build()).compose(ApiUtils.getScheduler()).subscribe(
                response -> {
                    if (batch == upBatch) {
                        onLoadSuccess(response);
                    }
                }, throwable -> {
                    if (batch != upBatch) {
                        return;
                    }
                    LoadFail();
                    ShowToast("发布失败,请重新发布");
                });
    }

    /**
     * Shared failure path: resets the reply counter and collected names, raises isLose and hides
     * the progress dialog.
     */
    private void LoadFail() {
        upImgSize = 0;
        isLose = true;
        upImgs.clear();
        hideProgreesDialog();
    }

    private void setListener() {
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting needs a non-empty reason text and at least one picture; otherwise a
                // toast is shown and nothing is uploaded.
                if (TextUtils.isEmpty(etReport.getText().toString())) {
                    ShowToast("请填写您的举报原因");
                    return;
                }
                if (showImgs.size() == 0) {
                    ShowToast("至少要提交一张图片数据");
                    return;
                }
                upLoadImgs();
            }
        });
        adapter.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On Android 6.0 and later, only storage read access is checked here; if it is
                // granted, the picker opens without asking for the camera.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean hasRecordingPermission = hasRecordingPermission();
                    Log.e("TAG", "onClick: hasRecordingPermission == " + hasRecordingPermission);
                    if (!hasRecordingPermission) {
                        // 没有存储权限，先弹窗说明再请求权限
                        showPermissionRequestDialog("相机信息授权提示\n", "为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能", 0);
                    } else {
                        // 已经具有权限，执行相应操作
                        performActionAfterPermissionGranted();
                    }
                } else {
                    // 低于 Android 6.0，不需要动态请求权限
                    performActionAfterPermissionGranted();
                }
            }
        });

        adapter.setDelListener(new PublishGridViewImgAdapter.OnDeleteImageListener() {
            @Override
            public void delImage(int position) {
                // Removes by grid position from the list the adapter shares, then redraws.
                showImgs.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        etReport.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current length against 200; the submit check only requires the text to
                // be non-empty.
                tvCount.setText("(" + editable.length() + "/200)");
            }
        });
        // All seven reason labels route to this activity's onClick, which keeps exactly one of
        // them checked.
        selectContent.setOnClickListener(this);
        selectFake.setOnClickListener(this);
        selectCheat.setOnClickListener(this);
        selectRests.setOnClickListener(this);
        selectTort.setOnClickListener(this);
        selectTheft.setOnClickListener(this);
        selectBad.setOnClickListener(this);
    }


    /**
     * type 为 0 时请求相机权限，通过后再说明并请求存储权限；否则请求存储权限，通过后选择图片
     */
    private void requestRecordingPermission(int type) {
        // Type 0 asks for the camera; any other value asks for both storage permissions.
        String[] permission = null;

        if (type == 0) {
            permission = new String[]{
                    Manifest.permission.CAMERA,
            };
        } else {
            permission = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,

            };
        }


        PermissionX.init(this)
                .permissions(permission)
                .onForwardToSettings((scope, deniedList) -> {
                    // 前往设置界面
                    PermissionUtils.goToAppPermissionsSettings(this);
                })
                .request((allGranted, grantedList, deniedList) -> {
                    // If any permission is denied, nothing further happens and the user has to tap
                    // the add button again.
                    if (allGranted) {
                        if (type == 0) {
                            showPermissionRequestDialog("相机信息授权提示\n", "为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能", 1);
                        } else {

                            performActionAfterPermissionGranted();
                        }
                    }
                });
    }

    private void showPermissionRequestDialog(String hintTitle, String hinkContent, int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(hintTitle);
        builder.setMessage(hinkContent);
        // Allow starts the permission request for the given type and then dismisses the dialog.
        builder.setPositiveButton("允许", (dialog, which) -> {
            // 用户点击允许按钮，发起权限请求
            requestRecordingPermission(type);
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        });
        builder.setNegativeButton("拒绝", (dialog, which) -> {
            // 用户点击拒绝按钮，关闭弹窗
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    private boolean hasRecordingPermission() {
        // Only READ_EXTERNAL_STORAGE is checked; the camera permission plays no part in this
        // result.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void performActionAfterPermissionGranted() {
        // Request code 23 is the one onActivityResult matches to read the chosen paths.
        ChoiceImgUtils.ActivityChoiceImg(this, 1, 23);
        Log.e("TAG", "performActionAfterPermissionGranted:在这里执行权限被授予后的操作 ");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //如果未选择图片，就直接跳出方法
        if (resultCode != RESULT_OK) {
            return;
        }
        //获取从相册中选择的照片或截图地址信息
        if (requestCode == 23) {
            // Each returned path becomes an ImageBean carrying its display size and is appended to
            // showImgs.
            List<String> paths = Matisse.obtainPathResult(data);
            for (int i = 0; i < paths.size(); i++) {
                Size imageSize = getImageSize(paths.get(i));
                ImageBean iotem = new ImageBean();
                iotem.setWidth(imageSize.getWidth());
                iotem.setHeight(imageSize.getHeight());
                iotem.setPath(paths.get(i));
                showImgs.add(iotem);
            }

            adapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onClick(View view) {
        // Each case unchecks the previously selected label, checks the tapped one, records it in
        // selectView and stores its reason key in type for the report.
        switch (view.getId()) {
            case R.id.select_content:
                DrawableUtil.setLeftDrawable(this, selectView, R.mipmap.choice_box_false, true);
                DrawableUtil.setLeftDrawable(this, selectContent, R.mipmap.choice_box_true, true);
                selectView = selectContent;
                type = "post";
                break;
            case R.id.select_fake:
                DrawableUtil.setLeftDrawable(this, selectView, R.mipmap.choice_box_false, true);
                DrawableUtil.setLeftDrawable(this, selectFake, R.mipmap.choice_box_true, true);
                selectView = selectFake;
                type = "pretend";
                break;
            case R.id.select_cheat:
                DrawableUtil.setLeftDrawable(this, selectView, R.mipmap.choice_box_false, true);
                DrawableUtil.setLeftDrawable(this, selectCheat, R.mipmap.choice_box_true, true);
                selectView = selectCheat;
                type = "scam";
                break;
            case R.id.select_rests:
                DrawableUtil.setLeftDrawable(this, selectView, R.mipmap.choice_box_false, true);
                DrawableUtil.setLeftDrawable(this, selectRests, R.mipmap.choice_box_true, true);
                selectView = selectRests;
                type = "undefined";
                break;
            case R.id.select_tort:
                DrawableUtil.setLeftDrawable(this, selectView, R.mipmap.choice_box_false, true);
                DrawableUtil.setLeftDrawable(this, selectTort, R.mipmap.choice_box_true, true);
                selectView = selectTort;
                type = "tort";
                break;
            case R.id.select_theft:
                DrawableUtil.setLeftDrawable(this, selectView, R.mipmap.choice_box_false, true);
                DrawableUtil.setLeftDrawable(this, selectTheft, R.mipmap.choice_box_true, true);
                selectView = selectTheft;
                type = "theft";
                break;
            case R.id.select_bad:
                DrawableUtil.setLeftDrawable(this, selectView, R.mipmap.choice_box_false, true);
                DrawableUtil.setLeftDrawable(this, selectBad, R.mipmap.choice_box_true, true);
                selectView = selectBad;
                type = "unfriendly";
                break;


            default:
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Size getImageSize(String imagePath) {
        int width = 0;
        int height = 0;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image header is read, so no pixel memory is allocated; if the file cannot be
        // decoded, BitmapFactory leaves both outWidth and outHeight at -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        width = options.outWidth;
        height = options.outHeight;

        // 检查图片方向
        int orientation = getImageOrientation(imagePath);
        // A quarter-turn rotation swaps the sides, e.g. a 4000 x 3000 file tagged ROTATE_90 yields
        // Size(3000, 4000).
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            int temp = width;
            width = height;
            height = temp;
        }

        return new Size(width, height);
    }

    private int getImageOrientation(String imagePath) {
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            // Falls back to ORIENTATION_NORMAL when the tag is absent, and also when the file
            // cannot be read, so the size is left unswapped.
            return exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );
        } catch (IOException e) {
            e.printStackTrace();
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }
}
