/*
 * Lets the user view and edit their profile: avatar, nickname, description, age band, sex,
 * industry and city. initUser draws the cached user record and turns raw ids into labels through
 * the cached industry and city maps. Each edit becomes a one-field form that AmendInfo posts with
 * the stored token. Edits come from a menu, a text dialog, another activity or the city picker.
 * The avatar first passes a permission prompt chain, the image picker and a multipart upload, and
 * the image value returned by the upload is then posted the same way. A 204 reply triggers a fresh
 * user fetch, whose 200 reply is cached and redrawn; it also sets a flag that makes onDestroy
 * broadcast an update event.
 */
package com.quanonor.bsuw.V3home.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.V3model.UpLoadImgBean;
import com.quanonor.bsuw.V3model.UserDetailsBean;
import com.quanonor.bsuw.V3model.eventBean.UserInfoUpData;
import com.quanonor.bsuw.V3util.ChoiceImgUtils;
import com.quanonor.bsuw.V3util.PermissionUtils;
import com.quanonor.bsuw.V3util.ProvinceCityUtils;
import com.quanonor.bsuw.V3util.fragmentDialog.MenuDialog;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.FileUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.view.dialog.CustomToast;
import com.quanonor.bsuw.view.im.CircleImageView;
import com.permissionx.guolindev.PermissionX;
import com.tencent.mmkv.MMKV;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * UserPresenter is the presenter behind getPresenter(). Its network results come back to
 * onLoadSuccess and onLoadFail as retrofit Responses, which is why the view is typed on Response.
 */
@CreatePresenter(UserPresenter.class)
public class PersonInfoActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {
    private TextView Title, tvUserName, tvUserDesc, tvUserAge, tvUserSex, tvUserIndustry, tvUserLocation;
    private CircleImageView civUserHead;

    /**
     * Request code for the industry picker; onActivityResult matches it to read the chosen
     * industryId.
     */
    private int REQUEST_CODE_INDUSTRYID = 4;
    private int REQUEST_CODE_BACKGROUND = 5;

    /**
     * Both menus are built on first use and reused for later taps.
     */
    private MenuDialog menuDialog, ageDialog;
    private boolean xian = true, chang = false;
    /**
     * Labels of the age menu. The age listener matches the same strings and initUser produces
     * them, so the three places must stay in step.
     */
    private List<String> btnAges;

    private String title;
    /**
     * Age sent for the chosen band: the top of the band, or 60 for the open-ended one.
     */
    private int indexAge;

    View AlderView = null;
    /**
     * Cached lookup from industry id to display name, reloaded on every initUser.
     */
    private Map<Integer, String> map;
    /**
     * Cached lookup from city id to display name, used for the location row.
     */
    private Map<Integer, String> cityMap;
    /**
     * Edit field of the current text dialog. The dismiss listener does not clear it, so the
     * confirm callback can still read it.
     */
    private EditText dialogEt;
    private Dialog mAlterDialog;
    private CustomToast customToast;
    private AlertDialog alertDialog;
    private MMKV mmkv;

    /**
     * Set after any accepted edit; tells onDestroy to announce the change.
     */
    private boolean isUpData;

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor(R.color.white).init();
        Title = (TextView) findViewById(R.id.tv_title);
        Title.setText("编辑资料");
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        civUserHead = (CircleImageView) findViewById(R.id.civ_user_head);
        tvUserDesc = (TextView) findViewById(R.id.tv_user_desc);
        tvUserAge = (TextView) findViewById(R.id.tv_user_age);
        tvUserSex = (TextView) findViewById(R.id.tv_user_sex);
        tvUserIndustry = (TextView) findViewById(R.id.tv_user_industry);
        tvUserLocation = (TextView) findViewById(R.id.tv_user_location);
    }

    @Override
    public void initData(@Nullable Bundle bundle) {
        // Drawing the screen reads only userInfo. userToken and userId are first used later, when
        // AmendInfo posts an edit or onLoadSuccess refreshes the user.
        initUser();
        initToken();
        initId();
    }


    /**
     * Also called after each refresh, so it reloads both maps and the user record and overwrites
     * every label rather than assuming a first run.
     */
    private void initUser() {
        MMKV.initialize(this);
        map = (Map<Integer, String>) CacheUtils.getInstance().loadCache("industry");
        cityMap = (Map<Integer, String>) CacheUtils.getInstance().loadCache("city");
        initUserInfo();
        ImageUtils.LoadImageHead(civUserHead, userInfo.getData().getAvatar());
        tvUserName.setText(userInfo.getData().getUsername());
        tvUserDesc.setText(TextUtils.isEmpty(userInfo.getData().getDesc()) ? "未设置" : userInfo.getData().getDesc());
        // Age is shown as the band it falls in, matching the menu labels; for example, 34 lands in
        // 30-39 and 56 in 55以上. The age menu sends 19, 29, 39, 55 or 60, and each of these maps
        // back to the label that was picked.
        if (userInfo.getData().getAge() < 20) {
            tvUserAge.setText("20以下");
        } else if (userInfo.getData().getAge() >= 20 && userInfo.getData().getAge() <= 29) {
            tvUserAge.setText("20-29");
        } else if (userInfo.getData().getAge() >= 30 && userInfo.getData().getAge() <= 39) {
            tvUserAge.setText("30-39");
        } else if (userInfo.getData().getAge() >= 40 && userInfo.getData().getAge() <= 55) {
            tvUserAge.setText("40-55");
        } else if (userInfo.getData().getAge() > 55) {
            tvUserAge.setText("55以上");
        }
        // Only the server values woman and man get a label; any other value shows as not set.
        if (userInfo.getData().getSex().equals("woman")) {
            tvUserSex.setText("女");
        } else if (userInfo.getData().getSex().equals("man")) {
            tvUserSex.setText("男");
        } else {
            tvUserSex.setText("未设置");
        }
        // An industry id with no entry in the cached map shows as not set instead of blank text.
        if(map.get(userInfo.getData().getIndustry()) == null){
            tvUserIndustry.setText("未设置");
        }else{
            tvUserIndustry.setText(map.get(userInfo.getData().getIndustry()));
        }
        // The same fallback applies to a location id missing from the city map.
        if(cityMap.get(userInfo.getData().getLocation()) == null){
            tvUserLocation.setText("未设置");
        }else{
            tvUserLocation.setText(cityMap.get(userInfo.getData().getLocation()));
        }
    }

    /**
     * Click handler for the profile rows. Each case either opens the avatar flow or ends by
     * posting one field through AmendInfo, directly or from a dialog or picker callback.
     */
    public void onChange(View view) {
        switch (view.getId()) {
            case R.id.rl_head:
                // Runtime permission checks only apply from Android 6.0; older versions open the
                // picker straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.e("TAG", "onClick: hasRecordingPermission == " + hasRecordingPermission());
                    // Without storage read access, the user first sees an explanation dialog with
                    // index 0. That dialog leads to the camera request, then a second dialog and
                    // the storage request, and only then to the picker.
                    if (!hasRecordingPermission()) {
                        showPermissionRequestDialog("相机信息授权提示\n", "为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能", 0);
                    } else {
                        performActionAfterPermissionGranted();
                    }
                } else {
                    performActionAfterPermissionGranted();
                }

                break;
            case R.id.rl_name:
                showAlterDialog(PersonInfoActivity.this, "修改昵称", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog text is sent as typed, including an empty string.
                        FormBody formBody = new FormBody.Builder()
                                .add("username", dialogEt.getText().toString())
                                .build();
                        AmendInfo(formBody);
                    }
                });
                break;
            case R.id.rl_age:
                // Built once; the last entry only closes the menu.
                if (btnAges == null || btnAges.size() == 0) {
                    btnAges = new ArrayList<String>();
                    btnAges.add("20以下");
                    btnAges.add("20-29");
                    btnAges.add("30-39");
                    btnAges.add("40-55");
                    btnAges.add("55以上");
                    btnAges.add("取消");
                }
                if (ageDialog == null) {
                    ageDialog = new MenuDialog(btnAges, "设置年龄", new MenuDialog.MenuDialogOnButtonClickListener() {
                        @Override
                        public void onButtonClick(String name) {
                            // Dismissed before any branch, so both cancel and a real choice close
                            // the menu.
                            ageDialog.dismiss();
                            if (name.equals("取消")) {
                                return;
                            }
                            // Example: picking 30-39 posts age=39, which initUser later shows as
                            // 30-39 again.
                            if (name.equals("20以下")) {
                                indexAge = 19;
                            } else if (name.equals("20-29")) {
                                indexAge = 29;
                            } else if (name.equals("30-39")) {
                                indexAge = 39;
                            } else if (name.equals("40-55")) {
                                indexAge = 55;
                            } else if (name.equals("55以上")) {
                                indexAge = 60;
                            }
                            FormBody formBody = new FormBody.Builder()
                                    .add("age", indexAge + "")
                                    .build();
                            AmendInfo(formBody);
                        }
                    });
                }
                ageDialog.show(getSupportFragmentManager(), "Age");
                break;
            case R.id.rl_sex:
                // A new list is built on each tap, but only the first one reaches the menu,
                // because menuDialog is reused afterwards.
                List<String> btnSex = new ArrayList<String>();
                btnSex.add("男");
                btnSex.add("女");
                btnSex.add("取消");
                if (menuDialog == null) {
                    menuDialog = new MenuDialog(btnSex, "选择性别", new MenuDialog.MenuDialogOnButtonClickListener() {
                        @Override
                        public void onButtonClick(String name) {

                            menuDialog.dismiss();
                            if (name.equals("取消")) {
                                return;
                            } else {
                                // Any non-cancel label other than 男 is sent as woman.
                                if (name.equals("男")) {
                                    FormBody formBody = new FormBody.Builder()
                                            .add("sex", "man")
                                            .build();
                                    AmendInfo(formBody);
                                } else {
                                    FormBody formBody = new FormBody.Builder()
                                            .add("sex", "woman")
                                            .build();
                                    AmendInfo(formBody);
                                }
                            }
                        }
                    });
                }
                menuDialog.show(getSupportFragmentManager(), "sex");
                break;
            case R.id.rl_industry:
                // The chosen industry comes back in onActivityResult under
                // REQUEST_CODE_INDUSTRYID.
                startActivityForResult(new Intent(this, ChoicePositionActivity.class), REQUEST_CODE_INDUSTRYID);
                break;
            case R.id.rl_desc:
                showAlterDialog(PersonInfoActivity.this, "修改简介", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FormBody formBody = new FormBody.Builder()
                                .add("desc", dialogEt.getText().toString())
                                .build();
                        AmendInfo(formBody);
                    }
                });
                break;
            case R.id.rl_location:
                // Only the city id callback acts; the province id and city name are ignored. The
                // id alone is posted as location, and initUser later resolves it through cityMap.
                ProvinceCityUtils.getInstance().getAllCity(this, new ProvinceCityUtils.CityNameInterface() {
                    @Override
                    public void getProvinceID(int provinceID) {

                    }

                    @Override
                    public void getCityName(String CityName) {

                    }

                    @Override
                    public void getCityID(int cityID) {
                        FormBody formBody = new FormBody.Builder()
                                .add("location", cityID + "")
                                .build();
                        AmendInfo(formBody);
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The event is posted only if at least one edit was accepted while this screen was open,
        // so nothing is sent when the user only looked.
        if(isUpData){
            EventBus.getDefault().post(UserInfoUpData.getInstance(true,false));
        }
    }

    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final int REQUEST_CODE_PERMISSIONS = 123;

    /**
     * Index 0 asks for the camera; any other value asks for both storage permissions. A granted
     * camera request opens a second explanation dialog with index 1, so the storage request
     * follows; only a granted storage request opens the picker. When a request can only be granted
     * in settings, the user is sent to the app's permission settings.
     */
    private void requestRecordingPermission(int index) {
        String[] permissions = index == 0 ? new String[]{Manifest.permission.CAMERA} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        PermissionX.init(this)
                .permissions(permissions) // 请求相机或存储权限
                .onForwardToSettings((scope, deniedList) -> {
                    PermissionUtils.goToAppPermissionsSettings(this);
                })
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        if (index == 0) {
                            showPermissionRequestDialog("相机信息授权提示\n", "为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能", 1);
                        } else {
                            performActionAfterPermissionGranted();
                        }
                    }
                });
    }

    /**
     * Explanation shown before a system permission request. 允许 passes index on to
     * requestRecordingPermission; 拒绝 just closes the dialog.
     */
    private void showPermissionRequestDialog(String title, String message, int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("允许", (dialog, which) -> {
            requestRecordingPermission(index);
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        });
        builder.setNegativeButton("拒绝", (dialog, which) -> {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        });
        // Kept in a field so the button handlers can dismiss it; each call replaces the previous
        // reference.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Only storage read access is checked, so once it is granted the whole prompt chain is
     * skipped.
     */
    private boolean hasRecordingPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void performActionAfterPermissionGranted() {
        // 24 is the request code that onActivityResult matches to read the picked image paths.
        ChoiceImgUtils.ActivityChoiceImg(this, 1, 24);
        Log.e("TAG", "performActionAfterPermissionGranted:在这里执行权限被授予后的操作 ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 24) {
            // Each picked path is compressed into a newly generated image path and uploaded with
            // the token as an avatar form. The server's reply continues in onLoadSuccess.
            List<String> mSelected = Matisse.obtainPathResult(data);
            Log.d("Matisse", "mSelected: " + mSelected.get(0));
            for (String path : mSelected) {
                showProgreesDialog("上传中...");
                String compressImage = ImageUtils.compressImage(path, FileUtils.generateImgePathInStoragePath(), 50);
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                File file = new File(compressImage);
                // If the compressed file is missing, the progress dialog closes and the method
                // returns, so any later paths are not uploaded.
                if (file.exists()) {
                    builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
                    builder.addFormDataPart("type", "avatar");
                    builder.addFormDataPart("chk_id", "0");
                    getPresenter().upLoadImg(userToken.getToken_type() + " " + userToken.getAccess_token(), builder.build());
                } else {
                    hideProgreesDialog();
                    ShowToast("文件解析错误，请重新上传");
                    return;
                }
            }
        } else if (requestCode == REQUEST_CODE_INDUSTRYID) { // 选择行业
            // A missing industryId extra falls back to 0.
            if (data != null) {
                FormBody formBody = new FormBody.Builder()
                        .add("industry", data.getIntExtra("industryId", 0) + "")
                        .build();
                AmendInfo(formBody);
            }
        } else if (requestCode == REQUEST_CODE_BACKGROUND) {
            if (data != null) {
                // A missing bgid extra falls back to 0 and is posted as bg.
                FormBody formBody = new FormBody.Builder()
                        .add("bg", data.getIntExtra("bgid", 0) + "")
                        .build();
                AmendInfo(formBody);
            }
        }
    }

    //修改用户信息
    private void AmendInfo(RequestBody body) {
        // Every edit passes through here. The header joins token type and access token with a
        // space: type T and token abc give "T abc". The reply code then decides what onLoadSuccess
        // does.
        getPresenter().AmendUserInfo(userToken.getToken_type() + " " + userToken.getAccess_token(), body);
    }

    @Override
    public void onLoadSuccess(Response data) {
        // A new token in the authorization header replaces the stored one before the body is
        // handled. The first seven characters are dropped, so "Bearer xyz" keeps "xyz", and the
        // result is saved to the cache for later requests.
        if (data.headers().get("authorization") != null) {
            userToken.setAccess_token(data.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        // 200 carries a body, either an upload result or fresh user details. 204 means an edit was
        // accepted with no body.
        if (data.code() == 200) {
            if (data.body() instanceof UpLoadImgBean) { //上传头像成功
                hideProgreesDialog();
                UpLoadImgBean upLoadImgBean = (UpLoadImgBean) data.body();
                // The uploaded image value is posted as the avatar field, so an avatar change
                // takes two requests.
                FormBody formBody = new FormBody.Builder()
                        .add("avatar", upLoadImgBean.getImg())
                        .build();
                AmendInfo(formBody);
            } else if (data.body() instanceof UserDetailsBean) {
                UserDetailsBean userDetailsBean = (UserDetailsBean) data.body();
                // Saved under userInfo, then initUser redraws the screen.
                CacheUtils.getInstance().saveCache("userInfo", userDetailsBean);
                initUser();
            }
        } else if (data.code() == 204) {
            ShowToast("修改成功");
            isUpData = true;
            // Refetching after each accepted edit keeps the labels and the cached record in step
            // with the server.
            getPresenter().getUserInfo(userId.getUser_id(), userToken.getToken_type() + " " + userToken.getAccess_token(), "setting");
        } else if (data.code() == 401) {
            hideProgreesDialog();
            // An unauthorized reply closes the progress dialog and hands off to TokenOverdue.
            TokenOverdue(this);
        } else if (data.code() == 413) {
            hideProgreesDialog();
            // 413 is the too-large reply, handled here for the avatar upload.
            ShowToast("文件太大了,请重新上传");
        } else {
            hideProgreesDialog();
            ErrorBean.ShowError(data, this);
        }
    }

    @Override
    public void onLoadFail(String error) {
        hideProgreesDialog();
        ShowToast("失败");
    }

    /**
     * 修改
     */
    public void showAlterDialog(Activity activity, String amend, View.OnClickListener onClickListener) {
        // Ignores taps while a text dialog is open, so only one dialog and one dialogEt exist at a
        // time.
        if (mAlterDialog != null && mAlterDialog.isShowing()) {
            return;
        }
        mAlterDialog = new Dialog(activity, R.style.dialog);
        AlderView = View.inflate(activity, R.layout.amend_dialog_layout, null);
        TextView tvTitle = AlderView.findViewById(R.id.title); //标题

        tvTitle.setText(amend);
        dialogEt = AlderView.findViewById(R.id.et_amend);
        // The title also picks the prefill and limit. Nickname is prefilled and capped at 8
        // characters, and description is prefilled and capped at 30. 修改结交 gets the 30 cap with no
        // prefill, and any other title gets neither.
        if (amend.equals("修改昵称")) {
            dialogEt.setText(userInfo.getData().getUsername());
            dialogEt.setHint("可输入2-8个汉字，英文和数字");
            dialogEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        } else if (amend.equals("修改简介")) {
            dialogEt.setText(userInfo.getData().getDesc());
            dialogEt.setHint("可输入0-30个汉字，英文和数字");
            dialogEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        } else if (amend.equals("修改结交")) {
            dialogEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        }
        AlderView.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before the callback runs; the callback reads dialogEt, which stays set
                // after dismissal.
                mAlterDialog.dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        });

        // Clearing these fields lets the next showAlterDialog call pass its open-dialog guard and
        // build a fresh view.
        mAlterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAlterDialog = null;
                AlderView = null;
            }
        });
        mAlterDialog.addContentView(AlderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mAlterDialog.setCanceledOnTouchOutside(true);
        // Skips showing the window when the activity is already finishing.
        if (!activity.isFinishing()) {
            mAlterDialog.show();
        }
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_person_info;
    }
}
