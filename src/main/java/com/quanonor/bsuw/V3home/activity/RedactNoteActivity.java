/*
 * Lets the user edit an existing post. It loads the post's title and ordered text and image blocks
 * from the server, lets the user add, delete and reorder blocks, and then saves the result. Saving
 * first checks the input. Then, on a background thread, it copies the blocks into UpContents and
 * uploads each locally picked image, tagging every upload with its block index as chk_id. Each
 * upload reply writes the returned server path into the copied block at that index, and after the
 * last reply PublishRedact sends the title, a cover and all blocks as JSON. A 204 reply closes the
 * activity, while any failure runs LoadFail, which resets the shared save state so the user can
 * try again.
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
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.permissionx.guolindev.request.ForwardScope;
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
 * The presenter named by the annotation makes the network calls, and every reply, whatever call
 * produced it, comes back through onLoadSuccess, which routes it by status code and body type.
 */
@CreatePresenter(ArticlePresenter.class)
public class RedactNoteActivity extends BaseActivity<IBaseView, ArticlePresenter> implements IBaseView<Response> {

    private static final int REQUEST_CODE_PERMISSIONS = 123;
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * Kept so the buttons of the permission explanation dialog can dismiss the dialog that showed
     * them; each new dialog overwrites it.
     */
    private AlertDialog alertDialog;
    private RecyclerView rvNote;
    private RedactLongTextAdapter adapter;
    private LinearLayout llAddText, llAddImg;
    private EditText etTitle;
    /**
     * Horizontal upload progress dialog, created only by ProgressShow, so it stays null until a
     * save with local images starts.
     */
    private ProgressDialog pd;
    /**
     * imgSize counts locally picked images that are not yet on the server and is the number of
     * upload replies needed before publishing; nowUpProgress counts the replies received; textSize
     * rises and falls as text blocks are added and deleted.
     */
    private int imgSize = 0, textSize = 0, nowUpProgress = 0;
    /**
     * Set by LoadFail when any step fails; it breaks the upload loop and makes later upload
     * replies be ignored.
     */
    private boolean isLose;
    /**
     * Blocks a second save while one is running; only LoadFail clears it, because a successful
     * save finishes the activity.
     */
    private boolean isSaving;
    /**
     * Holds the single cover image sent with the save; LoadFail clears it so a retry does not add
     * a second entry.
     */
    private List<ImageBean> covers;
    /**
     * contents backs the adapter and holds what the user edits; UpContents is a deep copy made at
     * save time, and uploaded server paths are written into this copy while contents keeps the
     * local paths.
     */
    private List<RedactContentBody> contents, UpContents;
    /**
     * post_id comes from the launching intent and identifies the post in both the load request and
     * the save request.
     */
    private String title, post_id;
    private CustomToast customToast;
    private Handler handler;
    private RedactContentBean contentBean;


    @Override
    public int getViewLayoutId() {
        return R.layout.activity_redact_note;
    }

    @Override
    public void initView() {
        // Dark status bar icons on a white bar; keyboardEnable makes the layout adjust when the
        // soft keyboard opens.
        ImmersionBar.with(this).statusBarDarkFont(true).
                fitsSystemWindows(true).statusBarColor(R.color.white).keyboardEnable(true).init();
        rvNote = findViewById(R.id.rv_note);
        llAddText = findViewById(R.id.ll_add_text);
        llAddImg = findViewById(R.id.ll_add_img);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        post_id = getIntent().getStringExtra("post_id");
        covers = new ArrayList<>();
        contents = new ArrayList<>();
        UpContents = new ArrayList<>();
        handler = new Handler();
        // The adapter is built on the contents list itself, so any change to that list needs a
        // notify call or an adapter method before it shows.
        adapter = new RedactLongTextAdapter(contents);
        rvNote.setLayoutManager(new LinearLayoutManager(this));
        rvNote.setAdapter(adapter);
        // The title field sits in the list header rather than the activity layout, so it scrolls
        // with the blocks and moves every block down one adapter position.
        View head = LayoutInflater.from(this).inflate(R.layout.publish_note_list_head, null);
        etTitle = head.findViewById(R.id.et_title);
        adapter.setHeaderView(head);
        setListener();
        // The loaded post arrives later in onLoadSuccess as a RedactContentBean; this header is
        // built from the token type, while uploads and saving write Bearer directly.
        getPresenter().getRedactContent(post_id,userToken.getToken_type()+" "+userToken.getAccess_token());
    }

    /**
     * Checks run in this order: every text block must be non-empty (the list scrolls to the first
     * empty one), the title must be present and at least 2 characters, and at least one text block
     * must exist.
     */
    public void SaveNoteRedact(View view) {
        // cont counts text blocks; an empty one returns early, so every block counted here has
        // text.
        int cont = 0;
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).getType().equals("text")) {
                if (TextUtils.isEmpty(contents.get(i).getText())) {
                    rvNote.smoothScrollToPosition(i);
                    ShowToast("请在内容中填写您的正文");
                    return;
                }
                cont++;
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
        if (cont == 0) {
            ShowToast("请在内容中添加您的正文");
            return;
        }
        // A save that is already running makes later taps return at once rather than queue another
        // save.
        if (isSaving) {
            return;
        }
        isSaving = true;
        // Image compression and file reads in upLoadImgs run on this new thread; dialogs and
        // toasts from there go back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                upLoadImgs();
            }
        }).start();
    }

    private void upLoadImgs() {
        // LoadFail clears UpContents, so each attempt copies afresh and the indexes in the copy
        // line up with contents.
        UpContents.addAll(ListUtils.deepCopy(contents));
        isLose = false;
        // With no local images there is nothing to upload, so a plain progress dialog is shown and
        // the save request is sent at once.
        if (imgSize == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showProgreesDialog("保存中...");
                }
            });
            PublishRedact();
        } else {
            // The bar's maximum is imgSize; for example, 3 local images give 3 steps, one for each
            // upload reply.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ProgressShow(imgSize, "正在上传图片");
                }
            });
            // Uploads are sent one after another without waiting for replies; the loop stops early
            // only if a failure has already set isLose.
            for (int i = 0; i < contents.size(); i++) {
                if (isLose) {
                    break;
                }
                if (contents.get(i).getType().equals("img")||contents.get(i).getType().equals("cover")) {
                    // A uri starting with http or www is already on the server and keeps its path,
                    // which matches imgSize not counting such images.
                    if (!contents.get(i).getUri().startsWith("http") && !contents.get(i).getUri().startsWith("www")) {
                        String path = ImageUtils.compressImage(contents.get(i).getUri(), FileUtils.generateImgePathInStoragePath(), 40);
                        // The loop index i goes out as chk_id so the reply can be matched to this
                        // block in UpContents.
                        upLoadImg(path, i);
                    }
                }
            }
        }
    }

    private void upLoadImg(String imgPath, int chk) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(imgPath);
        // A missing file ends the whole save through LoadFail; the toast is posted to handler
        // because this runs on the upload thread.
        if (!file.exists()) {
            LoadFail();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ShowToast("文件解析错误，请重新上传");
                }
            });
        } else {
            // Form fields are the file, type post, and chk_id, which onLoadSuccess reads back from
            // the reply to find the block.
            RequestBody mFileBody = RequestBody.create(MediaType.parse("image/*"), file);
            builder.addFormDataPart("file", file.getName(), mFileBody);
            builder.addFormDataPart("type", "post");
            builder.addFormDataPart("chk_id", chk + "");
            getPresenter().upLoadImg("Bearer " + userToken.getAccess_token(), builder.build());
        }
    }

    @Override
    public void onLoadSuccess(Response data) {
        // Any reply may carry a refreshed token in its authorization header, so the token is
        // stored and cached before the status is handled.
        if (data.headers().get("authorization") != null) {
            // 去掉 "Bearer " 前缀后保存新的令牌
            userToken.setAccess_token(data.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        if (data.code() == 200) {
            if (data.body() instanceof UpLoadImgBean) {
                // Replies that arrive after a failure are dropped, so they cannot advance the
                // progress bar or start a publish.
                if (isLose) {
                    return;
                }
                nowUpProgress++;
                pd.setProgress(nowUpProgress);
                UpLoadImgBean bean = (UpLoadImgBean) data.body();
                // Only the copy gets the server path; for example, chk_id 2 updates
                // UpContents.get(2) and leaves contents unchanged.
                UpContents.get(bean.getChk_id()).setPath(bean.getImg());
                // Publishing waits for the last reply; with imgSize 3, the third successful reply
                // closes the dialog and sends the save.
                if (nowUpProgress == imgSize) {
                    pd.dismiss();
                    PublishRedact();
                }
            }else if(data.body() instanceof RedactContentBean){
                //返回修改文章的内容
                contentBean = (RedactContentBean)data.body();
                // The loaded blocks are appended to the editable list and the title field is
                // filled from the post.
                etTitle.setText(contentBean.getData().getTitle());
                contents.addAll(contentBean.getData().getContent().getData().getContent());
                adapter.notifyDataSetChanged();
            }
        } else if (data.code() == 204) {
            hideProgreesDialog();
            ShowToast("保存成功");
            setResult(RESULT_OK);
            finish();
        } else if (data.code() == 401) {
            TokenOverdue(this);
        } else if (data.code() == 413) {
            LoadFail();
            ShowToast("文件太大了,请重新上传");
        } else {
            LoadFail();
            ShowToast("发布失败,请重新发布");
        }
    }

    @Override
    public void onLoadFail(String msg) {
        // Transport failures get the same reset and message as unexpected status codes.
        LoadFail();
        ShowToast("发布失败,请重新发布");
    }

    private void PublishRedact() {
        UpRedactArticleBean upRedactArticleBean = new UpRedactArticleBean();
        upRedactArticleBean.setTitle(etTitle.getText().toString());

        // Only the first block of type img becomes the cover, using its uploaded or existing path
        // and its size; cover-type blocks are not used for this, and with no img block no imgs are
        // set.
        for (int i = 0; i <UpContents.size() ; i++) {
            if(UpContents.get(i).getType().equals("img")){
                ImageBean imageBean = new ImageBean();
                imageBean.setPath(UpContents.get(i).getPath());
                imageBean.setWidth(UpContents.get(i).getWidth());
                imageBean.setHeight(UpContents.get(i).getHeight());
                covers.add(imageBean);
                upRedactArticleBean.setImgs(covers);
                break;
            }
        }
        // The body carries every block in its current order, with server paths for images that
        // were uploaded.
        upRedactArticleBean.setBody(UpContents);
        Gson gson = new Gson();
        String json = gson.toJson(upRedactArticleBean);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
        getPresenter().saveRedact(post_id, "Bearer " + userToken.getAccess_token(), body);
    }

    /**
     * Resets all save state so SaveNoteRedact can run again: the progress count, both flags, the
     * copied blocks and the cover list; setting isLose also stops an upload loop that is still
     * running.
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

    private void ProgressShow(int MaxNum, String message) {
        pd = new ProgressDialog(this);
        // The dialog cannot be cancelled by the user, so it stays up until the last reply or
        // LoadFail closes it.
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(message);
        pd.setMax(MaxNum);
        pd.show();
    }

    private void setListener() {
        llAddText.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                // The list is capped at 99 blocks.
                if (99 - contents.size() == 0) {
                    ShowToast("内容最多可添加99条");
                    return;
                }
                addContent("text", null);
                adapter.notifyDataSetChanged();
                // Because of the header row, the last block sits at adapter position
                // contents.size(), not size minus one.
                rvNote.smoothScrollToPosition(contents.size());
            }
        });

        llAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // max is the room left, capped at 9; with 95 blocks it is 4, and with 99 it is 0,
                // so the pick is refused.
                int max = 99 - contents.size() < 9 ? 99 - contents.size() : 9;
                if (max == 0) {
                    ShowToast("内容最多可添加99条");
                    return;
                }
                // Runtime permissions exist only from Android 6.0 (M); older versions open the
                // picker directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.e("TAG", "onClick: hasRecordingPermission == " + hasRecordingPermission());
                    // Only read-storage permission is tested; without it the explanation dialog
                    // starts the camera-then-storage request chain.
                    if (!hasRecordingPermission()) {
                        showPermissionRequestDialog("相机信息授权提示\n", "为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能", 0);

                    } else {
                        performActionAfterPermissionGranted();
                    }
                }else {
                    performActionAfterPermissionGranted();
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_delete:
                        // Deleting a local image lowers imgSize so the number of expected upload
                        // replies matches the local images left; server images were never counted.
                        if (contents.get(position).getType().equals("img")) {
                            if (!contents.get(position).getUri().startsWith("http") && !contents.get(position).getUri().startsWith("www")){
                                imgSize--;
                            }
                        } else if (contents.get(position).getType().equals("text")) {
                            textSize--;
                        }
                        adapter.remove(position);
                        break;
                    case R.id.tv_move_up:
                        // Move up and move down do nothing at the ends of the list; swapping the
                        // backing list and refreshing is enough, because the adapter reads
                        // contents directly.
                        if (position > 0) {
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
     * Two-step chain: flag 0 asks for the camera and, if granted, shows the explanation again with
     * flag 1; flag 1 asks for storage and, if granted, opens the picker. A denial at either step
     * ends the chain, and permanently denied permissions lead to the app's settings page.
     */
    private void requestRecordingPermission(int flag) {
        String[] permission;
        // flag 为 0 时申请相机权限，否则申请存储权限
        if (flag == 0) {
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
                .onForwardToSettings((ForwardScope scope, List<String> deniedList) -> PermissionUtils.goToAppPermissionsSettings(RedactNoteActivity.this))
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        // 用户已经授予了权限，可以执行相应的操作
                        if (flag == 0) {
                            showPermissionRequestDialog("相机信息授权提示\n", "为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能", 1);
                        } else {
                            performActionAfterPermissionGranted();
                        }
                    }
                });
    }


    /**
     * Allow starts the request for the given flag, and Reject only closes the dialog.
     */
    private void showPermissionRequestDialog(String message, String content, int flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(message);
        builder.setMessage(content);
        builder.setPositiveButton("允许", (dialog, which) -> {
            requestRecordingPermission(flag);
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        });
        builder.setNegativeButton("拒绝", (dialog, which) -> {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Checks only READ_EXTERNAL_STORAGE, so camera permission alone does not skip the prompt.
     */
    private boolean hasRecordingPermission() {
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (storagePermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void performActionAfterPermissionGranted() {
        // Request code 23 must match the check in onActivityResult for the picked images to be
        // added.
        ChoiceImgUtils.ActivityChoiceImg(this, 1, 23);
        Log.e("TAG", "performActionAfterPermissionGranted:在这里执行权限被授予后的操作 ");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 23) {
            // Each picked path becomes its own image block, so imgSize grows by the number of
            // images picked.
            List<String> paths = Matisse.obtainPathResult(data);
            for (int i = 0; i < paths.size(); i++) {
                addContent("img", paths.get(i));
            }
            adapter.notifyDataSetChanged();
            rvNote.smoothScrollToPosition(contents.size());
        }
    }

    /**
     * Image blocks store the picked path with its displayed width and height and count toward
     * imgSize; text blocks start empty, so the save check rejects them until text is typed in.
     * Other types are ignored.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void addContent(String type, String path) {
        if (type.equals("img")) {
            Size size = getImageSize(path);
            RedactContentBody redactContentBody = new RedactContentBody(type, path, size.getWidth(), size.getHeight());
            contents.add(redactContentBody);
            imgSize++;
        } else if (type.equals("text")) {
            RedactContentBody redactContentBody = new RedactContentBody(type, null, null, null);
            contents.add(redactContentBody);
            textSize++;
        }
    }

    /**
     * Returns the size as the image is displayed; for example, a 4000x3000 file tagged ROTATE_90
     * gives 3000x4000. If the file cannot be decoded, BitmapFactory leaves both values at -1.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Size getImageSize(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; //设置inJustDecodeBounds为true，只加载图片的边界信息

        BitmapFactory.decodeFile(imagePath, options);

        int width = options.outWidth; // 图片的原始宽度
        int height = options.outHeight; // 图片的原始高度

        // 检查图片的方向属性
        int orientation = getImageOrientation(imagePath);
        Size size;
        // 如果图片旋转了90或270度，交换宽度和高度的值
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            size = new Size(height, width);
        } else {
            size = new Size(width, height);
        }
        return size;
    }

    /**
     * Falls back to ORIENTATION_NORMAL when the tag is missing or the file cannot be read, so the
     * size is then used without swapping.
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
