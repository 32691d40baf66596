/*
 * Lets the user build a long article as an ordered list of cover, image and text blocks, keeps it
 * as a draft for the current user and class, and publishes it. The shared `list` backs the
 * RecyclerView adapter, and the cover block is always inserted at index 0; `imgSize` and
 * `textSize` count the image-like and text blocks in it. Publish checks the form, then a
 * background thread compresses and uploads each image block. `onLoadSuccess` counts the upload
 * replies and writes each returned path into the parallel copy `upContents` at the reply's
 * `chk_id`; when the count reaches `imgSize` it posts the article JSON. The upload, article and
 * task replies all go through `onLoadSuccess`, which branches on status code, while `LoadFail`
 * resets the shared upload state so another attempt can start.
 */
package com.quanonor.bsuw.V3home.fragment;

import android.Manifest;
import android.app.Activity;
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.CropImageActivity;
import com.quanonor.bsuw.V3home.activity.PublishMyWorldActivity;
import com.quanonor.bsuw.V3home.adapter.PublishLongTextAdapter;
import com.quanonor.bsuw.V3model.DraftBean;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.V3model.NeteaseTokenBean;
import com.quanonor.bsuw.V3model.UpBean.UpArticleBean;
import com.quanonor.bsuw.V3model.UpLoadImgBean;
import com.quanonor.bsuw.V3model.basebean.ContentBody;
import com.quanonor.bsuw.V3model.basebean.ImageBean;
import com.quanonor.bsuw.V3model.eventBean.IntegrateEvent;
import com.quanonor.bsuw.V3util.ChoiceImgUtils;
import com.quanonor.bsuw.V3util.ListUtils;
import com.quanonor.bsuw.V3util.PermissionUtils;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.home.view.MainActivity;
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

public class LongTextType2Fragment extends BaseFragment {
    private RecyclerView rvLongText;
    private LinearLayout llAddText;
    private LinearLayout llAddImg;
    /**
     * Ordered content blocks shown by the adapter. Index 0 holds the cover once one is chosen, and
     * the `chk_id` sent with each upload is an index into this list.
     */
    private List<ContentBody> list;
    /**
     * Cover images sent as the article's imgs. PublishArticle fills it and LoadFail clears it.
     */
    private List<ImageBean> covers;
    private PublishLongTextAdapter adapter;
    private PublishMyWorldActivity publishMyWorldActivity;
    private TextView tvAddCover;
    private TextView tvReplaceCover;
    private ImageView ivCover;
    private EditText etTitle;
    private CustomToast customToast;
    /**
     * Cached value compared with getTime() in Publish; when the two are equal, publishing stops.
     */
    private String MCPubTime;

    /**
     * Copy of `list` taken when the upload starts. Upload replies overwrite its paths, and its
     * first element is removed to become the cover before the rest is sent as the article body.
     */
    private List<ContentBody> upContents;
    /**
     * Supplies the user id used in draft cache keys and in the article.
     */
    private NeteaseTokenBean.DataBean userId;
    private LoginTokenBean userToken;

    /**
     * Created while onCreateView runs, and used to post dialog and toast work from the upload
     * thread.
     */
    private Handler handler;
    private ProgressDialog pd;

    /**
     * True once a cropped cover has been added or a draft with a cover has been restored. Publish
     * requires it, and the crop result uses it to decide whether list[0] must be replaced.
     */
    private boolean isCovers;

    /**
     * Number of "img" and "cover" blocks, so the cover is included. It is also the progress
     * dialog's maximum and the number of upload replies needed before the article is sent.
     */
    private int imgSize = 0;
    private int textSize = 0;

    /**
     * Upload replies handled so far in the current attempt.
     */
    private int nowUpProgress = 0;
    /**
     * Set by LoadFail. It stops the upload loop from starting further uploads and makes late
     * upload replies be ignored.
     */
    private boolean isLose;
    /**
     * Blocks a second Publish while an attempt is running; only LoadFail clears it.
     */
    private boolean isReleased;
    /**
     * When false, onPause removes the draft instead of saving it. It is cleared after a successful
     * publish.
     */
    private boolean isStorage = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before init, because init configures rvLongText; init in turn must
        // create the adapter before setListener attaches the child-click listener.
        View view = inflater.inflate(R.layout.fragment_long_text_type2, container, false);
        initView(view);
        init();
        setListener();
        return view;
    }

    private void initView(View view) {
        rvLongText =  view.findViewById(R.id.rv_longtext);
        llAddText =  view.findViewById(R.id.ll_add_text);
        llAddImg =  view.findViewById(R.id.ll_add_img);
    }
    private void init() {
        // The host is cast to PublishMyWorldActivity; class_id, isReadDraft, isTask and stage_id
        // are read from it.
        publishMyWorldActivity = (PublishMyWorldActivity) getActivity();
        userToken = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        userId = (NeteaseTokenBean.DataBean) CacheUtils.getInstance().loadCache("userId");
        //最后一次发布快讯的时间
        MCPubTime = (String) CacheUtils.getInstance().loadCache("MCPubTime");
        list = new ArrayList<>();
        covers = new ArrayList<>();
        upContents = new ArrayList<>();
        handler = new Handler();
        adapter = new PublishLongTextAdapter(list);
        // The header holds the cover and title views. initHead must assign etTitle and ivCover
        // before ReadDraft fills them.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.publish_longtext_head, null);
        initHead(headView);
        adapter.setHeaderView(headView);
        rvLongText.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvLongText.setAdapter(adapter);
        // Runs last because it needs the adapter and the header views already set up.
        ReadDraft();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A draft is saved when the title is non-empty or any block exists. It is keyed by the
        // same userId plus class_id expression that ReadDraft uses.
        if (isStorage && (!TextUtils.isEmpty(etTitle.getText().toString()) || list.size() > 0)) {
            //保存草稿
            DraftBean draftBean = new DraftBean(publishMyWorldActivity.class_id, isCovers, etTitle.getText().toString(), list);
            CacheUtils.getInstance().saveCache(userId.getUser_id() + publishMyWorldActivity.class_id, draftBean);
        } else if (CacheUtils.getInstance().loadCache(userId.getUser_id() + publishMyWorldActivity.class_id) != null) {
            CacheUtils.getInstance().removeCache(userId.getUser_id() + publishMyWorldActivity.class_id);
        }

    }

    public void ReadDraft() {
        // A draft is restored only when the host activity asks for it.
        if (publishMyWorldActivity.isReadDraft) {
            //读取缓存
            DraftBean draftBean = (DraftBean) CacheUtils.getInstance().loadCache(userId.getUser_id() + publishMyWorldActivity.class_id);
            if (draftBean != null && draftBean.getContents() != null) {
                //读取草稿内容
                list.addAll(draftBean.getContents());
                // A draft with a cover has that cover at list[0], because covers are always
                // inserted at index 0. isCovers is restored so Publish accepts the draft.
                if (draftBean.isCovers()) {
                    isCovers = draftBean.isCovers();
                    ImageUtils.LoadImage(ivCover, list.get(0).getPath());
                }
                etTitle.setText(draftBean.getTitle());
                // The counters are rebuilt from the restored blocks, because addContent is not
                // used here. For example, blocks cover, text, img, img give imgSize 3 and textSize
                // 1.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getType().equals("img") || list.get(i).getType().equals("cover")) {
                        imgSize++;
                    } else if (list.get(i).getType().equals("text")) {
                        textSize++;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }


    public void Publish() {
        // An upload or publish is already in progress.
        if (isReleased) {
            return;
        }
        //判断时间
        if (MCPubTime != null) {
            // Publishing is refused when the cached last publish time equals the current getTime()
            // value.
            if (MCPubTime.equals(getTime())) {
                ShowToast("一个设备一天只允许发布一次快讯哦");
                return;
            }
        }
        // A cover is mandatory.
        if (!isCovers) {
            Toast.makeText(getContext(), "请添加您的封面", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(etTitle.getText().toString())) {
            ShowToast("请输入标题");
            return;
        }
        // Titles shorter than two characters are rejected; the upper bound is not checked here.
        if (etTitle.getText().length() < 2) {
            ShowToast("标题请输入2-20个字符");
            return;
        }

        // imgSize also counts the cover, so a value of 1 means the cover is the only image and the
        // body has none.
        if (imgSize - 1 == 0) {
            Toast.makeText(getContext(), "请您在内容里添加您的图片", Toast.LENGTH_SHORT).show();
            return;
        }

        // At least one text block is required.
        if (textSize == 0) {
            Toast.makeText(getContext(), "请在内容中添加您的正文", Toast.LENGTH_SHORT).show();
            return;
        }
        // Every text block must contain text; a single empty one blocks publishing.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType().equals("text") && TextUtils.isEmpty(list.get(i).getText())) {
                Toast.makeText(getContext(), "请在内容中填写您的正文", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        //防止反复发布
        isReleased = true;
        //开始发布

        //先上传图片
        upLoadImgs();
    }

    /**
     * 上传所有图片
     *
     */
    private void upLoadImgs() {
        // Compression and request setup run off the UI thread, and creating the dialog is posted
        // to the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog maximum is the image count, cover included, which matches the
                        // number of replies onLoadSuccess waits for.
                        ProgressShow(imgSize);
                    }
                });
                // Cleared at the start so the loop runs; a LoadFail during the loop sets it again
                // and ends the remaining iterations.
                isLose = false;
                // Filled before any upload starts and in the same order as list, so a reply's
                // chk_id can index straight into it.
                upContents.addAll(ListUtils.deepCopy(list));
                for (int i = 0; i < list.size(); i++) {
                    if (!isLose) {
                        if (list.get(i).getType().equals("img") || list.get(i).getType().equals("cover")) {
                            //img类型，上传图片
                            String compressedImagePath = ImageUtils.compressImage(list.get(i).getPath(), FileUtils.generateImgePathInStoragePath(), 40);
                            // The index i becomes chk_id, so replies can be matched to blocks
                            // whatever order they arrive in.
                            upLoadImg(compressedImagePath, i);
                        }
                    } else {
                        break;
                    }
                }
            }
        }).start();

    }

    /**
     * 上传图片
     */
    private void upLoadImg(String compressedImagePath, int i) {
        // A multipart form with the file part, a fixed "type" of "post" and the block index as
        // chk_id.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(compressedImagePath);
        // If the compressed file is missing, the whole attempt fails through LoadFail; the toast
        // is posted because this code runs on the upload thread.
        if (file.exists()) {
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
            builder.addFormDataPart("file", file.getName(), body);
            builder.addFormDataPart("type","post");
            builder.addFormDataPart("chk_id",""+i);
            // A successful response goes to onLoadSuccess; a transport error resets the attempt
            // through LoadFail.
            ApiFactoryV3.getwApi().upLoadImg("Bearer " + userToken.getAccess_token(), builder.build())
                    .compose(ApiUtils.getScheduler())
                    .subscribe(response -> onLoadSuccess(response), e -> {
                        LoadFail();
                        ShowToast("图片上传失败,请重新发布");
                    });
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

    /**
     * 完成积分任务
     */
    private void completeIntegrateTask(String Location, int stage_id) {
        // Reports the task using the new article's Location header and the stage. Its 204 reply is
        // handled in onLoadSuccess, and errors are ignored.
        ApiFactoryV3.getwApi().completeIntegrateTask("Bearer " + userToken.getAccess_token(), Location, stage_id).compose(ApiUtils.getScheduler())
                .subscribe(response -> onLoadSuccess(response), e -> {

                });
    }

    private void onLoadSuccess(Response response) {
        //先判断token是否更新
        if (response.headers().get("authorization") != null) {
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        if (response.code() == 200) {
            // A 200 with an UpLoadImgBean body is an image upload reply; any other 200 body is
            // ignored.
            if (response.body() instanceof UpLoadImgBean) {
                // Replies arriving after a failure are dropped so they cannot advance the progress
                // or trigger a publish.
                if (isLose) {
                    return;
                }
                nowUpProgress++;
                pd.setProgress(nowUpProgress);
                UpLoadImgBean upImgBean = (UpLoadImgBean) response.body();
                // Replaces the local path in the copy with the path the server returned for that
                // block index.
                upContents.get(upImgBean.getChk_id()).setPath(upImgBean.getImg());
                // For example, a cover plus two images gives imgSize 3, so the article is posted
                // on the third reply, in whatever order the replies arrive.
                if (nowUpProgress == imgSize) {
                    pd.dismiss();
                    //全部上传完成后，开始发布文章
                    PublishArticle();
                }
            }
        } else if (response.code() == 201) {
            // 201 is the reply to the article post.
            ShowToast("发布成功");
            //是否完成了任务
            if (publishMyWorldActivity.isTask) {
                // For a task publish, the activity is finished later on the task call's 204 reply
                // instead of here.
                completeIntegrateTask(response.headers().get("Location"), publishMyWorldActivity.stage_id);
            } else {
                if (getActivity() != null) {
                    // Stops onPause from saving this content as a draft again; it deletes the
                    // draft instead.
                    isStorage = false;
                    if (MainActivity.mainActivity != null) {
                        // The same-day marker is saved only when the main activity instance
                        // exists.
                        CacheUtils.getInstance().saveCache("MCPubTime", getTime());
                        MainActivity.mainActivity.refreshList();
                    }
                    getActivity().finish();
                }
            }
        } else if (response.code() == 204) {
            // 204 is the reply to completeIntegrateTask.
            EventBus.getDefault().post(IntegrateEvent.getInstance("daily"));
            getActivity().finish();
        } else if (response.code() == 401) {
            TokenOverdue(getContext());
        } else if (response.code() == 413) {
            // 413 means the uploaded file was too large; the attempt is reset.
            LoadFail();
            ShowToast("文件太大了,请重新上传");
        } else {
            LoadFail();
            ShowToast("发布失败,请重新发布");
        }

    }

    /**
     * 开始发布文章
     */
    private void PublishArticle() {
        //文章发布
        UpArticleBean upArticleBean = new UpArticleBean();
        // Concatenating with "" turns the user id into a string.
        upArticleBean.setUser_id(userId.getUser_id() + "");
        upArticleBean.setClass_id(publishMyWorldActivity.class_id);
        upArticleBean.setType("article");
        upArticleBean.setTitle(etTitle.getText().toString());
        //封面图片
        ImageBean beanimg = new ImageBean();
        // upContents[0] is the cover, since covers sit at index 0 and Publish required one; by now
        // its path is the server path from the upload reply.
        beanimg.setPath(upContents.get(0).getPath());
        beanimg.setWidth(upContents.get(0).getWidth());
        beanimg.setHeight(upContents.get(0).getHeight());
        covers.add(beanimg);
        upArticleBean.setImgs(covers);
        // The cover is removed from the body so it is sent only in imgs.
        upContents.remove(0);
        upArticleBean.setBody(upContents);
        Gson gson2 = new Gson();
        // The whole bean is serialized by Gson into a JSON request body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson2.toJson(upArticleBean));
        ApiFactoryV3.getwApi().PublishArticle("Bearer " + userToken.getAccess_token(), body)
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> onLoadSuccess(response), e -> {
                    LoadFail();
                    ShowToast("发布失败,请重新发布");
                });
    }

    /**
     * 发布失败后，恢复至原始状态
     */
    private void LoadFail() {
        // pd may still be null if the failure happens before the posted ProgressShow has run.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        // Resets the attempt: isLose stops the upload loop and drops late replies, clearing
        // upContents and covers keeps the next attempt from appending to old data, and clearing
        // isReleased lets Publish run again.
        nowUpProgress = 0;
        isLose = true;
        upContents.clear();
        covers.clear();
        isReleased = false;
    }

    private void initHead(View view) {
        tvAddCover = view.findViewById(R.id.tv_add_cover);
        tvReplaceCover = view.findViewById(R.id.tv_replace_cover);
        ivCover = view.findViewById(R.id.iv_cover);
        etTitle = view.findViewById(R.id.et_title);

        // On API 23 and above, a missing read-storage permission first shows the explanation
        // dialog with startType 2; otherwise the cover picker opens directly.
        tvAddCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.e("TAG", "onClick: hasRecordingPermission == " + hasRecordingPermission());
                    if (hasRecordingPermission()==false){
                        showPermissionRequestDialog("相机信息授权提示\n", "为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能",2);

                    }else{
                        performActionAfterPermissionGranteda();
                    }
                }else{
                    performActionAfterPermissionGranteda();

                }
            }
        });


        // Replacing the cover follows the same permission path as adding one.
        tvReplaceCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.e("TAG", "onClick: hasRecordingPermission == " + hasRecordingPermission());
                    if (hasRecordingPermission()==false){
                        showPermissionRequestDialog("相机信息授权提示\n", "为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能",2);

                    }else{
                        performActionAfterPermissionGranteda();
                    }
                }else{
                    performActionAfterPermissionGranteda();

                }
            }
        });
    }

    private void setListener() {
        llAddText.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                // Caps content at 99 blocks, cover included. Scrolling to list.size() reaches the
                // last block because the header occupies adapter position 0.
                if (99 - list.size() != 0) {
                    addContent("text", null);
                    adapter.notifyDataSetChanged();
                    rvLongText.smoothScrollToPosition(list.size());
                } else {
                    ShowToast("内容最多可添加99条");
                }
            }
        });

        llAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picker count is the remaining slots capped at 9. For example, 95 blocks allow 4,
                // and 99 blocks allow 0, which shows the limit toast instead.
                int Albumsize = 0;
                if (99 - list.size() < 9) {
                    Albumsize = 99 - list.size();
                } else {
                    Albumsize = 9;
                }
                if (Albumsize != 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Log.e("TAG", "onClick: hasRecordingPermission == " + hasRecordingPermission());
                        if (hasRecordingPermission()==false){
                            showPermissionRequestDialog("相机信息授权提示\n", "为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能",0);

                        }else{
                            performActionAfterPermissionGranted();
                        }

                    } else {
                        performActionAfterPermissionGranted();

                    }

                } else {
                    ShowToast("内容最多可添加99条");
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_move_up:
                        // The position is used as an index into list. A swap is refused when
                        // either block is the cover, which keeps the cover at index 0.
                        if (position > 0 && !list.get(position).getType().equals("cover") && !list.get(position - 1).getType().equals("cover")) {
                            Collections.swap(list, position, position - 1);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case R.id.tv_move_down:
                        // Same rule moving down, with an upper bound so position + 1 stays inside
                        // the list.
                        if (position + 1 < list.size() && !list.get(position).getType().equals("cover") && !list.get(position + 1).getType().equals("cover")) {
                            Collections.swap(list, position, position + 1);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case R.id.tv_delete:
                        // The counters are adjusted for img and text blocks before the removal
                        // goes through the adapter.
                        if (list.get(position).getType().equals("img")) {
                            imgSize--;
                        } else if (list.get(position).getType().equals("text")) {
                            textSize--;
                        }
                        adapter.remove(position);
                        break;
                }
            }
        });
    }

    /**
     * 请求存储权限
     */
    private void requestRecordingPermission(int startType) {
        // startType 0 asks only for read access; other types ask for write and read.
        String[] PERMISSIONS = null;
        if (startType==0){
            PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }else{
            PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        // Permanent denials send the user to the app's settings. On full grant, type 0 shows the
        // explanation dialog again as type 1, type 2 opens the cover picker, and any other type
        // opens the content picker.
        PermissionX.init(this)
                .permissions(PERMISSIONS) // 请求权限
                .onForwardToSettings((scope, deniedList) -> PermissionUtils.goToAppPermissionsSettings(getActivity()))
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        if (startType==0){
                            showPermissionRequestDialog("相机信息授权提示\n", "为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能。", 1);
                        }else if (startType==2){
                            performActionAfterPermissionGranteda();
                        }else{
                            performActionAfterPermissionGranted();
                        }

                    }
                });
    }

    // 弹出对话框向用户说明并请求权限
    private void showPermissionRequestDialog(String title, String text, int startType) {
        // "Allow" starts the permission request with the same startType and closes the dialog;
        // "Deny" only closes it. The field keeps only the most recently created dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton("允许", (dialog, which) -> {
            requestRecordingPermission(startType);
            if (alertDialog!=null){
                alertDialog.dismiss();
            }
        });
        builder.setNegativeButton("拒绝", (dialog, which) -> {
            if (alertDialog!=null){
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();

    }

    private AlertDialog alertDialog;

    // 检查是否有读取存储权限
    private boolean hasRecordingPermission() {
        // Only read-storage access decides whether the explanation dialog is shown.
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static final int REQUEST_CODE_PERMISSIONS = 123;
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    // 在拥有权限后执行的操作
    private void performActionAfterPermissionGranted() {
        // Same 9-slot cap as the click handler. Request code 23 is what onActivityResult handles
        // as content images.
        int choiceAlbum = 9;
        if (99 - list.size() < 9) {
            choiceAlbum = 99 - list.size();
        } else {
            choiceAlbum = 9;
        }
        if (choiceAlbum != 0) {
            ChoiceImgUtils.FragmentChoiceImg(LongTextType2Fragment.this, choiceAlbum, 23);

            Log.e("TAG", "performActionAfterPermissionGranted:在这里执行权限被授予后的操作 ");

        } else {
            ShowToast("内容最多可添加99条");
        }
    }

    // 在拥有权限后执行的操作（选择封面）
    private void performActionAfterPermissionGranteda() {
        // A single image is picked for the cover, under request code 24.
        int choiceAlbum = 1;
        ChoiceImgUtils.FragmentChoiceImg(LongTextType2Fragment.this, choiceAlbum, 24);
    }

    /**
     * A non-cancelable horizontal dialog whose progress onLoadSuccess advances once per upload
     * reply.
     */
    private void ProgressShow(int i) {
        //创建进度条对话框
        pd = new ProgressDialog(getActivity());
        //不可取消
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        //设置样式，长进度条样式
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //设置对话框提示文字
        pd.setMessage("正在上传图片");

        pd.show();

        //设置进度条最大值
        pd.setMax(i);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and crops change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Each picked path becomes an img block, and the adapter is notified once after all of
        // them.
        if (requestCode == 23) {
            //获取相册返回的数据
            List<String> mSelectPath = Matisse.obtainPathResult(data);
            for (int i = 0; i < mSelectPath.size(); i++) {
                addContent("img", mSelectPath.get(i));
            }
            adapter.notifyDataSetChanged();
            rvLongText.smoothScrollToPosition(list.size());
        } else if (requestCode == 24) {
            // Only the first picked path is cropped; the crop result returns under request code 4.
            List<String> mSelectPath = Matisse.obtainPathResult(data);
            Intent intentCropImg = new Intent(getActivity(), CropImageActivity.class);
            intentCropImg.putExtra("imgPath", mSelectPath.get(0));
            startActivityForResult(intentCropImg, 4);
        } else if (requestCode == 4) {
            // The cropped file comes from the "cropImg" extra; the add button is hidden and the
            // replace button shown.
            File cropImg = (File) data.getSerializableExtra("cropImg");
            Glide.with(this).load(Uri.fromFile(cropImg)).into(ivCover);
            tvAddCover.setVisibility(View.GONE);
            tvReplaceCover.setVisibility(View.VISIBLE);
            if (cropImg != null && cropImg.exists()) {
                // When a cover already exists, the old list[0] and its count are removed first, so
                // the cover is replaced rather than duplicated.
                if (isCovers) {
                    list.remove(0);
                    imgSize--;
                } else {
                    isCovers = true;
                }

                addContent("cover", cropImg.getAbsolutePath());


            }
        }

    }

    /**
     * 添加内容
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void addContent(String type, String filePath) {
        // img blocks are appended with their measured size, text blocks are appended empty, and a
        // cover is inserted at index 0; each case updates its counter.
        if (type.equals("img")) {
            Size imageSize = getImageSize(filePath);
            ContentBody contentBody = new ContentBody(type, filePath, imageSize.getWidth(), imageSize.getHeight());
            list.add(contentBody);
            imgSize++;
        } else if (type.equals("text")) {
            // Text blocks carry no path or size; their text is filled in later through the
            // adapter.
            ContentBody contentBody = new ContentBody(type, null, null, null);
            list.add(contentBody);
            textSize++;
        } else if (type.equals("cover")) {
            Size imageSize = getImageSize(filePath);
            ContentBody contentBody = new ContentBody(type, filePath, imageSize.getWidth(), imageSize.getHeight());
            list.add(0, contentBody);
            imgSize++;
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Size getImageSize(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the dimensions are read, without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;

        // EXIF 90 or 270 degree rotation swaps the dimensions so they match the displayed image;
        // for example, 4000x3000 with ROTATE_90 becomes 3000x4000.
        int orientation = getImageOrientation(imagePath);
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            // 图片需要旋转90度或270度
            return new Size(imgHeight, imgWidth);
        } else {
            // 图片不需要旋转
            return new Size(imgWidth, imgHeight);
        }
    }

    private static int getImageOrientation(String imagePath) {
        // If EXIF cannot be read, NORMAL is returned, so the size is left unswapped.
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ExifInterface.ORIENTATION_NORMAL;
    }
}
