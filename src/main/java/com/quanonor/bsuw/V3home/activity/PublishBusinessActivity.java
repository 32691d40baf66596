/*
 * Collects a business-meeting post (title, text, date, hour range, province and city, contact name
 * and phone) and sends it as JSON through ArticlePresenter, either as a new post or as an edit of
 * an existing one. initData first runs isEdit, which fills the form from intent extras when a
 * post_id is given, then calls initToken, builds the hour-range picker and attaches the listeners.
 * The publish click checks the required fields, builds an UpArticleBean and calls PublishBusiness
 * or SaveBusinessEdit depending on whether post_id is empty. provinceID and cityID are shared by
 * the edit prefill, the location picker callbacks and the request, and onLoadSuccess acts on the
 * HTTP status code.
 */
package com.quanonor.bsuw.V3home.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.presenter.ArticlePresenter;
import com.quanonor.bsuw.V3model.ArticleDetailsBean;
import com.quanonor.bsuw.V3model.UpBean.UpArticleBean;
import com.quanonor.bsuw.V3model.basebean.ContentBody;
import com.quanonor.bsuw.V3util.KeyBoardUtils;
import com.quanonor.bsuw.V3util.PermissionUtils;
import com.quanonor.bsuw.V3util.ProvinceCityUtils;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.callback.PermissionListener;
import com.quanonor.bsuw.home.view.MainActivity;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.GPSUtils;
import com.quanonor.bsuw.view.dialog.EasyAlertDialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * 发布商务约见
 */
@CreatePresenter(ArticlePresenter.class)
public class PublishBusinessActivity extends BaseActivity<IBaseView, ArticlePresenter> implements IBaseView<Response> {

    private RelativeLayout rlPublish;
    /**
     * Built in initTimeFramePick and only shown from the tvTimeFrame click, so it has to exist
     * before that listener can fire.
     */
    private OptionsPickerView optionsPickerView;
    private TextView tvTimeFrame;
    private EditText etPhone;
    private EditText etName;
    private TextView tvLocation;
    private EditText etInput;
    private EditText etTime;
    private TextView tvInputNumber;
    private EditText etTitle;

    //是否是编辑
    private String post_id;

    //之前的业务信息
    private ArticleDetailsBean.DataBeanXXX.BisynesBean intentBisynes;

    //城市信息
    private String provinceID;
    /**
     * Both ids are kept as decimal strings. In edit mode they come from the intent; otherwise they
     * stay null until the location picker callbacks set them. They are copied into the request as
     * they are.
     */
    private String cityID;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_publish_business;
    }

    @Override
    public void initView() {
        //定义状态栏
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true).init();
        tvInputNumber = (TextView) findViewById(R.id.tv_input_number);
        etTime = (EditText) findViewById(R.id.et_time);
        etTitle = (EditText) findViewById(R.id.et_title);
        etInput = (EditText) findViewById(R.id.et_input);
        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        tvTimeFrame = (TextView) findViewById(R.id.tv_time_frame);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        rlPublish = (RelativeLayout) findViewById(R.id.rl_publish);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // isEdit calls setText on the views found in initView, so those fields must already be
        // assigned when this runs.
        isEdit();
        //Token数据初始化
        initToken();
        //时间选择器
        initTimeFramePick();
        //设置监听
        setListener();
    }

    /**
     * 判断是否是编辑
     */
    private void isEdit() {
        // A missing or empty post_id means new-post mode. Then nothing is prefilled, intentBisynes
        // stays null and the publish click takes the PublishBusiness branch.
        post_id = getIntent().getStringExtra("post_id");
        if (!TextUtils.isEmpty(post_id)) {
            // Both caches are read as maps from integer id to name. In edit mode they and the
            // "business" extra must be present, because get and getData are called on them below
            // without a null check.
            Map<Integer, String> city = (Map) CacheUtils.getInstance().loadCache("city");
            Map<Integer, String> areaNames = (Map) CacheUtils.getInstance().loadCache("province");
            String content = getIntent().getStringExtra("content");
            intentBisynes = (ArticleDetailsBean.DataBeanXXX.BisynesBean) getIntent().getSerializableExtra("business");
            etInput.setText(content);
            etTime.setText(intentBisynes.getData().getDatetime());
            tvTimeFrame.setText(intentBisynes.getData().getTime());
            // Concatenating with an empty string turns the int id into text, so province 11 is
            // stored as "11".
            provinceID = intentBisynes.getData().getProvince() + "";
            cityID = intentBisynes.getData().getCity() + "";


            // The label is built only when both ids resolve to cached names, giving
            // "Province-City". Otherwise it shows "未设置", which is not empty and therefore passes
            // the location check in the publish click.
            if (areaNames.get(intentBisynes.getData().getProvince()) != null && city.get(intentBisynes.getData().getCity()) != null) {
                tvLocation.setText(areaNames.get(intentBisynes.getData().getProvince()) + "-" + city.get(intentBisynes.getData().getCity()));
            } else {
                tvLocation.setText("未设置");
            }
            etName.setText(intentBisynes.getData().getName());
            etPhone.setText(intentBisynes.getData().getPhone());
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        //发布
        rlPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order, and the first empty field shows its toast and
                // stops the click before the progress dialog opens. The date and hour-range fields
                // are optional and are not checked.
                if (TextUtils.isEmpty(etTitle.getText().toString())) {
                    ShowToast("请输入您的标题");
                    return;
                }
                if (TextUtils.isEmpty(etInput.getText().toString())) {
                    ShowToast("请输入商务信息");
                    return;
                }

                if (TextUtils.isEmpty(tvLocation.getText().toString())) {
                    ShowToast("请选择地点");
                    return;
                }
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    ShowToast("请输入联系人");
                    return;
                }
                if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    ShowToast("请输入手机号");
                    return;
                }
                // The dialog is hidden again in onLoadSuccess for status 201 and for unhandled
                // codes, and in onLoadFail.
                showProgreesDialog("发布中...");
                //1.文字数据
                //2.标题
                //3.业务信息
                //4.地点
                //5.联系人
                //6.手机号
                //7.时间段
                UpArticleBean upArticleBean = new UpArticleBean();

                // The post body is a list holding a single "text" ContentBody with the business
                // text. The title goes in a separate field of the same bean.
                List<ContentBody> list = new ArrayList<>();
                ContentBody text = new ContentBody();
                text.setType("text");
                text.setText(etInput.getText().toString());
                list.add(text);
                upArticleBean.setBody(list);
                upArticleBean.setTitle(etTitle.getText().toString());

                //如果为发布
                if (TextUtils.isEmpty(post_id)) {
                    if (!TextUtils.isEmpty(etTime.getText().toString())) {
                        upArticleBean.setDatetime(etTime.getText().toString());
                    }
                    if (!TextUtils.isEmpty(tvTimeFrame.getText().toString())) {
                        upArticleBean.setTime(tvTimeFrame.getText().toString());
                    }

                    //省
                    upArticleBean.setProvince(provinceID);
                    //城市
                    upArticleBean.setCity(cityID);

                    upArticleBean.setName(etName.getText().toString());
                    upArticleBean.setPhone(etPhone.getText().toString());

                    Gson gson = new Gson();

                    // The whole bean is serialised by Gson and sent as a UTF-8 JSON body.
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(upArticleBean));

                    // The authorization value joins the token type and the access token with a
                    // space, for example type "Bearer" and token "abc" give "Bearer abc".
                    getPresenter().PublishBusiness(userToken.getToken_type() + " " + userToken.getAccess_token(), requestBody);

                } else {
                    UpArticleBean.BisynesBean upBisynesBean = new UpArticleBean.BisynesBean();
                    // Unlike the new-post branch, a blank date or hour range is sent as an
                    // explicit empty string rather than left unset.
                    if (!TextUtils.isEmpty(etTime.getText().toString())) {
                        upBisynesBean.setDatetime(etTime.getText().toString());
                    } else {
                        upBisynesBean.setDatetime("");
                    }
                    if (!TextUtils.isEmpty(tvTimeFrame.getText().toString())) {
                        upBisynesBean.setTime(tvTimeFrame.getText().toString());
                    } else {
                        upBisynesBean.setTime("");
                    }
                    //省
                    upBisynesBean.setProvince(provinceID);
                    //城市
                    upBisynesBean.setCity(cityID);

                    upBisynesBean.setName(etName.getText().toString());
                    upBisynesBean.setPhone(etPhone.getText().toString());

                    upArticleBean.setBisynes(upBisynesBean);

                    Gson gson = new Gson();
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(upArticleBean));

                    // Same header form as in the publish branch, but post_id is passed so the
                    // presenter can address the existing post.
                    getPresenter().SaveBusinessEdit(userToken.getToken_type() + " " + userToken.getAccess_token(), post_id, requestBody);
                }


            }
        });

        tvTimeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsPickerView.show();
            }
        });

        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker reports province id, city id and display name through three separate
                // callbacks. Each one updates only its own field, so the ids and the label stay in
                // step only if all three are called.
                ProvinceCityUtils.getInstance().getAllCity(PublishBusinessActivity.this, new ProvinceCityUtils.CityNameInterface() {
                    @Override
                    public void getProvinceID(int id) {
                        provinceID = id + "";
                    }

                    @Override
                    public void getCityID(int id) {
                        cityID = id + "";
                    }

                    @Override
                    public void getCityName(String name) {
                        tvLocation.setText(name);
                    }
                });
            }
        });


        //编辑框监听
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the counter after each change, so 35 characters show "(35/200)". The
                // 200 is only displayed here and is not enforced.
                tvInputNumber.setText("(" + s.length() + "/" + 200 + ")");
            }
        });
    }

    @Override
    public void onLoadSuccess(Response response) {
        // This runs before the status check, so any response carrying an authorization header
        // refreshes the cached token. The first seven characters are dropped, so "Bearer xyz"
        // leaves "xyz".
        if (response.headers().get("authorization") != null) {
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        // 201 ends a new post: the screen finishes and MainActivity's list is refreshed through
        // its static reference. 204 ends an edit and returns RESULT_OK with isRedact set to true
        // to the caller. 401 goes to TokenOverdue, and any other code shows the server error.
        if (response.code() == 201) {
            hideProgreesDialog();
            ShowToast("发布成功");
            this.finish();
            MainActivity.mainActivity.refreshList();
        } else if (response.code() == 204) {
            ShowToast("保存成功");
            Intent intent = new Intent();
            intent.putExtra("isRedact", true);
            PublishBusinessActivity.this.setResult(RESULT_OK, intent);
            this.finish();
        } else if (response.code() == 401) {
            TokenOverdue(this);
        } else {
            hideProgreesDialog();
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String msg) {
        hideProgreesDialog();
    }

    /**
     * 判断位置服务是否开启，未开启时提示用户打开
     */
    private void GPSisOpen() {

        // The location permission is requested only on API 23 and above; on older versions the
        // method does nothing. Once the permission is granted and location is off, confirming the
        // dialog opens the system location settings with request code 17.
        if (Build.VERSION.SDK_INT >= 23) {
            //检测是否具有定位权限，未开启时提示用户开启：
            PermissionUtils.requestRuntimePermission(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionListener() {
                @Override
                public void onGranted() {
                    if (!GPSUtils.isOPen(PublishBusinessActivity.this)) {
                        EasyAlertDialogHelper.createOkCancelDiolag(PublishBusinessActivity.this,
                                "", "开启位置服务，获取精准位置", false,
                                new EasyAlertDialogHelper.OnDialogActionListener() {

                                    @Override
                                    public void doOkAction() {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent, 17);
                                    }

                                    @Override
                                    public void doCancelAction() {
                                    }

                                }).show();
                    }
                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    ShowToast("请开启权限");
                }
            });

        }
    }

    /**
     * 时间段选择器初始化
     */
    private void initTimeFramePick() {
        // Builds 24 labels, "0:00" through "23:00", and uses the same list for both picker
        // columns.
        List<String> times = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            times.add(i + ":00");
        }

        optionsPickerView = new OptionsPickerBuilder(PublishBusinessActivity.this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = times.get(options1)
                        + "-" + times.get(options2);
                tvTimeFrame.setText(tx);

            }
        }).setTitleText("请选择时段").setCyclic(false, false, false).build();

        // Passing a null third list leaves the picker with only the two hour columns.
        optionsPickerView.setNPicker(times, times, null);
    }

    //软键盘的隐藏
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch down, if KeyBoardUtils decides the focused view's keyboard should close and
        // hiding it succeeds, the event is consumed. Otherwise the touch goes through normal
        // dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyBoardUtils.isShouldHideKeyboard(v, ev)) {
                if (KeyBoardUtils.hideKeyboard(v.getWindowToken(), this)) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
