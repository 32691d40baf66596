/*
 * Builds a moment post from text, up to nine picked images and optional visibility and mention
 * lists, then publishes it in two stages. Images chosen through Matisse become RedactBean entries
 * in redactBeans, which the grid adapter shows directly. onPublish puts a text entry at index 0
 * and sends the whole list as JSON through the presenter. onLoadSuccess then takes the returned
 * moment id and uploads each image as its own multipart request, and onImgUploaded counts the
 * callbacks and sends the final result to the main-thread handler. The contact lists come back
 * from ContactSelectActivity over EventBus and are kept as comma-prefixed id strings.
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
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3util.view.MyGridView;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.callback.PermissionListener;
import com.quanonor.bsuw.home.adapter.AddImageListViewAdapter;
import com.quanonor.bsuw.home.im.activity.ContactSelectActivity;
import com.quanonor.bsuw.home.model.PublishMoreImgResultsBean;
import com.quanonor.bsuw.home.model.RedactBean;
import com.quanonor.bsuw.home.model.eventBean.ChoiceFriendEvent;
import com.quanonor.bsuw.home.presenter.PublishPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.FileUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.matisse.Glide4Engine;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

@CreatePresenter(PublishPresenter.class)
public class PublishBBSActivity extends BaseActivity<IBaseView, PublishPresenter> implements IBaseView<Response> {
    private TextView mTitle;
    private AddImageListViewAdapter imageListViewAdapter;
    private MyGridView mGvPublishImgs;
    private EditText mEdPublishBbs;
    private RadioButton mRbPublishChoice;
    private int mSubmitType;//向服务器提交的朋友圈模块类型
    private StringBuffer mSubWhitelist, mSubBlacklist, mSubAtList;//分别记录提交的白名单，黑名单，@明单
    private String ChoiceType;//记录当前点击的选项，白名单，黑名单，@名单
    private ChoiceFriendEvent choiceFriendEvent, choiceBlacklistEvent, choiceAtListEvent;//记录三个名单事件
    /**
     * Cached user loaded in initData; its token signs both the publish call and every image
     * upload.
     */
    private LoginBean loginBean;

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .init();
        mTitle = (TextView) $(R.id.title);
        mTitle.setText("发布信息");
        mGvPublishImgs = $(R.id.gv_publish_imgs);
        mEdPublishBbs = $(R.id.ed_publish_bbs);
        mRbPublishChoice = $(R.id.rb_publish_choice);
    }

    @Override
    public void initData(Bundle bundle) {
        // initData must run before setListener, because it creates imageListViewAdapter and
        // setListener attaches callbacks to it.
        initData();
        setListener();
        // Registration lets onEventMainThread receive the contact selections; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    private void setListener() {
        //删除图片监听回调
        imageListViewAdapter.setDelListener(position -> showExDialog(PublishBBSActivity.this, "确定要删除该图片?", null, v -> {
            // imgSize must fall with each removal so that choiceImg offers 9 - imgSize free slots
            // again.
            imgSize--;
            redactBeans.remove(position);
            imageListViewAdapter.notifyDataSetChanged();
        }, new String[]{"取消", "确定"}));
        //添加图片按钮点击监听回调
        imageListViewAdapter.setListener(v -> {
            // Runtime permissions only exist from Android M onward, so older versions open the
            // picker directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestRuntimePermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        choiceImg();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        ShowToast("所需权限被拒绝");
                    }
                });
            } else {
                choiceImg();
            }
        });
    }

    /**
     * Holds the listener of the one pending permission request; onRequestPermissionsResult clears
     * it once the result arrives.
     */
    private PermissionListener mPermissionListener;

    /**
     * Asks only for the permissions not yet granted. If every one is already held, the listener is
     * called at once and no dialog appears.
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            mPermissionListener = listener;
            // Request code 1 is the value onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            if (listener != null) {
                listener.onGranted();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results that arrive without a pending listener, or with another request code, are
        // ignored.
        if (requestCode == 1 && mPermissionListener != null) {
            List<String> deniedPermission = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermission.add(permissions[i]);
                }
            }
            // The listener is cleared before it is called, so a later result cannot fire it a
            // second time.
            PermissionListener listener = mPermissionListener;
            mPermissionListener = null;
            // An empty grantResults array counts as denied, even though deniedPermission is then
            // empty.
            if (grantResults.length > 0 && deniedPermission.isEmpty()) {
                listener.onGranted();
            } else {
                listener.onDenied(deniedPermission);
            }
        }
    }

    final void choiceImg() {
        // Opens the Matisse picker for JPEG and PNG, with camera capture through the app's
        // FileProvider. The picker result comes back under request code 23, which onActivityResult
        // handles. With 4 images already chosen, at most 9 - 4 = 5 more can be selected.
        Matisse.from(PublishBBSActivity.this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG), false)
                .countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.quanonor.bsuw.fileprovider"))//参数1 true表示拍照存储在共有目录，false表示存储在私有目录；参数2与 AndroidManifest中authorities值相同，用于适配7.0系统 必须设置
                .maxSelectable(9 - imgSize)// 一次最大选择图片张数
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())    // 加载 Glide
                .setOnSelectedListener(new OnSelectedListener() {
                    @Override
                    public void onSelected(
                            @NonNull List<Uri> uriList, @NonNull List<String> pathList) {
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
                }).forResult(23);
    }

    /**
     * Backs the image grid. Once onPublish has run, index 0 holds the "text" entry and the images
     * follow it, and onLoadSuccess and onImgUploaded rely on that layout.
     */
    private List<RedactBean> redactBeans;

    /**
     * Upload progress dialog created in onLoadSuccess. Its max and the completion check both use
     * the image count, redactBeans.size() - 1.
     */
    private ProgressDialog pd;

    /**
     * 获取上个界面传递过来的值
     */
    private void initData() {
        // The post category comes from the caller and defaults to 1. Types 2 and 3 share the same
        // hint, and any other value leaves the hint unchanged.
        mSubmitType = getIntent().getIntExtra("bbstype", 1);
        if (mSubmitType == 1) {
            mEdPublishBbs.setHint(R.string.my_share);
        } else if (mSubmitType == 2) {
            mEdPublishBbs.setHint(R.string.my_business);
        } else if (mSubmitType == 3) {
            mEdPublishBbs.setHint(R.string.my_business);
        } else if (mSubmitType == 4) {
            mEdPublishBbs.setHint(R.string.my_hobby);
        }
        // Each list stores ids as ",id1,id2", and onPublish strips the leading comma with
        // substring(1).
        mSubWhitelist = new StringBuffer();
        mSubBlacklist = new StringBuffer();
        mSubAtList = new StringBuffer();
        loginBean = (LoginBean) CacheUtils.getInstance().loadCache("user");

        redactBeans = new ArrayList<>();
        imageListViewAdapter = new AddImageListViewAdapter(redactBeans);
        mGvPublishImgs.setAdapter(imageListViewAdapter);
    }


    /**
     * Created on the main thread, so messages sent from OkHttp callback threads are handled on the
     * UI thread. Message 1 means every upload succeeded and closes the screen; message 2 means at
     * least one upload failed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ShowToast("发布成功");
                finish();
            } else if (msg.what == 2) {
                ShowToast("图片上传失败");
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns no data, so returning early also keeps
        // Matisse.obtainPathResult from running on a null intent.
        if (resultCode != RESULT_OK) {
            return;
        }
        int i;
        if (requestCode == 23) {
            List<String> list = Matisse.obtainPathResult(data);
            RedactBean redactBean;
            BitmapFactory.Options options = new BitmapFactory.Options();
            for (i = 0; i < list.size(); i++) {
                redactBean = new RedactBean();
                // Decoding fills options.outWidth and options.outHeight, and these become the
                // image's stored size.
                BitmapFactory.decodeFile(list.get(i), options);
                redactBean.setUrl(list.get(i));
                redactBean.setWidth(options.outWidth);
                redactBean.setHeight(options.outHeight);
                redactBean.setType("img");
                redactBeans.add(redactBean);
                // Keeps imgSize equal to the number of image entries, which limits the next picker
                // call.
                imgSize++;
            }
            imageListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * These two counters are shared between OkHttp callback threads. They are reset in
     * onLoadSuccess and changed only inside onImgUploaded, both under this activity's lock.
     */
    private int upLoadProgress = 0;
    private int upLoadFailed = 0;
    private int imgSize = 0;

    /**
     * Synchronized because upload callbacks can run at the same time on different threads. When
     * the count reaches the number of image entries, it closes the dialog and reports success or
     * failure. For example, with text plus 3 images, size is 4, and the third callback hits 4 - 1
     * = 3.
     */
    private synchronized void onImgUploaded(boolean success) {
        upLoadProgress += 1;
        if (!success) {
            upLoadFailed += 1;
        }
        pd.setProgress(upLoadProgress);
        if (upLoadProgress == redactBeans.size() - 1) {
            pd.dismiss();
            Message message = mHandler.obtainMessage();
            // A single failed upload is enough to turn the result into message 2.
            message.what = upLoadFailed == 0 ? 1 : 2;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Posts one image with the moment id. eq is the image's position in redactBeans, index is its
     * order among the uploaded images, and sum is the image entry count.
     */
    private void uploadImg(String filePath, String id, int eq, int index, int sum) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(filePath);
        // A missing file still counts as a completed but failed upload, so the completion check
        // can still be reached.
        if (!file.exists()) {
            ShowToast("文件解析错误，请重新上传");
            onImgUploaded(false);
            return;
        }
        builder.addFormDataPart("img", file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
        builder.addFormDataPart("token", loginBean.getToken());
        builder.addFormDataPart("type", "moment");
        builder.addFormDataPart("_id", id);
        builder.addFormDataPart("eq", eq + "");
        builder.addFormDataPart("index", index + "");
        builder.addFormDataPart("sum", sum + "");
        // The base URL comes from the bsuw.baseUrl system property, with a default when it is not
        // set.
        Request request = new Request.Builder().url(System.getProperty("bsuw.baseUrl", "https://upload.example/") + "v4/upload")
                .post(builder.build())
                .build();
        // The call is enqueued asynchronously, and both outcomes go through onImgUploaded. Any
        // non-2xx response counts as a failure.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onImgUploaded(false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                onImgUploaded(response.isSuccessful());
            }
        });
    }

    /**
     * Shared client with 30-second connect, write and read timeouts.
     */
    private OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    @Override
    public void onLoadSuccess(Response response) {
        // Only HTTP 200 starts the image uploads; any other code shows the server's error instead.
        if (response.code() == 200) {
            PublishMoreImgResultsBean moreImgResultsBean = (PublishMoreImgResultsBean) response.body();
            pd = new ProgressDialog(PublishBBSActivity.this);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage("正在上传图片");
            pd.show();
            pd.setMax(redactBeans.size() - 1);
            // Resetting under the same lock as onImgUploaded keeps callbacks from an earlier
            // attempt from seeing half-reset counters.
            synchronized (this) {
                upLoadProgress = 0;
                upLoadFailed = 0;
            }
            int j = 0;
            // Starts at 1 to skip the text entry at index 0. j advances only for entries that have
            // a URL.
            for (int i = 1; i < redactBeans.size(); i++) {
                if (redactBeans.get(i).getUrl() != null) {
                    // Each image is compressed to a new file, and that file is what gets uploaded.
                    uploadImg(ImageUtils.compressImage(redactBeans.get(i).getUrl(), FileUtils.generateImgePathInStoragePath(), 30), moreImgResultsBean.getMoment_id(), i, j, redactBeans.size() - 1);
                    j++;
                }
            }
            // Hides only the "发布中" dialog; pd stays visible until the last upload reports back.
            hideProgreesDialog();
        } else {
            hideProgreesDialog();
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String msg) {
    }

    /**
     * 点击发布
     *
     * @param view
     */
    public void onPublish(View view) {
        // Nothing is sent until the text, after trimming, is non-empty and at least one image
        // exists.
        String title = mEdPublishBbs.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ShowToast("请输入内容");
            return;
        }
        if (redactBeans.size() == 0) {
            ShowToast("请上传1-9张图片");
            return;
        }
        RedactBean publishBean = new RedactBean();
        publishBean.setType("text");
        publishBean.setText(title);
        // Repeated publish attempts reuse the text slot at index 0 instead of inserting a second
        // text entry.
        if (!redactBeans.get(0).getType().equals("text")) {
            redactBeans.add(0, publishBean);
        } else {
            redactBeans.set(0, publishBean);
        }
        // The body wraps the whole list, text entry first, as {"content": [...]}.
        String content = "{\"content\":" + new Gson().toJson(redactBeans) + "}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
        showProgreesDialog("发布中...");
        // The separate title argument is cut to the first 80 characters. The full text still goes
        // in the JSON body.
        if (redactBeans.get(0).getText().length() > 80) {
            getPresenter().PublishBBSMoreImg("Bearer " + loginBean.getToken(), mSubmitType, redactBeans.get(0).getText().substring(0, 80), "0", body
                    , mSubWhitelist.length() > 0 ? mSubWhitelist.substring(1) : "", mSubBlacklist.length() > 0 ? mSubBlacklist.substring(1) : "", mSubAtList.length() > 0 ? mSubAtList.substring(1) : "");

        } else {
            getPresenter().PublishBBSMoreImg("Bearer " + loginBean.getToken(), mSubmitType, redactBeans.get(0).getText(), "0", body,
                    mSubWhitelist.length() > 0 ? mSubWhitelist.substring(1) : "",
                    mSubBlacklist.length() > 0 ? mSubBlacklist.substring(1) : "",
                    mSubAtList.length() > 0 ? mSubAtList.substring(1) : "");
        }
    }

    /**
     * 点击全部可见，指定人可见，黑名单，@名单
     *
     * @param view
     */
    public void onVisible(View view) {
        // Each list row records its kind in ChoiceType before opening ContactSelectActivity, and
        // onEventMainThread uses it to store the returned selection.
        switch (view.getId()) {
            case R.id.rl_publish_choice_all:
                // Visible to everyone clears the whitelist and blacklist but keeps the mention
                // list.
                mRbPublishChoice.setChecked(true);
                mSubWhitelist.setLength(0);
                mSubBlacklist.setLength(0);
                break;
            case R.id.rl_publish_choice_appoint:
                ChoiceType = "white";
                Intent intentWhitelist = new Intent(PublishBBSActivity.this, ContactSelectActivity.class);
                intentWhitelist.putExtra("type", 1);
                // Length above 1 means at least one id follows the leading comma, so the earlier
                // selection is passed back to the picker.
                if (mSubWhitelist.length() > 1) {
                    intentWhitelist.putParcelableArrayListExtra("choice", (ArrayList<? extends Parcelable>) choiceFriendEvent.getList());
                }
                startActivity(intentWhitelist);
                break;
            case R.id.rl_publish_choice_atlist:
                ChoiceType = "at";
                Intent intentAtList = new Intent(PublishBBSActivity.this, ContactSelectActivity.class);
                intentAtList.putExtra("type", 1);
                if (mSubAtList.length() > 1) {
                    intentAtList.putParcelableArrayListExtra("choice", (ArrayList<? extends Parcelable>) choiceAtListEvent.getList());
                }
                startActivity(intentAtList);
                break;
            case R.id.rl_publish_choice_blacklist:
                ChoiceType = "black";
                Intent intentBlacklist = new Intent(PublishBBSActivity.this, ContactSelectActivity.class);
                intentBlacklist.putExtra("type", 1);
                if (mSubBlacklist.length() > 1) {
                    intentBlacklist.putParcelableArrayListExtra("choice", (ArrayList<? extends Parcelable>) choiceBlacklistEvent.getList());
                }
                startActivity(intentBlacklist);
                break;
        }
    }

    /**
     * EventBus注解方式
     **/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChoiceFriendEvent event) {
        if (event != null) {
            // ChoiceType decides which list the returned contacts replace.
            if (ChoiceType.equals("at")) {
                mSubAtList.setLength(0);
                choiceAtListEvent = event;
                for (ChoiceFriendEvent.bean bean : event.getList()) {
                    mSubAtList.append("," + bean.getId());
                }
            } else {
                // Picking a whitelist or a blacklist clears both and unchecks the
                // visible-to-everyone option, so at most one of the two lists is ever non-empty.
                mRbPublishChoice.setChecked(false);
                mSubBlacklist.setLength(0);
                mSubWhitelist.setLength(0);
                if (ChoiceType.equals("white")) {
                    choiceFriendEvent = event;
                    for (ChoiceFriendEvent.bean bean : event.getList()) {
                        mSubWhitelist.append("," + bean.getId());
                    }
                } else if (ChoiceType.equals("black")) {
                    choiceBlacklistEvent = event;
                    for (ChoiceFriendEvent.bean bean : event.getList()) {
                        mSubBlacklist.append("," + bean.getId());
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from calling this destroyed activity.
        EventBus.getDefault().unregister(this);
        client = null;
        // Closes the upload dialog if the screen is destroyed while uploads are still in progress.
        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_publish_bbs2;
    }
}
