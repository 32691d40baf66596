/*
 * Lets the user compose a long article as an ordered list of text and image blocks under a title
 * header, then upload and publish it. Tapping publish validates the blocks, snapshots them into
 * upContents and, on a worker thread, compresses and uploads each image. Each upload reply carries
 * back its block index, so its image reference replaces the local path at that index. Once every
 * image has succeeded, the article JSON goes out through the presenter. All replies meet in
 * onLoadSuccess and are told apart by status code and body type, while the counters and the isLose
 * and isReleased flags carry state between the attempts.
 */
package com.quanonor.bsuw.V3home.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.PublishLongTextAdapter;
import com.quanonor.bsuw.V3home.presenter.ArticlePresenter;
import com.quanonor.bsuw.V3model.UpBean.UpArticleBean;
import com.quanonor.bsuw.V3model.UpLoadImgBean;
import com.quanonor.bsuw.V3model.basebean.ContentBody;
import com.quanonor.bsuw.V3model.basebean.ImageBean;
import com.quanonor.bsuw.V3model.eventBean.IntegrateEvent;
import com.quanonor.bsuw.V3util.ChoiceImgUtils;
import com.quanonor.bsuw.V3util.KeyBoardUtils;
import com.quanonor.bsuw.V3util.ListUtils;
import com.quanonor.bsuw.V3util.PermissionUtils;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.FileUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.view.dialog.CustomToast;
import com.permissionx.guolindev.PermissionX;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * 发布长文
 */
@CreatePresenter(value = ArticlePresenter.class)
public class PublishNoteActivity extends BaseActivity<IBaseView, ArticlePresenter> implements IBaseView<Response> {

    private RecyclerView rvNote;
    /**
     * Backing list handed to the adapter, so additions and swaps here show up after
     * notifyDataSetChanged; its indices are also the indices used as chk_id.
     */
    private List<ContentBody> list;//点击选择 图片跟文本的时候  保存的是图片 file路径  和 编辑的文本

    /**
     * Filled in PublishArticle with the first image block of upContents and emptied again by
     * LoadFail.
     */
    private List<ImageBean> covers;//上传成功以后 要设置为封面的图片

    /**
     * Raised in addContent for each "img" block and lowered when one is deleted; it is both the
     * progress maximum and the number of successful uploads needed before publishing.
     */
    private int imgSize = 0;//上传图片的数量
    private int nowUpProgress = 0;//上传图片的进度
    /**
     * Kept in step with the "text" blocks; publishing is refused while it is zero.
     */
    private int textSize = 0;//文本框的数量


    /**
     * Indexed like list, so an upload reply's chk_id selects the block whose path is replaced with
     * the server's image reference.
     */
    private List<ContentBody> upContents;//上传成功以后 替换了图片路径的 发布内容
    private boolean isLose;//记录是否上传失败，用成员变量，方便让下次循环跳过。

    private PublishLongTextAdapter adapter;
    private LinearLayout llAddText, llAddImg;
    private RelativeLayout rlPublish;

    private ProgressDialog pd;
    private Handler handler;

    /**
     * Set only after validation passes and cleared only by LoadFail, so repeated taps during an
     * upload are ignored.
     */
    private boolean isReleased; // 是否正在发布

    private EditText etTitle;

    private String title;

    private boolean isTask;//任务进入传多的参数 true/false区别直接返回和返回到任务

    /**
     * Read from the launching intent, defaulting to 0, and forwarded to completeIntegrateTask.
     */
    private int stage_id;


    /**
     * Kept so the dialog's button handlers can dismiss the dialog that was last built.
     */
    private AlertDialog alertDialog;

    private CustomToast customToast;
    // 定义一个请求码
    private static final int REQUEST_CODE_PERMISSIONS = 123;
    // 定义所需权限
    private static final String[] REQUIRED_PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE

    };


    private boolean isStorage = true;

    @Override
    public void initView() {
        // Gives a white status bar with dark icons, and keyboardEnable lets the layout adjust when
        // the soft keyboard opens.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .keyboardEnable(true)
                .init();
        rvNote = findViewById(R.id.rv_note);

        llAddImg = findViewById(R.id.ll_add_img);
        llAddText = findViewById(R.id.ll_add_text);
        rlPublish = findViewById(R.id.rl_publish);


    }


    @Override
    public int getViewLayoutId() {
        return R.layout.activity_publish_note;
    }


    @Override
    public void initData(Bundle savedInstanceState) {

        initToken();

        initId();

        isTask = getIntent().getBooleanExtra("isTask", false);
        stage_id = getIntent().getIntExtra("stage_id", 0);

        // Created on the thread running initData; the upload worker posts dialog and toast work
        // through it.
        handler = new Handler();
        list = new ArrayList<>();
        covers = new ArrayList<>();

        upContents = new ArrayList<>();

        adapter = new PublishLongTextAdapter(list);

        rvNote.setLayoutManager(new LinearLayoutManager(this));
        rvNote.setAdapter(adapter);
        // The title field lives in a header view rather than in list, so the list holds only
        // content blocks and the last block sits at adapter position list.size().
        View inflate = LayoutInflater.from(this).inflate(R.layout.publish_note_list_head, null);
        etTitle = inflate.findViewById(R.id.et_title);
        adapter.setHeaderView(inflate);

        setListener();
    }

    /**
     * 上传RecyclerView中文本和图片
     * 先将图片上传，成功后拿到文件路径  再发布文章
     */
    private void upLoadImgs() {

        // Compression and request setup run off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared at the start of every attempt so that a failure left over from an
                // earlier attempt does not stop this one.
                isLose = false;
                // Snapshot of the blocks taken before any upload, so replies edit the copy while
                // list keeps the local file paths for a retry.
                upContents.addAll(ListUtils.deepCopy(list));//拷贝list的深拷贝数据
                if (imgSize == 0) {//如果没有图片，就不执行上传图片
                    PublishArticle();
                } else {
                    // The progress dialog is a UI object, so it is built through the handler
                    // rather than on this worker thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ProgressShow(imgSize);
                        }
                    });
                    // Requests are started without waiting for their replies; the loop stops early
                    // only when LoadFail has already run, for example because a compressed file is
                    // missing.
                    for (int i = 0; i < list.size() && !isLose; i++) {//没有失败，我就循环上传图片
                        if (list.get(i).getType().equals("img") || list.get(i).getType().equals("cover")) {
                            // A compressed copy is written to a freshly generated storage path,
                            // and that copy is the file that gets uploaded.
                            String path = ImageUtils.compressImage(list.get(i).getPath(), FileUtils.generateImgePathInStoragePath(), 40);//生成压缩文件
                            upLoadImg(path, i);//上传
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * 单张图片上传
     */
    private void upLoadImg(String path, int i) {
        // The form carries three parts: the file, the fixed type "post" and chk_id, the block's
        // index.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        File file = new File(path);
        // If the compressed file is absent, the whole batch is failed rather than skipping this
        // image.
        if (null != file && file.exists()) {
            RequestBody imgBody = RequestBody.create(MediaType.parse("image/*"), file);
            builder.addFormDataPart("file", file.getName(), imgBody);
        } else {
            LoadFail();
            // This branch runs on the worker thread, so the toast is posted to the handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ShowToast("文件解析错误，请重新上传");
                }
            });
            return;
        }
        builder.addFormDataPart("type", "post");
        // The server echoes this index in UpLoadImgBean.getChk_id(), which is how onLoadSuccess
        // finds the block to update.
        builder.addFormDataPart("chk_id", i + "");
        ApiFactoryV3.getwApi().upLoadImg("Bearer " + userToken.getAccess_token(), builder.build())
                .compose(ApiUtils.getScheduler())
                .subscribe(
                        response -> {
                            // Upload replies go into the same onLoadSuccess as presenter replies
                            // and are recognised there by their UpLoadImgBean body.
                            onLoadSuccess(response);
                        },
                        e -> {
                            LoadFail();
                            ShowToast("图片上传失败,请重新发布");
                        }
                );

    }


    /**
     * 发布
     */
    private void PublishArticle() {

        UpArticleBean articleBean = new UpArticleBean();
        articleBean.setUser_id(userId.getUser_id() + "");

        articleBean.setClass_id("moment_diary");
        articleBean.setType("article");

        articleBean.setTitle(etTitle.getText().toString());
        articleBean.setBody(upContents);
        // The cover is the first "img" block of upContents, which by now holds its uploaded path.
        // For example, [text, imgA, imgB] gives covers [imgA] with imgA's width and height;
        // "cover" blocks are not picked here.
        if (imgSize > 0) {//有图片时，取第一张图片作为封面
            for (int i = 0; i < upContents.size(); i++) {
                if (upContents.get(i).getType().equals("img")) {
                    ImageBean imageBean = new ImageBean();
                    imageBean.setPath(upContents.get(i).getPath());
                    imageBean.setWidth(upContents.get(i).getWidth());
                    imageBean.setHeight(upContents.get(i).getHeight());
                    covers.add(imageBean);
                    articleBean.setImgs(covers);
                    break;
                }
            }
        }


        // The bean is serialized with Gson and sent as a JSON request body; the reply comes back
        // through onLoadSuccess or onLoadFail.
        Gson gson = new Gson();
        String jsonContent = gson.toJson(articleBean);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonContent);

        getPresenter().PublishArticle("Bearer " + userToken.getAccess_token(), requestBody);

    }

    @Override
    public void onLoadSuccess(Response o) {

        // A refreshed token may come back in the authorization header; substring(7) drops the
        // seven-character "Bearer " prefix before the token is stored and cached.
        if (null != o.headers().get("authorization")) {
            userToken.setAccess_token(o.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }

        // A 200 is acted on only when the body is an upload result.
        if (o.code() == 200) {
            if (o.body() instanceof UpLoadImgBean) {
                // Once a failure has been recorded, any upload replies that arrive later are
                // dropped.
                if (isLose) {
                    return;
                }
                nowUpProgress++;
                pd.setProgress(nowUpProgress);
                UpLoadImgBean upLoadImgBean = (UpLoadImgBean) o.body();
                upContents.get(upLoadImgBean.getChk_id()).setPath(upLoadImgBean.getImg());
                // The article is published after the last success; with imgSize 3, this happens on
                // the third reply.
                if (nowUpProgress == imgSize) {
                    pd.dismiss();
                    PublishArticle();
                }
            }
        } else if (o.code() == 201) {
            ShowToast("发布成功");
            if (isTask) {//如果现在发布的是任务日记
                getPresenter().completeIntegrateTask("Bearer " + userToken.getAccess_token(), o.headers().get("Location"), stage_id);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else if (o.code() == 204) {
            EventBus.getDefault().post(IntegrateEvent.getInstance("daily"));
            finish();
        } else if (o.code() == 401) {
            TokenOverdue(this);
        } else if (o.code() == 413) {
            LoadFail();
            ShowToast("文件太大了,请重新上传");
        } else {
            LoadFail();
            ShowToast("发布失败,请重新发布");
        }

    }

    @Override
    public void onLoadFail(String msg) {
        LoadFail();
        ShowToast("发布失败,请重新发布");
    }

    /**
     * Resets the attempt so the publish button works again. isLose halts the upload loop and makes
     * later replies ignored, and upContents and covers are emptied so the next attempt starts from
     * a fresh copy.
     */
    private void LoadFail() {
        if (null != pd && pd.isShowing()) {
            pd.dismiss();
        }
        nowUpProgress = 0;
        isLose = true;
        covers.clear();
        upContents.clear();
        isReleased = false;
    }


    private void ProgressShow(int size) {
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置风格为长进度条
        pd.setMessage("正在上传图片");//设置ProgressDialog 提示信息

        pd.show();//让ProgressDialog显示
        // The maximum is the image count, matched one step per successful upload in onLoadSuccess.
        pd.setMax(size);//设置ProgressDialog 的进度条总数
    }

    private void setListener() {
        rlPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while an attempt is running.
                if (isReleased) {
                    return;
                }


                if (TextUtils.isEmpty(etTitle.getText().toString())) {
                    ShowToast("请输入标题");
                    return;
                }
                // Only the minimum length of 2 is checked here.
                if (etTitle.getText().length() < 2) {
                    ShowToast("标题请输入2-20个字符");
                    return;
                }
                if (textSize == 0) {
                    ShowToast("请在内容中添加您的正文");
                    return;
                }

                // Every text block must hold text before anything is uploaded.
                for (int i = 0; i < list.size(); i++) {//循环判断文本框是否为空
                    if (list.get(i).getType().equals("text")) {
                        if (TextUtils.isEmpty(list.get(i).getText())) {
                            ShowToast("请在内容中填写您的正文");
                            return;
                        }
                    }
                }
                // Set before the upload thread starts, so a second tap during compression is
                // already ignored.
                isReleased = true;
                upLoadImgs();//先上传文本和图片

            }
        });

        llAddText.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                // Text and image blocks share the limit of 99 entries.
                int contentSize = 99 - list.size();//最多可添加99条内容
                if (contentSize == 0) {
                    ShowToast("内容最多可添加99条");
                    return;
                }
                addContent("text", null);

                adapter.notifyDataSetChanged();
                // Because of the header, adapter position list.size() is the block just added.
                rvNote.smoothScrollToPosition(list.size());
            }
        });


        llAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the smaller of 9 and the remaining room, e.g. 95 blocks gives 4; only its
                // zero case is acted on here.
                int assist = (99 - list.size()) < 9 ? 99 - list.size() : 9;//每次类型最多9条，剩下的不足9条，就兜底；
                if (assist == 0) {
                    ShowToast("内容最多可添加99条");
                    return;
                }
                // From API 23 on, a missing read-storage permission first brings up an explanation
                // dialog that starts the camera step of the permission chain (f = 0).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.e("TAG", "onClick: hasRecordingPermission == " + hasRecordingPermission());
                    if (!hasRecordingPermission()) {
                        showPermissionRequestDialog(
                                "相机信息授权提示\n",
                                "为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能", 0);

                    } else {
                        performActionAfterPermissionGranted();
                    }

                } else {// 低于Android 6.0的版本直接继续执行操作
                    performActionAfterPermissionGranted();
                }
            }
        });

        // A delete lowers the matching counter before the block is removed, so imgSize and
        // textSize stay equal to the counts of each type. Moves swap neighbouring blocks within
        // the list's bounds.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_delete:
                        if (list.get(position).getType().equals("img")) {
                            imgSize--;
                        } else if (list.get(position).getType().equals("text")) {
                            textSize--;
                        }
                        adapter.remove(position);
                        break;
                    case R.id.tv_move_up:
                        if (position > 0) {
                            Collections.swap(list, position, position - 1);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case R.id.tv_move_down:
                        if (position < list.size() - 1) {
                            Collections.swap(list, position, position + 1);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });
    }


    private boolean hasRecordingPermission() {
        // Only READ_EXTERNAL_STORAGE is tested to decide whether the picker can open directly.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 发起权限请求 并且检查当前权限获取状态
     */

    private void requestRecordingPermission(int f) {
        // The chain runs as: f = 0 asks for the camera; once that is granted, the dialog is shown
        // again with f = 1 to ask for storage, and once that is granted the picker opens. Any
        // denial stops the chain.
        String[] permissions;
        //核查当前权限获取情况 f=0 则是相机 f=1则是读写文件
        if (f == 0) {
            permissions = new String[]{Manifest.permission.CAMERA};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }

        // When PermissionX forwards the denied permissions to settings, the app's permission
        // settings screen is opened.
        PermissionX.init(this)
                .permissions(permissions)
                .onForwardToSettings((scope, deniedList) -> PermissionUtils.goToAppPermissionsSettings(PublishNoteActivity.this))
                .request((allGranted, grantedList, deniedList) -> {
                    //权限获取成功
                    if (allGranted) {
                        if (f == 0) {//获取到相机权限  再请求读写权限
                            showPermissionRequestDialog(
                                    "相机信息授权提示\n",
                                    "为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能", 1);
                        } else {//读写权限也已获取，去选择图片
                            performActionAfterPermissionGranted();
                        }
                    }
                });
    }


    /**
     * 弹出权限描述提供更加合理的请求理由
     */

// f=0 则是相机 f=1则是读写文件
    private void showPermissionRequestDialog(String title, String message, int f) {
        // 构建对话框或提示框以展示权限请求的描述
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // Only the allow button starts a permission request; deny just dismisses the dialog.
        builder.setPositiveButton("允许", (dialog, which) -> {
            // 用户点击允许按钮时请求对应权限
            requestRecordingPermission(f);
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        });
        builder.setNegativeButton("拒绝", (dialog, which) -> {
            // 用户点击拒绝按钮时关闭对话框
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();


    }


    // 权限已获取，打开图片选择
    private void performActionAfterPermissionGranted() {
        // Request code 23 is the one onActivityResult matches to read the picked images.
        ChoiceImgUtils.ActivityChoiceImg(PublishNoteActivity.this, 1, 23);
        Log.e("TAG", "performActionAfterPermissionGranted:在这里执行权限被授予后的操作 ");
    }

    /**
     * 图片选择返回
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK together with request code 23 is handled; each chosen path becomes an
        // "img" block, in the order returned.
        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                    case 23: {// 图片选择 回调
                        List<String> picList = Matisse.obtainPathResult(data);
                        for (int i = 0; i < picList.size(); i++) {
                            addContent("img", picList.get(i));
                        }
                        adapter.notifyDataSetChanged();
                        rvNote.smoothScrollToPosition(list.size());
                    }
                }
            }
            break;

        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void addContent(String type, String data) {

        // Image blocks are measured once, when added. Text blocks start with null path, width and
        // height, and their text is filled in later.
        if (type.equals("img")) {
            Size size = getImageSize(data);
            ContentBody content = new ContentBody(type, data, size.getWidth(), size.getHeight());
            list.add(content);
            imgSize++;
        } else if (type.equals("text")) {
            ContentBody content = new ContentBody(type, null, null, null);
            list.add(content);
            textSize++;
        }
    }

    /**
     * 通过设置inJustDecodeBounds，返回null.获取图片的宽高值.并方向参数判断是否需要调换宽高值  部分手机拍摄图片会控制旋转角度，在应用展示的时候就会发生角度翻转
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Size getImageSize(String path) {
        // inJustDecodeBounds reads only the dimensions and decodes no pixels; if the file cannot
        // be decoded, the out sizes are -1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        //图片的宽高
        int width = options.outWidth;
        int height = options.outHeight;
        //更正宽高
        int orientation = getImageOrientation(path);
        // EXIF orientations 6 and 8 are 90° and 270° rotations, so the sides are swapped; for
        // example, 4000x3000 stored with orientation 6 is reported as 3000x4000.
        if ((orientation == 6) || (orientation == 8)) {
            int swap = width;
            width = height;
            height = swap;
        }

        return new Size(width, height);
    }

    /**
     * 获取图片的方向（角度）。旋转了90或270度需要调换宽高
     */
    private static int getImageOrientation(String imagePath) {
        // Defaults to 1 (normal) when the EXIF data cannot be read, so no swap happens.
        int result = 1;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            result = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch-down outside the focused field the keyboard is hidden, and the event is
        // consumed if hiding succeeded.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyBoardUtils.isShouldHideKeyboard(v, ev)) {
                if (KeyBoardUtils.hideKeyboard(v.getWindowToken(), PublishNoteActivity.this))
                    return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
