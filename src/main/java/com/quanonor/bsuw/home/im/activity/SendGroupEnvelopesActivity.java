/*
 * Composes and pays for a group red envelope. The user enters a count and an amount; text watchers
 * re-validate both on every edit, refresh the displayed total and enable the pay button only when
 * the inputs pass. A tappable span switches between "avg" and "random" modes, which read the
 * amount field differently. Paying makes two presenter calls in order: sendRed returns a 201 with
 * a transaction number, then pay returns a 200 with a payment string. That string is handed to the
 * WeChat open SDK, or to Alipay's PayTask when payType is "alipay".
 */
package com.quanonor.bsuw.home.im.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.listener.NoUnderClickableSpan;
import com.quanonor.bsuw.home.im.util.DrawableUtil;
import com.quanonor.bsuw.home.im.util.KeyboardUtil;
import com.quanonor.bsuw.home.im.util.NoDoubleClickUtils;
import com.quanonor.bsuw.home.im.util.StringUtil;
import com.quanonor.bsuw.home.model.PayBean;
import com.quanonor.bsuw.home.model.PayResult;
import com.quanonor.bsuw.home.model.PublishResultsBean;
import com.quanonor.bsuw.home.presenter.EnvelopesPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

@CreatePresenter(EnvelopesPresenter.class)
public class SendGroupEnvelopesActivity extends BaseActivity<IBaseView, EnvelopesPresenter> implements IBaseView<Response>, View.OnClickListener {
    /**
     * Tags Alipay results posted from the background pay thread so mHandler can tell them from
     * other messages.
     */
    private static final int SDK_PAY_FLAG = 100;
    /**
     * Holds the live instance from init() until onDestroy() clears it, so other code can reach the
     * open screen.
     */
    public static SendGroupEnvelopesActivity activity;

    private TextView mTitle;
    private EditText mNumber;
    private EditText mEdAmount;
    private TextView mTvGroupMemberNumner;
    private TextView mTvAmountIcon;
    private TextView mTvPeakType;
    private EditText mEdMessage;
    private TextView mTvShowAmount;
    private TextView mTvPay;
    private IWXAPI api;
    /**
     * Last count returned by getRedEnvelopesCount(): 1..Count when valid, otherwise -1.
     */
    private int mSubCount;
    /**
     * Upper bound in yuan, checked against the entered amount in pdAmount() and against amount ×
     * count in "random" mode in pdIsPay().
     */
    private double maxLimitMoney = 200;
    /**
     * Result of pdAmount(), 1 or -1. It is only refreshed while the count is valid, so it can be
     * stale, but pdIsPay() also requires mSubCount > 0.
     */
    private int mAmountIsOk;
    private int Count = 100;//红包限制的数量
    /**
     * Either "avg", where the amount field is the total, or "random", where it is the per-envelope
     * amount multiplied by the count. The value is sent as the "type" form field.
     */
    private String mSubType = "avg";
    /**
     * Default note sent when the message field is left empty.
     */
    private String message;
    /**
     * Receiver id from the launching intent, sent as the "receiver" field.
     */
    private String account;
    //切换红包类型事件
    private NoUnderClickableSpan clickableSpan = new NoUnderClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (mSubType.equals("avg")) {
                mSubType = "random";
            } else if (mSubType.equals("random")) {
                mSubType = "avg";
            }
            ChangeType();
            //根据模式显示不同的数值
            showTypeAmount();
        }
    };
    /**
     * Set in pay() before submitting; onLoadSuccess() reads it to choose the payment SDK and sends
     * it as "pay_from".
     */
    private String payType;
    private PopupWindow mPayPop;

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        mTitle = $(R.id.tv_title);
        mNumber = $(R.id.et_peak_num);
        mTvGroupMemberNumner = $(R.id.tv_group_member_num);
        mTvAmountIcon = $(R.id.tv_peak_amount_icon);
        mEdAmount = $(R.id.et_peak_amount);
        mTvPeakType = $(R.id.tv_peak_type);
        mEdMessage = $(R.id.et_peak_message);
        mTvShowAmount = $(R.id.tv_amount_for_show);
        mTvPay = $(R.id.btn_putin);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        init();
        initListener();
    }

    private void init() {
        // The WeChat API object is created here and used later only to send the PayReq built from
        // the server's payment JSON.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        activity = this;
        initToken();
        message = getResources().getString(R.string._bribery_message);
        account = getIntent().getStringExtra("account");
        int count = getIntent().getIntExtra("count", 0);
        mTitle.setText("发红包");
        KeyboardUtil.popInputMethod(mEdAmount);
        KeyboardUtil.popInputMethod(mNumber);
        // Restricts the count field to the digits 0–9, so the parse in getRedEnvelopesCount() only
        // ever sees plain integers.
        mNumber.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        mNumber.setSelection(mNumber.getText().length());
        mTvGroupMemberNumner.setText("本群共" + count + "人");
        mTvShowAmount.setText("0.00");
        // Starts disabled; only pdIsPay() can enable it, after both fields validate.
        mTvPay.setEnabled(false);
        //按当前红包类型刷新显示
        ChangeType();
    }

    private void initListener() {
        mTvPay.setOnClickListener(this);
        mNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validation runs in this order because pdAmount() only matters once the count is
                // valid, and pdIsPay() reads both results. The amount watcher below runs the same
                // sequence.
                mSubCount = getRedEnvelopesCount();
                if (mSubCount != -1) {
                    mAmountIsOk = pdAmount();
                }
                showAmount();
                pdIsPay();
            }
        });
        mEdAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mSubCount = getRedEnvelopesCount();
                if (mSubCount != -1) {
                    mAmountIsOk = pdAmount();
                }
                showAmount();
                pdIsPay();
            }
        });
        // InputMoney edits mEdAmount directly when a leading "." is typed, and it vets every later
        // keystroke.
        mEdAmount.setFilters(new InputFilter[]{new InputMoney()});
    }

    /**
     * Empty input returns -1 without a toast; non-numeric, zero or too-large counts toast and
     * return -1. Example: "150" shows the "at most 100" toast because Count is 100.
     */
    private int getRedEnvelopesCount() {
        String subcount = mNumber.getText().toString();
        if (!StringUtil.isEmpty(subcount)) {
            if (StringUtil.isNumber(subcount)) {
                BigDecimal bds = new BigDecimal(subcount);
                int data = bds.intValue();
                if (data == 0) {
                    ShowToast("至少需要设置1个红包");
                    return -1;
                } else if (data > Count) {
                    ShowToast("一次最多可发" + Count + "个红包");
                    return -1;
                } else {
                    return data;
                }
            } else {
                ShowToast("请输入正确个数");
            }
        }
        return -1;
    }

    /**
     * Disables first, so any failed check below leaves the button off. In "avg" mode a total of
     * 0.05 over 10 envelopes gives 0.005 each and is rejected. In "random" mode an amount of 3
     * over 100 envelopes gives 300 > 200 and is rejected.
     */
    private void pdIsPay() {
        mTvPay.setEnabled(false);
        mTvPay.setSelected(false);
        if (mSubType.equals("avg") && mSubCount > 0 && mAmountIsOk > 0) {
            String amutStr = mEdAmount.getText().toString();
            if (!TextUtils.isEmpty(amutStr)) {
                if (Double.parseDouble(amutStr) / mSubCount < 0.01) {
                    ShowToast("每个包不能少于0.01");
                } else {
                    mTvPay.setEnabled(true);
                    mTvPay.setSelected(true);
                }
            }
        } else if (mSubCount > 0 && mAmountIsOk > 0) {
            String amutStr = mEdAmount.getText().toString();
            if (!TextUtils.isEmpty(amutStr)) {
                if ((Double.parseDouble(amutStr) * mSubCount) > maxLimitMoney) {
                    ShowToast("红包总金额不可超过" + StringUtil.formatMoney(maxLimitMoney) + "元");
                } else {
                    mTvPay.setEnabled(true);
                    mTvPay.setSelected(true);
                }
            }
        }
    }

    /**
     * Parses both fields on its own, treating a non-numeric count as -1 and an amount starting
     * with "." as zero, so the display falls back to "0.00". The text shown here is the "amount"
     * that subMit() sends.
     */
    private void showAmount() {
        int subcount = -1;
        String subcString = mNumber.getText().toString();
        if (!StringUtil.isEmpty(subcString)) {
            if (StringUtil.isNumber(subcString)) {
                BigDecimal bds = new BigDecimal(subcString);
                subcount = bds.intValue();
            }
        }
        String amutStr = mEdAmount.getText().toString();
        float amount = 0.00f;
        if (!StringUtil.isEmpty(amutStr) && !amutStr.startsWith(".")) {
            BigDecimal bd = new BigDecimal(amutStr);
            amount = bd.floatValue();
        }
        if (subcount > 0 && amount > 0) {
            if (mSubType.equals("avg")) {
                // "avg" shows the entered total rounded half-up to two places, e.g. "12.345"
                // becomes "12.35".
                BigDecimal bd = new BigDecimal(amutStr).setScale(2, BigDecimal.ROUND_HALF_UP);
                mTvShowAmount.setText(bd.toString());
            } else if (mSubType.equals("random")) {
                // "random" shows per-envelope × count, e.g. "1.5" with 4 envelopes becomes "6.00".
                BigDecimal bg = new BigDecimal(amutStr).multiply(new BigDecimal(subcount)).setScale(2, BigDecimal.ROUND_HALF_UP);
                mTvShowAmount.setText(bg.toString());
            }
        } else {
            mTvShowAmount.setText("0.00");
        }
    }

    /**
     * Sets the amount label for the current mode and rebuilds the hint so only the part after the
     * full-width comma is clickable and recolored.
     */
    private void ChangeType() {
        String str = "";
        if (mSubType.equals("avg")) {
            DrawableUtil.setLeftDrawable(this, mTvAmountIcon, R.mipmap.pin, true);
            mTvAmountIcon.setText("总金额");
            str = "当前为拼手气红包，改为普通红包";
        } else if (mSubType.equals("random")) {
            DrawableUtil.setDrawableRightWithIntrinsicBounds((Drawable) null, mTvAmountIcon);
            mTvAmountIcon.setText("单个金额");
            str = "当前为普通红包，改为拼手气红包";
        }
        int index = str.indexOf("，") + 1;
        if (index >= 1) {
            SpannableString spanString = new SpannableString(str);
            spanString.setSpan(clickableSpan, index, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0052b7"));
            spanString.setSpan(span, index, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvPeakType.setText(spanString);
            // LinkMovementMethod is what routes taps on the TextView to clickableSpan; without it
            // the span never fires.
            mTvPeakType.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * Runs after mSubType has already flipped, so it converts the field into the new mode's
     * meaning. Setting the text triggers the amount watcher, which re-validates.
     */
    private void showTypeAmount() {
        if (mSubType.equals("avg")) {
            String totalAmountText = mTvShowAmount.getText().toString();
            // Switching to "avg" copies the total from mTvShowAmount, still the old per-envelope ×
            // count value, into the amount field.
            mEdAmount.setText(totalAmountText);
        } else if (mSubType.equals("random")) {
            String amountStr = mEdAmount.getText().toString();
            String subCount = mNumber.getText().toString();
            if (amountStr != null && !amountStr.isEmpty() && subCount != null && !subCount.isEmpty()) {
                //计算出单个金额
                BigDecimal totalAmount = new BigDecimal(amountStr);
                BigDecimal packetCount = new BigDecimal(subCount);
                if (packetCount.floatValue() > 0) {
                    // The total is divided by the count to three places, then "#.##" trims it to
                    // at most two, e.g. 10 over 3 gives 3.333 and "3.33".
                    BigDecimal perPacketAmount = totalAmount.divide(packetCount, 3, BigDecimal.ROUND_HALF_DOWN);
                    DecimalFormat df = new DecimalFormat("#.##");
                    String perPacketText = df.format(perPacketAmount);
                    mEdAmount.setText(perPacketText);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTvPay) {
            // NoDoubleClickUtils filters rapid repeat taps so a single payment is not submitted
            // twice.
            if (!NoDoubleClickUtils.isDoubleClick()) {
                pay(v);
            }
        }
    }

    /**
     * The Authorization header is "<token_type> <access_token>" from userToken, which initToken()
     * loads in init(). The progress dialog stays up through the follow-up pay call until the 200
     * response or a failure hides it.
     */
    private void subMit() {
        showProgreesDialog("付款中...");
        Map<String, Object> map = new HashMap<>();
        map.put("group", 1);
        map.put("receiver", account);
        map.put("amount", mTvShowAmount.getText().toString());
        map.put("number", mSubCount);
        map.put("type", mSubType);
        map.put("note", TextUtils.isEmpty(mEdMessage.getText().toString()) ? message : mEdMessage.getText().toString());
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("group", "1");
        builder.add("receiver", account);
        builder.add("amount", mTvShowAmount.getText().toString());
        builder.add("number", mSubCount + "");
        builder.add("type", mSubType);
        builder.add("note", TextUtils.isEmpty(mEdMessage.getText().toString()) ? message : mEdMessage.getText().toString());
        getPresenter().sendRed(userToken.getToken_type() + " " + userToken.getAccess_token(), builder.build());
    }

    private void pay(View view) {
        KeyboardUtil.hideKeyboard(SendGroupEnvelopesActivity.this);
        payType = "wechat";
        subMit();
    }

    //显示大弹窗
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void popShow(PopupWindow pop, View v, int gravity) {
        pop.setFocusable(true);
        // A background drawable is set so the focusable popup can be dismissed by outside touches
        // and the back key.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置背景透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (gravity == 1) {
            lp.alpha = 1f;
        } else {
            lp.alpha = 0.5f;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        if (gravity == 2) {
            //显示弹出动画
            pop.setAnimationStyle(R.style.popwin_anim_style);
            pop.showAtLocation(v, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        }
        //添加popWindow关闭事件
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
        pop.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's normal handling.
                return false;
            }
        });
    }

    @Override
    public void onLoadSuccess(Response data) {
        // A 201 carrying a PublishResultsBean means the envelope was created; its tran_no is sent
        // on to the pay endpoint, whose 200 reply lands back here.
        if (data.code() == 201) {
            if (data.body() instanceof PublishResultsBean) {
                PublishResultsBean payBean = (PublishResultsBean) data.body();
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("tran_no", payBean.getTran_no());
                builder.add("pay_from", payType);
                getPresenter().pay(userToken.getToken_type() + " " + userToken.getAccess_token(), builder.build());
            }
        } else if (data.code() == 200) {
            if (data.body() instanceof PayBean) {
                hideProgreesDialog();
                final PayBean payBean = (PayBean) data.body();
                // PayTask.payV2 blocks, so it runs on a new thread, and the result is posted to
                // mHandler for the UI-thread toast and finish().
                if (payType.equals("alipay")) {
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(SendGroupEnvelopesActivity.this);
                            Map<String, String> result = alipay.payV2(payBean.getString(), true);
                            Log.i("msp", result.toString());
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    try {
                        // The payment string is parsed as JSON, and its fields map one-to-one onto
                        // the WeChat PayReq. A missing key throws JSONException, which is only
                        // printed, so no request is sent.
                        JSONObject json = new JSONObject(payBean.getString());
                        PayReq request = new PayReq();
                        request.appId = json.getString("appid");
                        request.partnerId = json.getString("partnerid");
                        request.prepayId = json.getString("prepayid");
                        request.nonceStr = json.getString("noncestr");
                        request.timeStamp = json.getString("timestamp");
                        request.packageValue = json.getString("package");
                        request.sign = json.getString("sign");
                        api.sendReq(request);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Any other status code is shown through ErrorBean.
            ErrorBean.ShowError(data, this);
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message with what 101 is treated as a completed payment and closes the screen;
            // SDK_PAY_FLAG messages carry the Alipay result map.
            if (msg.what == 101) {
                ShowToast("支付成功");
                finish();
            } else if (msg.what == SDK_PAY_FLAG) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    ShowToast("支付成功");
                    finish();
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    // 用户取消
                    ShowToast("用户取消");
                } else {
                    ShowToast("支付失败");
                }
            }
        }
    };

    /**
     * Returns 1 only for an amount from 0.01 to maxLimitMoney under a known mode. Zero returns -1
     * silently, so clearing the field raises no toast. In "random" mode this checks the
     * per-envelope value only; the total is checked in pdIsPay().
     */
    private int pdAmount() {
        String amutStr = mEdAmount.getText().toString();
        if (!StringUtil.isEmpty(amutStr)) {
            if (!amutStr.startsWith(".")) {
                BigDecimal bd = new BigDecimal(amutStr);
                double amount = bd.doubleValue();
                if (amount == 0) {
                    return -1;
                } else if (amount < 0.01) {
                    ShowToast("单个红包金额不可低于0.01元");
                    return -1;
                } else if (!mSubType.equals("avg") && !mSubType.equals("random")) {
                    return -1;
                } else if (amount > maxLimitMoney) {
                    ShowToast("红包总金额不可超过" + StringUtil.formatMoney(maxLimitMoney) + "元");
                    return -1;
                } else {
                    return 1;
                }
            } else {
                ShowToast("请输入正确金额");
            }
        }
        return -1;
    }

    @Override
    public void onLoadFail(String error) {
        hideProgreesDialog();
        ShowToast(error);

    }

    //输入金额时补全开头的小数点并限制位数
    private class InputMoney implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String dValue = dest.toString();
            // Typing "." into an empty start position rewrites the field as "0." plus any existing
            // text and puts the cursor after the dot.
            if (source.toString().equals(".") && dstart == 0 && dend == 0) {
                mEdAmount.setText("0"+source+dValue);
                mEdAmount.setSelection(2);
            }
            //限制输入长度
            if (dstart >= 8) {
                return "";
            } else {
                int dot = dValue.indexOf(".");
                // Rejects a second dot unless the existing dot lies inside the range being
                // replaced.
                if (dot != -1 && source.toString().contains(".") && (dot < dstart || dot >= dend)) {
                    return "";
                }
                //限制输入金额两位小数
                if (dValue.indexOf(".") != -1 && dest.length() - dValue.indexOf(".") > 2 && dest.length() - dstart < 3) {
                    return "";
                } else {
                    return null;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the destroyed activity is not kept alive.
        activity = null;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_send_group_envelopes;
    }

}
