/*
 * Shows a merchant's membership card and collects a form to claim it. initData reads merchant_id,
 * builds the birthday picker, wires the listeners and requests the card info. onLoadSuccess tells
 * the responses apart by body type: a VipCardInfo fills the shop name, logo and card image, and a
 * VipDetailBean, the result of a claim, opens a ShareSendSuccDialog. A 401 goes to TokenOverdue
 * and other failure codes to ErrorBean. The submit button checks for empty name, phone and
 * birthday, then posts a multipart form whose sex value comes from a field set by the two option
 * rows.
 */
package com.quanonor.bsuw.home.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3util.RoundBanner.RoundImageView;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.model.VipCardListBean;
import com.quanonor.bsuw.home.presenter.ShopsPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.TimeSwichUtils;
import com.quanonor.bsuw.view.dialog.ShareSendSuccDialog;
import com.quanonor.bsuw.view.im.CircleImageView;

import java.util.Calendar;
import java.util.Date;

import okhttp3.MultipartBody;

import retrofit2.Response;

/**
 * 描述：领取会员卡和显示相应的会员卡
 */
@CreatePresenter(ShopsPresenter.class)
public class GetVipCardActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView<Response> {
    private TextView Title, tvBirth;
    private Button btnCommit;
    private EditText etName, etPhone;
    /**
     * 1 for the man row, 0 for the women row; it starts at 1, so a form where neither row is
     * tapped sends "1".
     */
    private int sex = 1;
    private LinearLayout llMan, llWomen;
    private ImageView ivMan, ivWoman;
    /**
     * Built once in initData and shown each time the birthday field is tapped.
     */
    private TimePickerView pvTime;
    private String merchant_id;
    private CircleImageView civShopCardicon;
    private RoundImageView rivShopcard;
    private TextView shopName;

    @Override
    public void onLoadSuccess(Response response) {
        // 200 and 201 both count as success.
        if (response.code() == 200 || response.code() == 201) {
            if (response.body() instanceof VipCardListBean.VipDetailBean) {//领取后提示性弹窗
                VipCardListBean.VipDetailBean vipDetailBean = (VipCardListBean.VipDetailBean) response.body();
                new ShareSendSuccDialog(this, "getVIP").show();
            } else if (response.body() instanceof VipCardListBean.VipCardInfo) {
                VipCardListBean.VipCardInfo vipCardInfo = (VipCardListBean.VipCardInfo) response.body();
                shopName.setText(vipCardInfo.getData().getMerchant().getShop_name());
                // Logo URL comes from merchant.shop_logo, while the card image is a plain string
                // on data.
                ImageUtils.LoadImage(civShopCardicon, vipCardInfo.getData().getMerchant().getShop_logo().getUrl());
                ImageUtils.LoadImage(rivShopcard, vipCardInfo.getData().getImg());
            }

        } else if (response.code() == 401) {
            // A 401 is handled before the generic error branch, so an expired token goes to
            // TokenOverdue instead of an error message.
            TokenOverdue(this);
        } else {
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_get_vip_card;
    }

    @Override
    public void onLoadFail(String error) {

    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white)
                .fitsSystemWindows(true).init();
        Title = (TextView) $(R.id.tv_title);
        btnCommit = (Button) $(R.id.btn_commit);
        tvBirth = (TextView) $(R.id.tv_birth);
        etName = (EditText) $(R.id.et_name);
        etPhone = (EditText) $(R.id.et_phone);
        llMan = (LinearLayout) $(R.id.ll_man);
        llWomen = (LinearLayout) $(R.id.ll_women);
        ivMan = (ImageView) $(R.id.iv_man);
        ivWoman = (ImageView) $(R.id.iv_woman);
        civShopCardicon = (CircleImageView) $(R.id.civ_shop_cardicon);//商家头像
        shopName = (TextView) $(R.id.shop_name);//商家名字
        rivShopcard = (RoundImageView) $(R.id.riv_shop_card);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        merchant_id = getIntent().getStringExtra("merchant_id");
        initToken();
        Title.setText("领取会员卡");
        initTimePickerView();
        setListener();
        // Card info is requested after the picker and listeners are set up, so the screen is fully
        // wired when the response lands.
        getPresenter().getVipCardInfo("Bearer " + userToken.getAccess_token(),merchant_id);
    }

    private void setListener() {
        //提交信息
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order name, phone, birthday; the first empty one shows its toast
                // and stops the submit. Only emptiness is checked, not format.
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    ShowToast("请输入您的姓名");
                    return;
                } else if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    ShowToast("请输入您的手机号");
                    return;
                } else if (TextUtils.isEmpty(tvBirth.getText().toString())) {
                    ShowToast("请选择您的生日");
                    return;
                }
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                builder.addFormDataPart("merchant_id", merchant_id);
                builder.addFormDataPart("name", etName.getText().toString());
                builder.addFormDataPart("mobile", etPhone.getText().toString());
                // Sent as the string "0" or "1".
                builder.addFormDataPart("sex", sex + "");
                // The birthday is sent exactly as displayed, in the format produced by
                // TimeSwichUtils.getMsecTime.
                builder.addFormDataPart("birthday", tvBirth.getText().toString());
                getPresenter().getVipCard("Bearer " + userToken.getAccess_token(), builder.build());
            }
        });
        //时间选择器
        tvBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvTime.show();
            }
        });

        llWomen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = 0;
                // The two icons are always swapped together, so only one box shows as checked.
                ivMan.setImageResource(R.mipmap.choice_box_false);
                ivWoman.setImageResource(R.mipmap.choice_box_true);
            }
        });

        llMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = 1;
                ivMan.setImageResource(R.mipmap.choice_box_true);
                ivWoman.setImageResource(R.mipmap.choice_box_false);
            }
        });
    }

    private void initTimePickerView() {
        Calendar.getInstance().add(Calendar.YEAR, 1);
        // Upper bound for the picker is the current moment; the start bound is left to the
        // picker's default.
        Calendar endDate = Calendar.getInstance();
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The chosen date in milliseconds is formatted once, and that text is both shown
                // and later submitted.
                tvBirth.setText(TimeSwichUtils.getMsecTime(date.getTime()));
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false}) // 只显示年月日
                .setRangDate(null, endDate)//起始终止年月日设定
                .build();

    }
}
