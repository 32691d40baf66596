/*
 * Shows the signed-in user's profile and lets them edit the avatar, name, sex, age, marital
 * status, company, industry and location. Profile values are read from the NIM user service, which
 * supplies the name, avatar, gender and an extension map. Each edit is sent as a small map through
 * UserPresenter's changeUserInfo, and a successful reply triggers a fresh fetch so the screen
 * redraws from the server copy. Avatar changes first check camera and storage permissions, pick
 * one image with Matisse, upload it with OkHttp, and pass the returned path into the same update
 * path through a main-thread Handler. Text fields are edited in ChangUserInfoActivity and come
 * back as EventBus events, so the activity registers in init and unregisters in onDestroy.
 */
package com.quanonor.bsuw.home.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.callback.PermissionListener;
import com.quanonor.bsuw.home.im.bean.ChangeUserInfoEventBean;
import com.quanonor.bsuw.home.model.CommentResultsBean;
import com.quanonor.bsuw.home.model.UpLoadImgBean;
import com.quanonor.bsuw.home.presenter.UserPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.CityUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.im.DemoCache;
import com.quanonor.bsuw.util.matisse.GifSizeFilter;
import com.quanonor.bsuw.util.matisse.Glide4Engine;
import com.quanonor.bsuw.view.im.CircleImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

//修改用户信息
@CreatePresenter(UserPresenter.class)
public class UserInfoActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {

    /**
     * Request code passed to Matisse's forResult and matched in onActivityResult to recognise the
     * picker's result.
     */
    private static final int REQUEST_CODE_CHOOSE = 10;
    private CircleImageView mIvAvatar;
    private TextView mTvUserName, mTvSex, mTvAge, mTvMarry, mTvCompany, mTvIndustry, mTvLocation,mTvTitle;
    /**
     * Last profile fetched from NIM in getUserInfo; getExtensionValue reads it, so it is only
     * usable after a successful fetch.
     */
    private NimUserInfo userInfo;
    private AlertDialog.Builder dialog;
    /**
     * Cached login loaded in init under the key "user"; its token and user id go into every upload
     * and update request, so it must be loaded before any row is clicked.
     */
    private LoginBean loginBean;
    /**
     * Listener waiting for a permission answer; it is held only between requestRuntimePermission
     * and onRequestPermissionsResult.
     */
    private PermissionListener mPermissionListener;

    @Override
    public void initView() {
        // Dark status-bar icons on a white bar; fitsSystemWindows keeps the layout below the bar.
        ImmersionBar
                .with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .init();

        mTvTitle = $(R.id.title);
        mIvAvatar = $(R.id.iv_phone);
        mTvUserName = $(R.id.tv_userName);
        mTvSex = $(R.id.tv_sex);
        mTvAge = $(R.id.tv_age);
        mTvMarry = $(R.id.tv_marry);
        mTvCompany = $(R.id.tv_company);
        mTvIndustry = $(R.id.tv_industry);
        mTvLocation = $(R.id.tv_location);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs once from initData: it registers for edit events, loads the login, and shows a loading
     * dialog that the getUserInfo callbacks hide.
     */
    private void init() {
        EventBus.getDefault().register(this);
        loginBean = (LoginBean) CacheUtils.getInstance().loadCache("user");
        mTvTitle.setText("个人信息");
        showProgreesDialog("加载中...");
        getUserInfo();
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_user_info;
    }

    /**
     * Only a 200 response whose body is a CommentResultsBean counts as a finished update: it hides
     * the dialog and re-fetches from NIM so the fields show the saved values. Non-200 responses
     * hide the dialog and let ErrorBean report the error; a 200 with another body type takes no
     * action here.
     */
    @Override
    public void onLoadSuccess(Response data) {
        if (data.code() == 200) {
            if (data.body() instanceof CommentResultsBean) {
                hideProgreesDialog();
                getUserInfo();
                ShowToast("更新成功");
            }
        } else {
            hideProgreesDialog();
            ErrorBean.ShowError(data, this);
        }
    }

    @Override
    public void onLoadFail(String msg) {
        hideProgreesDialog();
        ShowToast("更新失败");
    }

    /**
     * Handles the profile rows; each row either opens a chooser whose pick is sent as a one-key
     * map through upLoadData, or builds an intent for the text editor that is started at the end.
     */
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rl_photo:
                // Runtime permissions exist only from Android 6 (M); on earlier versions they are
                // granted at install, so the picker opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestRuntimePermission(new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            },
                            new PermissionListener() {
                                @Override
                                public void onGranted() {
                                    //权限申请成功
                                    showSelector();
                                }

                                @Override
                                public void onDenied(List<String> deniedPermissions) {
                                    Toast.makeText(UserInfoActivity.this, "请开启权限", Toast.LENGTH_SHORT).show();
                                }
                            }
                    );

                } else {
                    showSelector();
                }
                break;
            case R.id.rl_user_sex:
                String[] items = {"女", "男"};
                //选项
                dialog = new AlertDialog.Builder(this).setTitle("设置性别").
                        setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Map<String, Object> map = new HashMap<>();
                                // Item 0 is "女" and is sent as 1, item 1 as 0; getUserInfo shows
                                // "女" when the gender value is "1", so the choice round-trips.
                                map.put("sex", which == 0 ? 1 : 0);
                                upLoadData(map);
                            }
                        });
                dialog.show();
                break;
            case R.id.rl_user_marry:
                String[] items1 = {"单身", "已婚"};
                //选项
                dialog = new AlertDialog.Builder(this).setTitle("婚姻状况").
                        setItems(items1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Map<String, Object> map = new HashMap<>();
                                // The item index is the stored value: 0 for 单身 and 1 for 已婚,
                                // matching getUserInfo's check for "1".
                                map.put("marry", which);
                                upLoadData(map);
                            }
                        });
                dialog.show();

                break;
            case R.id.rl_user_age:
                final String[] items2 = {"20以下", "20-29", "30-39", "40-55", "55以上"};
                //选项
                dialog = new AlertDialog.Builder(this).setTitle("设置年龄").
                        setItems(items2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Each range is sent as one representative age that falls back
                                // into the same range in getUserInfo: "40-55" sends 55, which the
                                // 40–55 branch shows as "40-55", and "55以上" sends 60.
                                if (which == 0) {
                                    indexAge = 19;
                                } else if (which == 1) {
                                    indexAge = 29;
                                } else if (which == 2) {
                                    indexAge = 39;
                                } else if (which == 3) {
                                    indexAge = 55;
                                } else if (which == 4) {
                                    indexAge = 60;
                                }
                                dialog.dismiss();
                                Map<String, Object> map = new HashMap<>();
                                map.put("age", indexAge);
                                upLoadData(map);
                            }
                        });
                dialog.show();
                break;
            case R.id.rl_user_location:
                // CityUtils shows its own city chooser and calls back with the chosen name, which
                // is sent unchanged as the "location" value.
                CityUtils.getInstance().getAllCity(this, new CityUtils.CityNameInterface() {
                    @Override
                    public void getCityName(String cityName) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("location", cityName);
                        upLoadData(map);
                    }
                });
                break;
            case R.id.rl_user_industry:
                // The three text rows share ChangUserInfoActivity: "type" is its title, "content"
                // the current text, and "key" the field name that comes back in the
                // ChangeUserInfoEventBean handled by onEventMainThread.
                intent = new Intent(UserInfoActivity.this, ChangUserInfoActivity.class);
                intent.putExtra("type", "行业");
                intent.putExtra("content", mTvIndustry.getText().toString());
                intent.putExtra("key", "industry");
                break;
            case R.id.rl_user_company:
                intent = new Intent(UserInfoActivity.this, ChangUserInfoActivity.class);
                intent.putExtra("type", "公司名称");
                intent.putExtra("content", mTvCompany.getText().toString());
                intent.putExtra("key", "company");
                break;
            case R.id.rl_user_name:
                intent = new Intent(UserInfoActivity.this, ChangUserInfoActivity.class);
                intent.putExtra("type", "名称");
                intent.putExtra("content", mTvUserName.getText().toString());
                intent.putExtra("key", "username");
                break;
        }
        // Only the text rows set an intent, so the dialog and picker rows end here.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Age chosen in the age dialog, sent as the "age" value.
     */
    private int indexAge;
    /**
     * Age parsed from the NIM extension map; 0 stands for no stored age.
     */
    private int infoAge;

    /**
     * Returns the extension value as text, or "" when the key is absent, so callers can test it
     * with TextUtils.isEmpty; it requires userInfo and its extension map to be non-null.
     */
    private String getExtensionValue(String key) {
        Object value = userInfo.getExtensionMap().get(key);
        return value == null ? "" : value.toString();
    }

    //请求权限
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        // Collect only the permissions not yet granted, so only those are asked for.
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {//存在未授权的权限则申请，否则视为全部已授权
            // The listener is stored because the answer arrives later in
            // onRequestPermissionsResult, matched by request code 1.
            mPermissionListener = listener;
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            if (listener != null) {
                listener.onGranted();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches requestRuntimePermission; clearing the field before calling out
        // means each request answers its listener once.
        if (requestCode == 1 && mPermissionListener != null) {
            PermissionListener listener = mPermissionListener;
            mPermissionListener = null;
            List<String> deniedList = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permissions[i]);
                }
            }
            // An empty result array, which Android delivers when the request is interrupted, is
            // treated as a denial with an empty list.
            if (grantResults.length > 0 && deniedList.isEmpty()) {
                listener.onGranted();
            } else {
                listener.onDenied(deniedList);
            }
        }
    }

    //展示头像选择
    private void showSelector() {
        // Opens the picker for a single image, with a camera option whose file is shared through
        // the app's FileProvider authority; the chosen path returns in onActivityResult under
        // REQUEST_CODE_CHOOSE.
        Matisse.from(UserInfoActivity.this)
                .choose(MimeType.ofImage())
                .countable(false)
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true, "com.quanonor.bsuw.fileprovider"))
                                .maxSelectable(1)
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())    // for glide-V4
                .originalEnable(true)
                .maxOriginalSize(10)
                .forResult(REQUEST_CODE_CHOOSE);

    }

    /**
     * One shared client with 30-second connect, write and read timeouts, used by uploadImg.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    //头像回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns here without changing anything.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_CHOOSE) {
            // maxSelectable(1) means the list normally holds one path; each path shows the upload
            // dialog and starts its own upload.
            List<String> mSelected = Matisse.obtainPathResult(data);
            Log.d("Matisse", "mSelected: " + mSelected.get(0));
            for (String avatarPath : mSelected) {
                showProgreesDialog("上传中...");
                uploadImg(avatarPath);
            }
        }
    }

    /**
     * Created on the main thread with no looper given, so it runs there; the OkHttp callbacks run
     * on a background thread and post here, so views and the presenter are touched only on the
     * main thread. what 1 carries the uploaded image data and what 0 signals failure.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    UpLoadImgBean bean = (UpLoadImgBean) msg.obj;
                    Map<String, Object> map = new HashMap<>();
                    // The server path of the uploaded image becomes the "avatar" value; the dialog
                    // is then closed by the update result handlers.
                    map.put("avatar", bean.getPath());
                    upLoadData(map);
                    break;
                case 0:
                    hideProgreesDialog();
                    ShowToast("上传失败");
                    break;
            }
        }
    };

    /**
     * Posts the file as a multipart form with an "img" part plus "token" and "chk_id" fields; the
     * endpoint is the system property "bsuw.baseUrl", or a fallback, followed by the avatar upload
     * path. A missing file gets a toast and no request is sent.
     */
    private void uploadImg(String images) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(images);
        if (file.exists()) {
            builder.addFormDataPart("img", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
            builder.addFormDataPart("token", loginBean.getToken());
            builder.addFormDataPart("chk_id", "1");
            // 构建请求
            Request request = new Request.Builder()
                    .url(System.getProperty("bsuw.baseUrl", "https://api.example/") + "v4/upload/user_avatar")
                    .post(builder.build())// 添加请求体
                    .build();
            Call call = client.newCall(request);
            // enqueue runs the request asynchronously; both callbacks only post messages to
            // mHandler.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message message = mHandler.obtainMessage();
                    message.what = 0;
                    mHandler.sendMessage(message);
                    System.out.println("上传失败:e.getLocalizedMessage() = " + e.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    Message message = mHandler.obtainMessage();
                    // The body is parsed as UpLoadImgBean whatever the HTTP status; a body that
                    // fails to parse or has no path is reported as failure (what 0).
                    String data = response.body().string();
                    UpLoadImgBean bean = null;
                    try {
                        bean = new Gson().fromJson(data, UpLoadImgBean.class);
                    } catch (JsonSyntaxException e) {
                        bean = null;
                    }
                    if (bean != null && !TextUtils.isEmpty(bean.getPath())) {
                        message.what = 1;
                        message.obj = bean;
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

    /**
     * Shared by all edits: it adds the user id and sends the map with the token through the
     * presenter, and the answer arrives in onLoadSuccess or onLoadFail. The map is changed in
     * place, so callers pass a fresh one; choosing "女" sends {"sex": 1, "user_id": id}.
     */
    private void upLoadData(Map<String, Object> map) {
        showProgreesDialog("更新中...");
        map.put("user_id", loginBean.getUser().getId());
        getPresenter().changeUserInfo(loginBean.getToken(), map);
    }

    /**
     * Writes fields directly to the NIM profile and toasts the outcome; exceptions are dropped
     * without a message.
     */
    private void YunUpLoadData(Map<UserInfoFieldEnum, Object> map) {
        NIMClient.getService(UserService.class).updateUserInfo(map).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                ShowToast("更新成功");
            }

            @Override
            public void onFailed(int code) {
                ShowToast("更新失败，错误编码:" + code);

            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    /**
     * Receives edits from ChangUserInfoActivity on the main thread; the event's key and content
     * form a one-entry update, for example key "company" with the new company name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeUserInfoEventBean event) {
        if (event != null) {
            Map<String, Object> map = new HashMap<>();
            map.put(event.getKey(), event.getContent());
            upLoadData(map);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in init.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fetches the profile of the DemoCache account from NIM; both failure callbacks and success
     * hide the loading dialog, and success fills every field from the first returned entry.
     */
    private void getUserInfo() {
        List<String> accounts = new ArrayList<>();
        accounts.add(DemoCache.getAccount());
        NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallback<List<NimUserInfo>>() {
            @Override
            public void onSuccess(List<NimUserInfo> param) {
                hideProgreesDialog();
                userInfo = param.get(0);
                ImageUtils.LoadImageHead(mIvAvatar, userInfo.getAvatar());
                mTvUserName.setText(userInfo.getName());
                // A gender value of "1" shows 女; any other value shows 男.
                mTvSex.setText("1".equals(userInfo.getGenderEnum().getValue().toString()) ? "女" : "男");
                if (userInfo.getExtensionMap() != null) {
                    if (userInfo.getExtensionMap().get("marry") != null) {
                        // Shows 已婚 only when the stored value equals the string "1"; a missing
                        // value shows 单身.
                        mTvMarry.setText(userInfo.getExtensionMap().get("marry").equals("1") ? "已婚" : "单身");
                    } else {
                        mTvMarry.setText("单身");
                    }
                    mTvCompany.setText(getExtensionValue("company"));
                    mTvIndustry.setText(getExtensionValue("industry"));
                    if (!TextUtils.isEmpty(getExtensionValue("location"))) {
                        // The location is split on "-": with two parts the first is shown, with
                        // three or more the second, so "A-B" shows "A" and "A-B-C" shows "B"; a
                        // single part is shown whole.
                        String[] arr = getExtensionValue("location").split("-");
                        if (arr.length > 1) {
                            mTvLocation.setText(arr.length == 2 ? (arr[0] + "") : (arr[1] + ""));
                        } else {
                            mTvLocation.setText(getExtensionValue("location"));
                        }
                    } else {
                        mTvLocation.setText("");
                    }

                    // An empty age counts as 0, which is shown blank below.
                    if (TextUtils.isEmpty(getExtensionValue("age"))) {
                        infoAge = 0;
                    } else {
                        infoAge = Integer.parseInt(getExtensionValue("age"));
                    }

                    // The ranges mirror the age dialog, so 19 shows "20以下", 29 "20-29", 39
                    // "30-39", 55 "40-55" and 60 "55以上".
                    if (infoAge == 0) {
                        mTvAge.setText("");
                    } else if (infoAge < 20) {
                        mTvAge.setText("20以下");
                    } else if (infoAge >= 20 && infoAge <= 29) {
                        mTvAge.setText("20-29");
                    } else if (infoAge >= 30 && infoAge <= 39) {
                        mTvAge.setText("30-39");
                    } else if (infoAge >= 40 && infoAge <= 55) {
                        mTvAge.setText("40-55");
                    } else if (infoAge > 55) {
                        mTvAge.setText("55以上");
                    } else {
                        mTvAge.setText(userInfo.getExtensionMap().get("age").toString());
                    }
                } else {
                    // Without an extension map every extension-backed field gets its default: 单身
                    // for marital status and blank for the rest.
                    mTvMarry.setText("单身");
                    mTvCompany.setText("");
                    mTvIndustry.setText("");
                    mTvLocation.setText("");
                    mTvAge.setText("");
                }
            }

            @Override
            public void onFailed(int code) {
                hideProgreesDialog();
            }

            @Override
            public void onException(Throwable exception) {
                hideProgreesDialog();
            }
        });
    }
}
