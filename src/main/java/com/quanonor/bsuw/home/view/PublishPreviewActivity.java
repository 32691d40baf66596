/*
 * Shows a read-only preview of an edited note (its content blocks, image list, and the user's
 * avatar, name and title) and publishes it in two stages. A publish click first sends the note as
 * JSON through the presenter. It goes either as a new post or, when redactType is "AnewRedact", as
 * a save of the moment named by moment_id. The reply in onLoadSuccess carries the moment id that
 * each image upload then attaches to. Images are compressed and posted one at a time as multipart
 * requests on the shared OkHttp client, and their callbacks, running off the main thread, bump a
 * synchronized counter. The upload whose count reaches the expected total dismisses the progress
 * dialog and posts message 1 to mHandler, which reports partial failure or success on the main
 * thread.
 */
package com.quanonor.bsuw.home.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter2.NoReleasePreviewAdapter;
import com.quanonor.bsuw.home.model.PublishMoreImgResultsBean;
import com.quanonor.bsuw.home.model.RedactBean;
import com.quanonor.bsuw.home.model.SaveAnewRedactResultsBean;
import com.quanonor.bsuw.home.model.upBean.UpMyNoteJsonBean;
import com.quanonor.bsuw.home.presenter.PublishPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.FileUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.im.DemoCache;
import com.quanonor.bsuw.view.im.CircleImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Results of the presenter calls made here arrive in onLoadSuccess as a retrofit Response, whose
 * body type tells the two publish paths apart.
 */
@CreatePresenter(PublishPresenter.class)
public class PublishPreviewActivity extends BaseActivity<IBaseView, PublishPresenter> implements IBaseView<Response> {

    private RecyclerView mPreviewList;
    private Button mPreviewPublish;
    private CircleImageView mPreviewHp;
    private TextView mPreviewTitle;
    private TextView mPreviewName;
    private StaggeredGridLayoutManager gridLayoutManager;
    private NoReleasePreviewAdapter adapter;
    /**
     * Entries whose getUrl() is non-null are image blocks; the new-post path reads the image for
     * block j from imgList at the same index j, so the two lists must stay index-aligned.
     */
    private List<RedactBean> redactList;
    /**
     * Holds local file paths and remote addresses starting with http or www; the re-edit path
     * uploads only the local ones.
     */
    private List<String> imgList;
    private LoginBean loginBean;
    private PublishMoreImgResultsBean publishMoreImgResultsBean;
    /**
     * Number of image blocks in redactList, counted once by getImgSize; it is both the
     * at-least-one-image check and the upload total for a new post.
     */
    private int imgSize = 0;
    /**
     * Uploads finished this round, whether they succeeded or not; it is reset on each publish
     * click and otherwise changed only inside the synchronized nextUpProgress.
     */
    private int nowUpProgress = 0;
    /**
     * Any non-zero value at the end of a round makes the handler show a retry message instead of
     * finishing.
     */
    private int UpImgFailure = 0;
    /**
     * Count of local images to upload when re-editing; it is set on the publish click and is the
     * upload total in that path.
     */
    private int aNewImgSize = 0;
    /**
     * Created by ProgressShow, read by upload callbacks under the activity's lock, and nulled in
     * onDestroy so that late callbacks skip it.
     */
    private ProgressDialog pd;
    /**
     * One client with 30-second connect, write and read timeouts, built in initData and shared by
     * every image upload.
     */
    private OkHttpClient client;
    private String redactType;
    private String getTitle;
    private String moment_id;
    private Button mPreviewOpen;
    /**
     * Visibility lists sent with a new post. The whitelist starts as the current user's id and the
     * blacklist starts unset until OpenToWhoActivity returns values.
     */
    private String mSubWhitelist;
    private String mSubBlacklist;
    private LinearLayout llOpen;

    public static final int REQUEST_CODE_OPEN = 3;

    /**
     * Built during construction on the main thread, so handleMessage runs there; upload callbacks
     * use it to leave the OkHttp threads before showing toasts or closing the screen.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                // A partial failure leaves the activity open so the user can press publish again,
                // and that click resets both counters.
                if (UpImgFailure > 0){
                    ShowToast("部分图片上传失败，请重新上传");
                    return;
                }
                MainActivity.finish(PublishPreviewActivity.this);
                ShowToast("发布成功");
            }
        }
    };

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_publish_preview;
    }

    @Override
    public void initView() {

        mPreviewList = (RecyclerView) findViewById(R.id.preview_list);
        mPreviewPublish = (Button) findViewById(R.id.preview_publish);
        mPreviewOpen = (Button) findViewById(R.id.preview_open);
        llOpen = (LinearLayout) findViewById(R.id.ll_open);

    }

    /**
     * Intent extras and the cached user are read before the list is built, because mSubWhitelist
     * and imgSize need loginBean and redactList, and the adapter needs both lists.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        client=new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30,TimeUnit.SECONDS)
                .readTimeout(30,TimeUnit.SECONDS)
                .build();
        redactList = new ArrayList<>();
        loginBean = (LoginBean) CacheUtils.getInstance().loadCache("user");
        redactList = (List<RedactBean>) getIntent().getSerializableExtra("redactList");
        imgList = getIntent().getStringArrayListExtra("imgList");
        redactType = getIntent().getStringExtra("redactType");
        moment_id = getIntent().getStringExtra("moment_id");
        getTitle = getIntent().getStringExtra("redactTitle");
        mSubWhitelist = loginBean.getUser().getId();
        // Example: four content blocks of which two have a url give imgSize 2.
        getImgSize();

        // Re-editing hides llOpen; the re-edit request built on publish carries no whitelist or
        // blacklist.
        if (redactType!=null&&redactType.equals("AnewRedact")){
            llOpen.setVisibility(View.GONE);
        }

        // A single-column vertical staggered grid, which lays the preview blocks out as one
        // vertical list.
        gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        adapter = new NoReleasePreviewAdapter(redactList,imgList);
        mPreviewList.setLayoutManager(gridLayoutManager);
        mPreviewList.setAdapter(adapter);

        // setListHead must follow adapter creation because it adds its header to the adapter, and
        // getUserInfo fills views found in that header.
        setListHead();
        setListener();
    }
    /**
     * Adds to imgSize without resetting it, so the count is right only when called once, as
     * initData does.
     */
    public void getImgSize(){
        for (int i = 0; i < redactList.size(); i++) {
            if (redactList.get(i).getUrl()!=null){
                imgSize++;
            }
        }
    }
    public void setListHead(){
        View view = LayoutInflater.from(this).inflate(R.layout.preview_list_head, null);
        mPreviewHp = (CircleImageView) view.findViewById(R.id.preview_hp);
        mPreviewTitle = (TextView) view.findViewById(R.id.preview_title);
        mPreviewName = (TextView) view.findViewById(R.id.preview_name);

        adapter.addHeaderView(view);

        //设置用户头像以及名称
        getUserInfo();

    }

    public void setListener(){
        mPreviewPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发布
                if (imgSize == 0){
                    ShowToast("至少要添加一张图片");
                    return;
                }
                // Both counters restart for this round, because the upload callbacks compare
                // nowUpProgress against this round's total.
                nowUpProgress = 0;
                UpImgFailure = 0;
                Gson gson = new Gson();
                // The re-edit path sends the existing moment id with the updated content and
                // title, then counts which images still need uploading.
                if (redactType!=null&&redactType.equals("AnewRedact")){
                    UpMyNoteJsonBean upMyNoteJsonBean = new UpMyNoteJsonBean();
                    upMyNoteJsonBean.setContent(redactList);
                    upMyNoteJsonBean.setMoment_id(moment_id);
                    upMyNoteJsonBean.setTitle(mPreviewTitle.getText().toString());
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                            gson.toJson(upMyNoteJsonBean));
                    aNewImgSize = 0;
                    // Anything not starting with http or www is taken as a local file. Example: a
                    // remote https address, a local path and a www address give aNewImgSize 1.
                    for (int i = 0; i < imgList.size(); i++) {
                        if (imgList.get(i).startsWith("http") || imgList.get(i).startsWith("www")
                                || imgList.get(i).startsWith("https")){
                            //该图片为本来已有图片

                        }else {
                            //新建的图片的需要上传的个数
                            aNewImgSize++;
                        }
                    }
                    getPresenter().SaveAnewRedact("Bearer " + loginBean.getToken(), requestBody);
                }else {
                    // The new-post path sends the title, the fixed moment_type "3" and type "2",
                    // the content and the visibility lists; the new moment id comes back in the
                    // reply.
                    UpMyNoteJsonBean upMyNoteJsonBean = new UpMyNoteJsonBean();
                    upMyNoteJsonBean.setTitle(mPreviewTitle.getText().toString());
                    upMyNoteJsonBean.setMoment_type("3");
                    upMyNoteJsonBean.setType("2");
                    upMyNoteJsonBean.setContent(redactList);
                    upMyNoteJsonBean.setWhitelist(mSubWhitelist);
                    upMyNoteJsonBean.setBlacklist(mSubBlacklist);
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                            gson.toJson(upMyNoteJsonBean));
                    getPresenter().PublishBBSMoreImgBody("Bearer " + loginBean.getToken(), requestBody);
                }
                // The loading dialog stays up until the presenter reply reaches onLoadSuccess,
                // which hides it before any upload starts.
                showProgreesDialog("发布中...");
            }
        });
        // The chosen lists come back through onActivityResult under REQUEST_CODE_OPEN.
        mPreviewOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishPreviewActivity.this,OpenToWhoActivity.class);
                startActivityForResult(intent,REQUEST_CODE_OPEN);
            }
        });
    }

    /**
     * Posts one compressed image as a multipart form tied to the moment. eq is the image's
     * position in its source list, index its position among the uploaded images, and sum the
     * round's total. Each path through this method advances the shared counter exactly once:
     * missing file, network failure, or any response. The round therefore ends once every
     * uploadImg call has been counted.
     */
    public void uploadImg(String filePath, String moment_id, int eq, int index, int sum){
        //创建MultipartBody的Builder
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        File file = new File(filePath);
        if (file.exists()){
            builder.addFormDataPart("img",file.getName(),
                    RequestBody.create(MediaType.parse("image/*"), file));

            // The token travels inside the form next to the image; the address is the bsuw.baseUrl
            // system property, or its fixed default, followed by v4/upload.
            builder.addFormDataPart("token", loginBean.getToken());
            builder.addFormDataPart("type", "moment");
            builder.addFormDataPart("_id", moment_id);
            builder.addFormDataPart("eq", "" + eq);
            builder.addFormDataPart("index", "" + index);
            builder.addFormDataPart("sum", "" + sum);

            //创建Request
            final Request request = new Request.Builder().url(System.getProperty("bsuw.baseUrl", "https://upload.example/") + "v4/upload")
                    .post(builder.build())
                    .build();

            // Callbacks run on an OkHttp worker thread, so they touch the dialog only through the
            // synchronized helpers and hand the finish step to mHandler.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure still counts as a finished upload, so the round can reach
                    // its total.
                    int progress = nextUpProgress(true);

                    if (redactType!=null&&redactType.equals("AnewRedact")){
                        // Only the call that raises the counter to the total ends the round;
                        // because nextUpProgress increments and returns under one lock, exactly
                        // one caller sees that value.
                        if (progress == aNewImgSize){
                            dismissProgress();
                            Message message = mHandler.obtainMessage();
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }
                    }else {
                        if (progress == imgSize){
                            dismissProgress();
                            Message message = mHandler.obtainMessage();
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }
                    }
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    // A response outside the 2xx range is counted as a failure too.
                    int progress = nextUpProgress(!response.isSuccessful());
                    if (redactType!=null&&redactType.equals("AnewRedact")){
                        if (progress == aNewImgSize){
                            dismissProgress();
                            Message message = mHandler.obtainMessage();
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }
                    }else {
                        if (progress == imgSize){
                            dismissProgress();
                            Message message = mHandler.obtainMessage();
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }
                    }
                }
            });
        }else {
            // A missing file is counted as a failed upload so that the total is still reached.
            ShowToast("文件解析错误，请重新上传");
            int progress = nextUpProgress(true);
            // Picks the same total as the callbacks: aNewImgSize when re-editing, imgSize
            // otherwise.
            int total = (redactType!=null&&redactType.equals("AnewRedact")) ? aNewImgSize : imgSize;
            if (progress == total){
                dismissProgress();
                Message message = mHandler.obtainMessage();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Synchronized on the activity so concurrent callbacks each get a distinct count and onDestroy
     * cannot null pd mid-update. Example: with three uploads the callers receive 1, 2 and 3, and
     * only the caller holding 3 ends the round.
     */
    private synchronized int nextUpProgress(boolean failed) {
        nowUpProgress++;
        if (failed) {
            UpImgFailure++;
        }
        if (pd != null) {
            pd.setProgress(nowUpProgress);
        }
        return nowUpProgress;
    }

    private synchronized void dismissProgress() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) //-1
            return;
        switch (requestCode) {
            case REQUEST_CODE_OPEN:
                // When onlyMe is false, both lists are replaced by the returned extras, which may
                // be null; when it is true, they keep their current values.
                boolean onlyMe = data.getBooleanExtra("onlyMe",false);
                if (!onlyMe){

                    mSubBlacklist = data.getStringExtra("blacklist");
                    mSubWhitelist = data.getStringExtra("whitelist");
                }
                break;
            default:
        }
    }

    /**
     * Dispatches on the reply body's type. A new post uploads every image block. A re-edit uploads
     * only the local images, or finishes at once when there are none.
     */
    @Override
    public void onLoadSuccess(Response data) {
        hideProgreesDialog();
        if (data.code() == 200) {
            if (data.body() instanceof PublishMoreImgResultsBean) {

                publishMoreImgResultsBean = null;
                publishMoreImgResultsBean = (PublishMoreImgResultsBean) data.body();
                // The dialog's maximum equals the total that ends the round, so the bar fills
                // exactly when the last upload is counted.
                ProgressShow(imgSize);
                int imgCount = 0;
                for (int j = 0; j < redactList.size(); j++) {
                    if (redactList.get(j).getUrl()!=null){
                        final String tempPath = FileUtils.generateImgePathInStoragePath();
                        // Each image is compressed into a freshly generated storage path, and the
                        // upload sends that compressed file rather than the original.
                        final String compress = ImageUtils.compressImage(imgList.get(j), tempPath,30);
                        // eq carries j and index carries imgCount. Example: with blocks text,
                        // image, text, image, the uploads send eq 1 and 3 with index 0 and 1.
                        uploadImg(compress,publishMoreImgResultsBean.getMoment_id(),j,imgCount,imgSize);
                        imgCount++;
                    }
                }
            } else if (data.body() instanceof SaveAnewRedactResultsBean){
                SaveAnewRedactResultsBean saveAnewRedactResultsBean = (SaveAnewRedactResultsBean) data.body();
                // With no new local images there is nothing to upload, so the save reply alone
                // completes the publish.
                if (aNewImgSize>=1){
                    ProgressShow(aNewImgSize);
                    int imgCount = 0;
                    for (int j = 0; j < imgList.size(); j++) {
                        if (imgList.get(j).startsWith("http") || imgList.get(j).startsWith("www")
                                || imgList.get(j).startsWith("https")){
                            //该图片为本来已有图片
                        }else {
                            //新建的图片需要上传

                            final String tempPath = FileUtils.generateImgePathInStoragePath();
                            final String compress = ImageUtils.compressImage(imgList.get(j), tempPath,30);
                            // Here eq is the position in imgList, not in redactList.
                            uploadImg(compress,saveAnewRedactResultsBean.getMoment_id(),j,imgCount,aNewImgSize);
                            imgCount++;
                        }
                    }
                }else {
                    MainActivity.finish(PublishPreviewActivity.this);
                    ShowToast("发布成功");
                }
            }

        } else {
            // Any status other than 200 goes to ErrorBean.ShowError, and no upload starts.
            ErrorBean.ShowError(data, this);
        }
    }
    @Override
    public void onLoadFail(String message) {

    }

    /*
     * 获取用户信息展示
     * */
    private void getUserInfo() {
        // Reads the logged-in account's profile from the NIM user service to get the header avatar
        // and name.
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(DemoCache.getAccount());
        ImageUtils.LoadImageHead(mPreviewHp, userInfo.getAvatar());
        mPreviewName.setText(userInfo.getName());
        // An empty title from the editor falls back to the user's name followed by 的日记; this
        // header title is what both publish requests send.
        if (getTitle.equals("")){
            mPreviewTitle.setText(userInfo.getName() + "的日记");
        }else {
            mPreviewTitle.setText(getTitle);
        }


    }

    /*
     * 进度条展示
     * */
    public void ProgressShow(int max) {

        // Each call makes a new dialog and replaces pd. The user cannot dismiss it, so only the
        // round's last upload or onDestroy closes it.
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        // 点击空白区域不能取消
        pd.setCanceledOnTouchOutside(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 设置 ProgressDialog 提示信息
        pd.setMessage("正在上传图片");
        // 显示
        pd.show();
        pd.setMax(max);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Locks the same monitor as nextUpProgress and dismissProgress, so once pd is nulled a
        // late upload callback finds it null and leaves the dialog alone.
        synchronized (this) {
            if (pd != null) {
                pd.dismiss();
                pd = null;
            }
        }
    }

}
