/*
 * Edits an existing post: it loads the post's title, cover and ordered content blocks, lets the
 * user add, reorder or delete text and image blocks, and lets the user replace the cover through a
 * picker and a crop screen. Saving first validates the blocks and the title. It then uploads each
 * locally picked image on a background thread through the presenter, and every reply arrives in
 * onLoadSuccess. That method writes the returned server path into UpContents at the echoed chunk
 * index, and once the count of replies reaches imgSize it sends the whole article as JSON. The
 * upload loop and the callbacks share imgSize, nowUpProgress, isLose and isSaving, and LoadFail
 * resets them so a later save can start again.
 */
package com.quanonor.bsuw.V3home.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.RedactLongTextAdapter;
import com.quanonor.bsuw.V3home.presenter.ArticlePresenter;
import com.quanonor.bsuw.V3model.RedactContentBean;
import com.quanonor.bsuw.V3model.UpBean.UpRedactArticleBean;
import com.quanonor.bsuw.V3model.UpLoadImgBean;
import com.quanonor.bsuw.V3model.basebean.ImageBean;
import com.quanonor.bsuw.V3model.basebean.RedactContentBody;
import com.quanonor.bsuw.V3util.ChoiceImgUtils;
import com.quanonor.bsuw.V3util.ListUtils;
import com.quanonor.bsuw.V3util.PermissionUtils;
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

import retrofit2.Response;

/**
 * Screen for editing a saved article; the presenter delivers every network result to onLoadSuccess
 * or onLoadFail.
 */
@CreatePresenter(ArticlePresenter.class)
public class RedactActivity extends BaseActivity<IBaseView, ArticlePresenter> implements IBaseView<Response> {
    private RecyclerView rvLongText;
    private LinearLayout llAddText;
    private LinearLayout llAddImg;
    private RedactLongTextAdapter adapter;
    /**
     * Blocks shown by the adapter, which holds this same list, so any change here must be followed
     * by an adapter notify.
     */
    private List<RedactContentBody> contents;
    /**
     * Number of image and cover blocks with local files that still need uploading; a save waits
     * for this many upload replies before publishing.
     */
    private int imgSize = 0;
    private int textSize = 0;
    /**
     * Upload replies received in the current save; it also drives the progress bar.
     */
    private int nowUpProgress = 0;
    private List<ImageBean> covers;
    /**
     * Deep copy of contents that is sent to the server; uploaded paths are written into it by
     * index, so its order must match contents when the uploads start.
     */
    private List<RedactContentBody> UpContents;
    private Handler handler;
    private ProgressDialog pd;
    /**
     * Set by LoadFail; it stops the upload loop and makes later upload replies be ignored.
     */
    private boolean isLose;
    /**
     * Blocks a second save while one is running; only LoadFail clears it, and a successful save
     * finishes the screen.
     */
    private boolean isSaving;
    private TextView tvAddCover, tvReplaceCover;
    private ImageView ivCover;
    private EditText etTitle;
    /**
     * True once the user has cropped a new cover, which then lives in contents as a "cover" block.
     */
    private boolean isCovers;
    /**
     * The loaded post; its first image is reused as the cover when no new cover was chosen.
     */
    private RedactContentBean contentBean;
    private String post_id;

    private final static String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final int REQUEST_CODE_PERMISSIONS = 123;
    private AlertDialog alertDialog;
    private CustomToast customToast;
    private String title;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_redact;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .keyboardEnable(true)
                .init();
        rvLongText = findViewById(R.id.rv_longtext);
        llAddText = findViewById(R.id.ll_add_text);
        llAddImg = findViewById(R.id.ll_add_img);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        initToken();
        initId();
        // Post id from the launching intent, used both to load and to save.
        post_id = getIntent().getStringExtra("post_id");
        covers = new ArrayList<>();
        contents = new ArrayList<>();
        UpContents = new ArrayList<>();
        handler = new Handler();
        adapter = new RedactLongTextAdapter(contents);
        View view = LayoutInflater.from(this).inflate(R.layout.publish_longtext_head, null);
        // Binds the header's cover and title views, which onLoadSuccess fills once the post has
        // loaded.
        initHead(view);
        adapter.setHeaderView(view);
        rvLongText.setLayoutManager(new LinearLayoutManager(this));
        rvLongText.setAdapter(adapter);
        setListener();
        // The load result comes back to onLoadSuccess as a RedactContentBean.
        getPresenter().getRedactContent(post_id, userToken.getToken_type() + " " + userToken.getAccess_token());
    }

    /**
     * The post being edited already has a cover, so only the replace button is shown. On Android M
     * and above a missing read-storage permission first shows the explanation dialog with code 0;
     * otherwise the single-image cover picker opens at once.
     */
    private void initHead(View view) {
        tvAddCover = view.findViewById(R.id.tv_add_cover);
        tvReplaceCover = view.findViewById(R.id.tv_replace_cover);
        tvAddCover.setVisibility(View.GONE);
        tvReplaceCover.setVisibility(View.VISIBLE);
        ivCover = view.findViewById(R.id.iv_cover);
        etTitle = view.findViewById(R.id.et_title);
        tvReplaceCover.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean hasRecordingPermission = hasRecordingPermission();
                Log.e("TAG", "onClick: hasRecordingPermission == " + hasRecordingPermission);
                // 检查是否已经获取权限
                if (!hasRecordingPermission) {
                    showPermissionRequestDialog("相机信息授权提示\n",
                            "为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能",
                            0);
                } else {
                    performActionAfterPermissionGranted();
                }
            } else {
                performActionAfterPermissionGranted();
            }
        });

    }


    /**
     * Validates in order: the first empty text block is scrolled to and stops the save, then the
     * title must be non-empty and at least 2 characters, then at least one "img" block and one
     * "text" block must exist. "cover" blocks count toward neither. The isSaving check comes after
     * validation, so a rejected attempt never locks saving.
     */
    public void SaveRedact(View view) {
        int imgCount = 0;
        int textCount = 0;
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).getType().equals("img")) {
                imgCount++;
            } else if (contents.get(i).getType().equals("text")) {
                if (TextUtils.isEmpty(contents.get(i).getText())) {
                    rvLongText.smoothScrollToPosition(i);
                    ShowToast("请在内容中填写您的正文");
                    return;
                } else {
                    textCount++;
                }
            }
        }

        if (TextUtils.isEmpty(etTitle.getText().toString())) {
            ShowToast("请输入标题");
            return;
        }

        if (etTitle.getText().length() < 2) {
            ShowToast("标题请输入2-20个字符");
            return;
        }

        if (imgCount == 0) {
            ShowToast("请您在内容里添加您的图片");
            return;
        }
        if (textCount == 0) {
            ShowToast("请在内容中添加您的正文");
            return;
        }
        if (isSaving) {
            return;
        }
        isSaving = true;
        // The upload runs on a plain thread, so its UI work is posted through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                upLoadImgs();
            }
        }).start();

    }


    /**
     * Runs on the background thread started by SaveRedact.
     */
    private void upLoadImgs() {
        // Copying keeps contents untouched while paths are rewritten, and it keeps the indices
        // equal so that chk_id maps back to the same block.
        UpContents.addAll(ListUtils.deepCopy(contents));
        isLose = false;
        // With no local images the article is published straight away, without the progress
        // dialog.
        if (imgSize == 0) {
            // 如果没有图片 直接发布
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showProgreesDialog("保存中...");
                }
            });
            PublishRedact();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ProgressShow(imgSize, "正在上传图片");
                }
            });
            // Example: for blocks [cover(local), text, img(http...), img(local)] with imgSize 2,
            // only indices 0 and 3 are uploaded, with chk_id "0" and "3", and the bar max is 2.
            for (int i = 0; !isLose && i < contents.size(); i++) {
                // 如果有图片 先上传
                if (contents.get(i).getType().equals("img") || contents.get(i).getType().equals("cover")) {
                    if (!contents.get(i).getUri().startsWith("http") && !contents.get(i).getUri().startsWith("www")) {
                        // A compressed copy is written to a newly generated path, and that copy is
                        // uploaded instead of the picked file.
                        String imgPath = ImageUtils.compressImage(contents.get(i).getUri(), FileUtils.generateImgePathInStoragePath(), 40);
                        upLoadImg(imgPath, i);
                    }

                }
            }
        }
    }

    /**
     * Sends one multipart form holding the file, the type "post" and the block index as chk_id.
     * The reply's chk_id is later used as the index into UpContents. If the compressed file is
     * missing, the save is aborted through LoadFail.
     */
    private void upLoadImg(String imgPath, int index) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(imgPath);
        // 创建文件对应的请求体
        if (file.exists()) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
            builder.addFormDataPart("file", file.getName(), requestFile);
            builder.addFormDataPart("type", "post");
            builder.addFormDataPart("chk_id", "" + index);
            getPresenter().upLoadImg("Bearer " + userToken.getAccess_token(), builder.build());
        } else {
            LoadFail();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ShowToast("文件解析错误，请重新上传");
                }
            });
        }
    }

    @Override
    public void onLoadSuccess(Response response) {
        // A refreshed token may come back in the authorization header; the first 7 characters, the
        // length of "Bearer ", are dropped and the rest is cached.
        if (response.headers().get("authorization") != null) {
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        if (response.code() == 200) {
            if (response.body() instanceof UpLoadImgBean) {
                // After a failure, replies still in flight must not advance progress or trigger a
                // publish.
                if (isLose) {
                    return;
                }
                nowUpProgress++;
                pd.setProgress(nowUpProgress);
                UpLoadImgBean LongTextBean = (UpLoadImgBean) response.body();
                // Replaces the local uri with the server image path in the copy that will be sent.
                UpContents.get(LongTextBean.getChk_id()).setPath(LongTextBean.getImg());
                // Example: with imgSize 2, the first reply sets progress to 1 and the second
                // reaches 2, which dismisses the bar and publishes.
                if (nowUpProgress == imgSize) {
                    pd.dismiss();
                    PublishRedact();
                }
            } else if (response.body() instanceof RedactContentBean) {
                // Load reply: the first image becomes the cover preview, then the title is set and
                // the existing blocks are appended to contents.
                contentBean = (RedactContentBean) response.body();
                ImageUtils.LoadImage(ivCover, contentBean.getData().getImgs().get(0).getUri());
                etTitle.setText(contentBean.getData().getTitle());
                contents.addAll(contentBean.getData().getContent().getData().getContent());
                adapter.notifyDataSetChanged();
            }
        } else if (response.code() == 204) {
            hideProgreesDialog();
            ShowToast("保存成功");
            Intent intent = new Intent();
            intent.putExtra("isRedact", true);
            setResult(RESULT_OK, intent);
            finish();
        } else if (response.code() == 401) {
            TokenOverdue(this);
        } else if (response.code() == 413) {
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
     * Builds the save request from UpContents once every upload has finished, or directly when
     * there was nothing to upload.
     */
    private void PublishRedact() {
        UpRedactArticleBean articleBean = new UpRedactArticleBean();
        articleBean.setTitle(etTitle.getText().toString());
        // A new cover is taken from the cover block's uploaded path and size, then removed from
        // the body so it is not sent as content.
        if (isCovers) {
            int coverPos = coverIndex(UpContents);
            ImageBean imageBean = new ImageBean();
            imageBean.setPath(UpContents.get(coverPos).getPath());
            imageBean.setWidth(UpContents.get(coverPos).getWidth());
            imageBean.setHeight(UpContents.get(coverPos).getHeight());
            covers.add(imageBean);
            articleBean.setImgs(covers);
            UpContents.remove(coverPos);
        } else {
            // Without a new cover, the first image of the loaded post is sent again as the cover.
            ImageBean imageBean = new ImageBean();
            imageBean.setPath(contentBean.getData().getImgs().get(0).getPath());
            imageBean.setWidth(contentBean.getData().getImgs().get(0).getWidth());
            imageBean.setHeight(contentBean.getData().getImgs().get(0).getHeight());
            covers.add(imageBean);
            articleBean.setImgs(covers);
        }
        articleBean.setBody(UpContents);
        Gson gson = new Gson();
        String json = gson.toJson(articleBean);
        RequestBody requestBody = RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), json);
        getPresenter().saveRedact(post_id, "Bearer " + userToken.getAccess_token(), requestBody);
    }


    /**
     * Returns the index of the first "cover" block, or 0 when there is none.
     */
    private int coverIndex(List<RedactContentBody> list) {
        for (int i = 0; i < list.size(); i++) {
            if ("cover".equals(list.get(i).getType())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Resets every piece of save state so the next SaveRedact copies contents again; covers is
     * cleared because PublishRedact appends to it.
     */
    private void LoadFail() {
        hideProgreesDialog();
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        nowUpProgress = 0;
        isLose = true;
        isSaving = false;
        UpContents.clear();
        covers.clear();
    }


    /**
     * 设置图片上传进度对话框
     */
    private void ProgressShow(int progressIntMaxValue, String message) {
        // A new dialog is created for each save and kept in pd, which onLoadSuccess advances and
        // LoadFail dismisses.
        pd = new ProgressDialog(this);
        pd.setCancelable(false);// 设置是否可以通过点击Back键取消
        pd.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        //设置进度条风格
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(message);
        //设置进度条的最大的值
        pd.setMax(progressIntMaxValue);
        pd.show();
    }

    private void setListener() {
        llAddText.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                // Evaluates to 0 only when exactly 99 blocks exist; for example, 98 blocks gives
                // 1.
                int text_num = 99 - contents.size() == 0 ? 0 : 1;

                if (text_num == 0) {
                    ShowToast("内容最多可添加99条");
                    return;
                }
                addContent("text", null);
                adapter.notifyDataSetChanged();
                // Because of the header row, contents.size() is the adapter position of the new
                // last block.
                rvLongText.smoothScrollToPosition(contents.size());
            }
        });
        llAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows at most 9 images per pick and at most 99 blocks in total; for example, 95
                // blocks gives 4 and 99 blocks gives 0.
                int img_num = 99 - contents.size() >= 9 ? 9 : 99 - contents.size();

                if (img_num == 0) {
                    ShowToast("内容最多可添加99条");
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean hasRecordingPermission = hasRecordingPermission();
                    Log.e("TAG", "onClick: hasRecordingPermission == " + hasRecordingPermission);
                    // 检查是否已经获取权限
                    if (!hasRecordingPermission) {
                        // Code 2 makes the permission flow end by opening this content-image
                        // picker.
                        showPermissionRequestDialog("相机信息授权提示\n",
                                "为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能",
                                2);
                    } else {
                        ChoiceImgUtils.ActivityChoiceImg(RedactActivity.this, img_num, 23);
                    }
                } else {
                    ChoiceImgUtils.ActivityChoiceImg(RedactActivity.this, img_num, 23);
                }

            }
        });

        // Deleting a local image lowers imgSize to match upLoadImgs, which uploads only
        // non-http/www images; the adapter removes the item from the shared contents list.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_delete:
                        if (contents.get(position).getType().equals("img")) {
                            if (!contents.get(position).getUri().startsWith("http") && !contents.get(position).getUri().startsWith("www")) {
                                imgSize--;
                            }
                        } else if (contents.get(position).getType().equals("text")) {
                            textSize--;
                        }
                        adapter.remove(position);
                        break;
                    case R.id.tv_move_up:
                        if (position > 0) {
                            // Moves are swaps within contents, and the bound checks keep them
                            // within the list.
                            Collections.swap(contents, position, position - 1);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case R.id.tv_move_down:
                        if (position + 1 < contents.size()) {
                            Collections.swap(contents, position, position + 1);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Code 0 asks for the camera and any other code asks for storage. If the camera is granted,
     * the explanation dialog appears again with code 1, which asks for storage and then opens the
     * cover picker. If storage is granted, code 2 opens the content picker. A partial grant does
     * nothing, and a denial forwarded to settings opens the app's permission settings.
     */
    private void requestRecordingPermission(int v) {
        // 0: 相机权限；其他: 存储权限
        String[] strings1 = new String[]{Manifest.permission.CAMERA};
        String[] strings2 = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        String[] activePermissions = v == 0 ? strings1 : strings2;
        PermissionX.init(this)
                .permissions(activePermissions)
                .onForwardToSettings((scope, deniedList) -> {
                    PermissionUtils.goToAppPermissionsSettings(this);
                })
                .request((allGranted, grantedList, deniedList) -> {
                    if (!allGranted) {
                        return;
                    }
                    // 在权限授予后执行相应的操作
                    if (v == 0) {
                        showPermissionRequestDialog("相机信息授权提示\n",
                                "为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能",
                                1);
                    } else if (v == 2) {
                        ChoiceImgUtils.ActivityChoiceImg(this, 99 - contents.size() >= 9 ? 9 : 99 - contents.size(), 23);
                    } else {
                        performActionAfterPermissionGranted();
                    }
                });
    }


    /**
     * "Allow" passes the same code on to requestRecordingPermission; alertDialog always refers to
     * the dialog shown most recently.
     */
    private void showPermissionRequestDialog(String title, String message, int v) {
        // 创建 AlertDialog.Builder 对象
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置对话框标题
        builder.setTitle(title);
        builder.setMessage(message);
        // 设置肯定按钮及其点击事件
        builder.setPositiveButton("允许", (dialog, which) -> {
            // 用户点击了“允许”按钮
            // 在这里执行授予权限的逻辑
            requestRecordingPermission(v);
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        });
        // 设置否定按钮及其点击事件
        builder.setNegativeButton("拒绝", (dialog, which) -> {
            // 用户点击了“拒绝”按钮
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        });

        // 创建并显示 AlertDialog
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Checks only the read-storage permission.
     */
    private boolean hasRecordingPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the picker for a single image under request code 23's sibling 24, which leads on to
     * cropping.
     */
    private void performActionAfterPermissionGranted() {
        ChoiceImgUtils.ActivityChoiceImg(this, 1, 24);
        Log.e("TAG", "performActionAfterPermissionGranted:在这里执行权限被授予后的操作 ");
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        List<String> Pathlist;
        Intent intent;
        int i = 0;
        switch (requestCode) {
            case 23:
                Pathlist = Matisse.obtainPathResult(data);
                for (i = 0; i < Pathlist.size(); i++) {
                    addContent("img", Pathlist.get(i));
                }
                adapter.notifyDataSetChanged();
                rvLongText.smoothScrollToPosition(contents.size());
                break;
            case 24:
                Pathlist = Matisse.obtainPathResult(data);
                intent = new Intent(this, CropImageActivity.class);
                intent.putExtra("imgPath", Pathlist.get(0));
                startActivityForResult(intent, 4);
                break;
            case 4:
                File cropImg = (File) data.getSerializableExtra("cropImg");
                // 裁剪后获取到图片的路径，进行需要的操作
                Glide.with(RedactActivity.this).load(Uri.fromFile(cropImg)).into(ivCover);
                if (cropImg != null && cropImg.exists()) {
                    if (isCovers) {
                        // The old cover is removed and imgSize lowered because addContent below
                        // counts the new cover again.
                        contents.remove(coverIndex(contents));
                        imgSize--;
                    } else {
                        isCovers = true;
                    }
                    addContent("cover", cropImg.getAbsolutePath());
                }
                break;
        }
    }

    /**
     * Text blocks start empty with no uri or size. Image and cover blocks record their on-screen
     * dimensions, and cover blocks go to index 0. Both image kinds raise imgSize.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void addContent(String type, String imgPath) {
        if (type.equals("img")) {
            Size size = getImageSize(imgPath);
            RedactContentBody Content = new RedactContentBody(type, imgPath, size.getWidth(), size.getHeight());
            contents.add(Content);
            imgSize++;
        } else if (type.equals("text")) {
            RedactContentBody Content = new RedactContentBody(type, null, null, null);
            contents.add(Content);
            textSize++;
        } else if (type.equals("cover")) {
            Size size = getImageSize(imgPath);
            RedactContentBody Content = new RedactContentBody(type, imgPath, size.getWidth(), size.getHeight());
            contents.add(0, Content);
            imgSize++;
        }
    }

    /**
     * Decodes only the bounds, so no pixels are loaded; BitmapFactory sets width and height to -1
     * when the file cannot be decoded. Example: a 4000x3000 photo tagged as rotated 90 degrees is
     * reported as 3000x4000.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Size getImageSize(String imgPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imgPath, options);
        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;
        // 如果图片旋转了，需要交换宽和高
        int rotation = getImageOrientation(imgPath);
        if (rotation == ExifInterface.ORIENTATION_ROTATE_90 || rotation == ExifInterface.ORIENTATION_ROTATE_270) {
            int temp = imgWidth;
            imgWidth = imgHeight;
            imgHeight = temp;
        }

        return new Size(imgWidth, imgHeight);
    }

    /**
     * If the EXIF data cannot be read, it falls back to normal orientation, so no width and height
     * swap takes place.
     */
    private static int getImageOrientation(String imagePath) {
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ExifInterface.ORIENTATION_NORMAL;
    }

}
