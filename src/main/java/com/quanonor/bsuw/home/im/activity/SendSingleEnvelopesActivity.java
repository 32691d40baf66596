/*
 * Screen for sending one red envelope to a single receiver, paid through WeChat or Alipay. Amount
 * input passes through the InputMoney filter, then pdAmount checks the value, shows it with two
 * decimals and enables the pay button. A click on pay calls subMit, which sends the envelope;
 * onLoadSuccess then chains a second request on a 201 response and starts the payment SDK on a 200
 * response. payType is shared state: pay sets it before submission and the later responses read
 * it. Alipay results come back from a worker thread through mHandler, which closes the screen on
 * success.
 */
package com.quanonor.bsuw.home.im.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 发红包页面
 */
@CreatePresenter(EnvelopesPresenter.class)
public class SendSingleEnvelopesActivity extends BaseActivity<IBaseView, EnvelopesPresenter> implements IBaseView<Response>, View.OnClickListener {
    /**
     * Value of Message.what that the Alipay worker thread posts to mHandler; it must match the
     * case in handleMessage.
     */
    private static final int SDK_PAY_FLAG = 100;
    private PopupWindow mPayPop;
    private TextView mTitle;
    private EditText mEdAmount;
    private EditText mEdMessage;
    private TextView mTvAmount;
    private TextView mTvPay;
    /**
     * Receiver id read from the intent extra "account" and sent as the "receiver" field.
     */
    private String account;
    /**
     * Set by pay before subMit. onLoadSuccess reads it later, both as the "pay_from" field and to
     * choose between Alipay and WeChat, so it must be set before any response arrives.
     */
    private String payType;
    /**
     * Default note, used when the message field is left empty.
     */
    private String message;
    private IWXAPI api;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_send_single_envelopes;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor(R.color.white).init();
        mTitle = (TextView) $(R.id.tv_title);
        mEdAmount = (EditText) $(R.id.et_amount);
        mEdMessage = (EditText) $(R.id.et_message);
        mTvAmount = (TextView) $(R.id.tv_amount);
        mTvPay = (TextView) $(R.id.btn_putin);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        init();
        initListener();
    }

    public void initListener() {
        mTvPay.setOnClickListener(this);
        // Runs after each change that the filter has accepted, so pdAmount always sees the
        // filtered text.
        mEdAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pdAmount();
            }
        });
        // 给EditText添加输入过滤器，限制金额的输入格式
        mEdAmount.setFilters(new InputFilter[]{new SendSingleEnvelopesActivity.InputMoney()});
    }

    // 1. 如果首位是小数点，则自动在小数点之前增加一个0
    // 2. 小数点后最多输入两位
    // 3. 限制输入长度
    private class InputMoney implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // A lone "." typed into an empty field rewrites the text as "0" plus the dot plus the
            // existing text and puts the cursor after the dot.
            if (source.toString().equals(".") && dstart == 0 && dend == 0) {
                // 直接在小数点之前加一个0
                mEdAmount.setText("0" + source + dest);
                mEdAmount.setSelection(2);
            }
            // Any insertion at position 8 or later is rejected. For example, with "12345678" no
            // ninth character can be typed.
            if (dstart >= 8) { // 限制输入长度
                return "";
            }
            if (dest.toString().indexOf(".") != -1) { // 限制最多显示两位小数
                int dot = dest.toString().indexOf(".");
                // A second dot is rejected unless the insertion range replaces the existing dot.
                if (source.toString().contains(".") && (dot < dstart || dot >= dend)) {
                    return "";
                }
                // With "12.34" the dot is at 2 and 5 - 2 = 3 > 2. Inserts at dstart 3, 4 or 5 give
                // 5 - dstart < 3 and are rejected, while digits before the dot are still allowed.
                if (dest.length() - dest.toString().indexOf(".") > 2) {
                    if (dest.length() - dstart < 3)
                        return "";
                }
            }
            return null;
        }
    }

    private void init() {
        api = WXAPIFactory.createWXAPI(SendSingleEnvelopesActivity.this, "YOUR_WECHAT_APP_ID");
        // Static reference set here and cleared in onDestroy.
        activity = this;
        // Loads userToken, which subMit and onLoadSuccess use to build the "<type> <token>"
        // authorization value.
        initToken();
        message = getResources().getString(R.string._bribery_message);
        // 输入合法金额之后 才能点击按钮
        mTvPay.setEnabled(false);
        account = getIntent().getStringExtra("account");
        mTitle.setText("发红包");
        // 打开键盘
        KeyboardUtil.popInputMethod(mEdAmount);
    }

    /**
     * Checks the typed amount, keeps the button's enabled and selected states in step, and writes
     * the display value that subMit later sends.
     */
    private void pdAmount() {
        String am = mEdAmount.getText().toString();
        if (!StringUtil.isEmpty(am)) {
            // Text starting with "." is treated as invalid, which disables the button.
            if (!am.startsWith(".")) {
                BigDecimal bg;
                try {
                    bg = new BigDecimal(am);
                } catch (NumberFormatException e) {
                    ShowToast("请输入正确金额");
                    mTvPay.setSelected(false);
                    mTvPay.setEnabled(false);
                    return;
                }
                float v = bg.floatValue();
                // Example: "0.005" parses to 0.005, below 0.01, so the label shows the float text
                // "0.005" and paying stays disabled.
                if (v < 0.01f) {
                    mTvAmount.setText(v + "");
                    mTvPay.setSelected(false);
                    mTvPay.setEnabled(false);
                } else if (v > 1000) {
                    ShowToast("单个红包金额不可超过1000元");
                    BigDecimal bigDecimal = bg.setScale( 2, BigDecimal.ROUND_HALF_UP   );
                    mTvAmount.setText(bigDecimal.toString());
                    mTvPay.setSelected(false);
                    mTvPay.setEnabled(false);
                } else {
                    // Example: "12.3" enables the button and the label shows "12.30" after
                    // rounding half up to two places.
                    mTvPay.setSelected(true);
                    mTvPay.setEnabled(true);
                    if (v > 0.00f) {
                        BigDecimal bigDecimal = bg.setScale( 2, BigDecimal.ROUND_HALF_UP   );
                        mTvAmount.setText(bigDecimal.toString());
                    } else {
                        mTvAmount.setText("0.00");
                    }
                }
            } else {
                ShowToast("请输入正确金额");
                mTvPay.setSelected(false);
                mTvPay.setEnabled(false);
            }
        } else {
            // Empty input resets the label to "0.00" and disables paying.
            mTvPay.setEnabled(false);
            mTvPay.setSelected(false);
            mTvAmount.setText("0.00");
        }
    }

    @Override
    public void onLoadSuccess(Response o) {
        // A 201 reply to sendRed carries the transaction number. A follow-up pay request is sent
        // with it and payType, while the progress dialog stays open.
        if (o.code() == 201) {
            if (o.body() instanceof PublishResultsBean) {
                PublishResultsBean p = (PublishResultsBean) o.body();
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("tran_no", p.getTran_no());
                builder.add("pay_from", payType);
                getPresenter().pay(userToken.getToken_type() + " " + userToken.getAccess_token(), builder.build());
            }
        } else if (o.code() == 200) {
            // A 200 reply to pay carries the signed order string for the chosen SDK.
            if (o.body() instanceof PayBean) {
                hideProgreesDialog();
                PayBean bean = (PayBean) o.body();
                // 判断支付方式
                if (payType.equals("alipay")) {
                    // Alipay's payV2 blocks until the payment ends, so it runs on a new thread and
                    // posts its result map to mHandler.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(SendSingleEnvelopesActivity.this);
                            Map<String, String> result = alipay.payV2(bean.getString(), true);
                            Log.i("msp", result.toString());

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    // 在子线程中调起支付宝支付
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    // 微信支付
                    try {
                        // The order string is parsed as JSON. Each listed key must be present, or
                        // getString throws and no request is sent.
                        JSONObject object = new JSONObject(bean.getString());
                        PayReq req = new PayReq();
                        req.appId = object.getString("appid");
                        req.partnerId = object.getString("partnerid");
                        req.prepayId = object.getString("prepayid");
                        req.nonceStr = object.getString("noncestr");
                        req.timeStamp = object.getString("timestamp");
                        req.packageValue = object.getString("package");
                        req.sign = object.getString("sign");
                        api.sendReq(req);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Any other status code is handed to ErrorBean for display.
            ErrorBean.ShowError(o, this);
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ShowToast("支付成功");
                        finish();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ShowToast("用户取消");
                    } else {
                        ShowToast("支付失败");
                    }
                    break;
                }
                // Message code 101 is handled like Alipay success: toast, then finish.
                case 101: {
                    ShowToast("支付成功");
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onLoadFail(String msg) {
        // Closes the dialog opened by subMit on either failed request.
        hideProgreesDialog();
        ShowToast(msg);
    }

    @Override
    public void onClick(View v) {
        if (v == mTvPay && !NoDoubleClickUtils.isDoubleClick()) {//点击按钮防止连续点击
            pay(v);
        }
    }

    /**
     * Posts the envelope with a fixed group "0", count "1" and type "avg". The server's 201 reply
     * drives the next step in onLoadSuccess.
     */
    private void subMit() {
        showProgreesDialog("付款中...");
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("group", "0");
        builder.add("receiver", account);
        // Sends the label text, which holds the two-decimal value pdAmount produced, not the raw
        // input.
        builder.add("amount", mTvAmount.getText().toString());
        builder.add("number", "1");
        builder.add("type", "avg");
        // Uses the typed note, or the default message if the note is empty.
        builder.add("note", TextUtils.isEmpty(mEdMessage.getText().toString()) ? message : mEdMessage.getText().toString());
        getPresenter().sendRed(userToken.getToken_type() + " " + userToken.getAccess_token(), builder.build());
    }

    private void pay(View view) {
        KeyboardUtil.hideKeyboard(this);
        // Payment through this button always uses WeChat.
        payType = "wechat";
        subMit();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void popShow(PopupWindow pop, View view, int type) {
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Type 1 keeps full brightness and any other type dims to half. FLAG_DIM_BEHIND is added
        // in both cases.
        if (type == 1) {
            lp.alpha = 1f;
        } else {
            lp.alpha = 0.5f;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        // Only type 2 shows the popup, anchored at the bottom center. Other types only set up its
        // properties.
        if (type == 2) {
            pop.setAnimationStyle(R.style.popwin_anim_style);
            pop.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        // Resets alpha and clears the dim flag, so the window does not stay dark after the popup
        // closes.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });

        // Returning false lets touches reach the popup as usual.
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    public static SendSingleEnvelopesActivity activity;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so the destroyed activity is no longer held through it.
        activity = null;

    }
}
