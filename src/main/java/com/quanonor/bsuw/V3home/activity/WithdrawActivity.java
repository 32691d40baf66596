/*
 * Runs the balance-withdrawal screen. It shows the balance and bind status passed in as a
 * MoneyBean, checks the typed amount and the chosen method, and after a confirmation dialog posts
 * the withdrawal through the presenter. Replies arrive in onLoadSuccess: a 204 reports success and
 * triggers a balance reload, and that reload's 200 reply replaces moneyBean. If the chosen method
 * is not bound yet, a dialog offers binding. Alipay binding opens an app link carrying a signed
 * state; WeChat binding sends an OAuth request, whose code arrives as a WXMessage event, is
 * exchanged for an openid on a background thread and is sent to the server.
 */
package com.quanonor.bsuw.V3home.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.V3model.MoneyBean;
import com.quanonor.bsuw.V3model.eventBean.WXMessage;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiSubscriber;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.util.MD5;
import com.quanonor.bsuw.home.im.util.TimeUtil;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Response;

//余额提现
@CreatePresenter(UserPresenter.class)
public class WithdrawActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {

    private ImageView ivChoiceWechat;
    private ImageView ivChoiceAli;
    private TextView tvBindAli;
    private TextView tvBindWechat;
    private RelativeLayout rlBindAli;
    private RelativeLayout rlBindWechat;
    private EditText etTx;
    private TextView tvAllTx;
    private TextView tvTx;
    private TextView tvYuE;
    /**
     * Empty until a method icon is tapped, then "wechat" or "alipay". It is sent as the form's
     * type field, and subMit uses it to choose which bind flag to check.
     */
    private String type = "";
    /**
     * Holds the balance and bind flags. It is set from the intent, replaced by each 200 reply and
     * changed in place after a WeChat bind; the click handlers read it directly, so it must be
     * present before they run.
     */
    private MoneyBean moneyBean;
    private View dialogView;
    /**
     * Kept so that a second request to show the dialog while one is open is ignored; the dismiss
     * listener clears it.
     */
    private Dialog mBDDialog;
    private IWXAPI api;
    private Dialog mWithdrawDialog;
    private View withdrawView;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_withdraw;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor(R.color.white).init();
        ((TextView) findViewById(R.id.tv_title)).setText("余额提现");
        ivChoiceWechat = (ImageView) findViewById(R.id.iv_choice_wechat);
        ivChoiceAli = (ImageView) findViewById(R.id.iv_choice_ali);
        tvBindWechat = (TextView) findViewById(R.id.tv_bind_wechat);
        tvBindAli = (TextView) findViewById(R.id.tv_bind_ali);
        rlBindWechat = (RelativeLayout) findViewById(R.id.rl_bind_wechat);
        rlBindAli = (RelativeLayout) findViewById(R.id.rl_bind_ali);
        etTx = (EditText) findViewById(R.id.et_tx);
        tvYuE = (TextView) findViewById(R.id.tv_yue);
        tvAllTx = (TextView) findViewById(R.id.tv_all_tx);
        tvTx = (TextView) findViewById(R.id.tv_tx);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        initId();
        // The WeChat bind request built in subMit is sent through this instance.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Registration lets getAccess_token receive WXMessage events on the main thread; onDestroy
        // removes it.
        EventBus.getDefault().register(this);
        moneyBean = (MoneyBean) getIntent().getSerializableExtra("moneyBean");
        // Without the extra, the balance and bind labels keep their layout defaults.
        if (moneyBean != null) {
            tvYuE.setText(moneyBean.getData().getAmount());
            if (moneyBean.getData().isWx_id()) {
                tvBindWechat.setText("已绑定");
                tvBindWechat.setTextColor(Color.parseColor("#333333"));
            } else {
                tvBindWechat.setText("未绑定");
                tvBindWechat.setTextColor(Color.parseColor("#FF5050"));
            }
            if (moneyBean.getData().isAli_id()) {
                tvBindAli.setText("已绑定");
                tvBindAli.setTextColor(Color.parseColor("#333333"));
            } else {
                tvBindAli.setText("未绑定");
                tvBindAli.setTextColor(Color.parseColor("#FF5050"));
            }
        }
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setListener() {
        tvAllTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the balance string exactly as the server sent it, so the check below
                // compares it against itself and passes.
                etTx.setText(moneyBean.getData().getAmount());
            }
        });
        tvTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty input, unparseable number, below 10, above balance,
                // no method chosen. Only input that passes all of them reaches subMit.
                if (TextUtils.isEmpty(etTx.getText().toString())) {
                    ShowToast("请输入您要提现的金额");
                } else {
                    double Amount = Double.parseDouble(moneyBean.getData().getAmount());
                    double tx;
                    try {
                        tx = Double.parseDouble(etTx.getText().toString());
                    } catch (NumberFormatException e) {
                        ShowToast("请输入您要提现的金额");
                        return;
                    }
                    // Example: with balance "50.00", input "60" gives tx 60 > 50 and shows the
                    // insufficient-balance toast, while "9.5" shows the minimum-amount toast.
                    if (tx < 10) {
                        ShowToast("最小提现金额为10元");
                    } else if (tx > Amount) {
                        ShowToast("您的余额不足");
                    } else {
                        if (TextUtils.isEmpty(type)) {
                            ShowToast("请选择提现方式");
                        } else {
                            subMit();
                        }
                    }
                }
            }
        });
        // The two icons act as a radio pair: each tap ticks one icon, unticks the other and
        // overwrites type.
        ivChoiceWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivChoiceAli.setImageResource(R.mipmap.choice_box_tick_false);
                ivChoiceWechat.setImageResource(R.mipmap.choice_box_tick_true);
                type = "wechat";
            }
        });
        ivChoiceAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivChoiceWechat.setImageResource(R.mipmap.choice_box_tick_false);
                ivChoiceAli.setImageResource(R.mipmap.choice_box_tick_true);
                type = "alipay";
            }
        });
    }

    @Override
    public void onLoadSuccess(Response originBean) {
        // A refreshed authorization header replaces the cached access token. The first seven
        // characters are dropped, so "Bearer abc" is stored as "abc", because requests rebuild the
        // header as token type plus a space plus the token.
        if (originBean.headers().get("authorization") != null) {
            userToken.setAccess_token(originBean.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        // A 200 is the balance reply from getMoneyShow. A 204 is the empty success reply of a
        // withdrawal. Any other code hides the progress dialog and shows the server error.
        if (originBean.code() == 200) {
            moneyBean = (MoneyBean) originBean.body();
            tvYuE.setText(moneyBean.getData().getAmount());
        } else if (originBean.code() == 204) {
            hideProgreesDialog();
            ShowToast("提现成功");
            // Reloads the balance; its 200 reply comes back through this method and refreshes
            // tvYuE.
            getPresenter().getMoneyShow(userToken.getToken_type() + " " + userToken.getAccess_token());
        } else {
            hideProgreesDialog();
            ErrorBean.ShowError(originBean, WithdrawActivity.this);
        }
    }

    @Override
    public void onLoadFail(String error) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getAccess_token(WXMessage message) {
        // getHttp blocks on network I/O, so the code exchange runs on a new thread instead of the
        // main thread this event arrives on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The host can be overridden by the bsuw.baseUrl system property and otherwise is
                // the WeChat API host; the code from the event is exchanged for an access token
                // and openid.
                String path = System.getProperty("bsuw.baseUrl", "https://api.weixin.qq.com/") + "sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
                        + message.getCode() + "&grant_type=authorization_code";
                try {
                    JSONObject responseObj = getHttp(path);
                    // getHttp gives null for a non-200 status or a failure. A reply without
                    // "openid" makes getString throw JSONException, which the outer catch turns
                    // into the failure toast.
                    if (responseObj != null) {
                        String openid = responseObj.getString("openid").trim();
                        ApiFactoryV3.getwApi().SetWXid(userToken.getToken_type() + " " + userToken.getAccess_token(), openid).
                                compose(ApiUtils.getScheduler()).subscribe(new ApiSubscriber<Response<Void>>() {
                            @Override
                            public void onNext(Response<Void> response) {
                                if (response != null) {
                                    // On 204 the local flag is set, so the next withdraw tap skips
                                    // the bind dialog without needing a reload.
                                    if (response.code() == 204) {
                                        ShowToast("绑定成功");
                                        moneyBean.getData().setWx_id(true);
                                    } else {
                                        ErrorBean.ShowError(response, WithdrawActivity.this);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                ShowToast("绑定失败");
                            }
                        });
                    } else {
                        ShowToast("绑定失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowToast("绑定失败");
                }
            }
        }).start();
    }

    /**
     * 以GET请求获取地址内容并解析为JSON，失败时返回null
     */
    private JSONObject getHttp(String path) {

        // Only an HTTP 200 body is parsed. Other status codes fall through to null, and any
        // exception is printed and also yields null. Reads time out after 5000 ms.
        try {
            //创建URL连接对象
            URL url = new URL(path);
            //强转为HttpURLConnection，得到HTTPURL连接对象
            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            //设置请求的方式   (GET   POST  PUT  DELETE)
            urlConnection.setRequestMethod("GET");
            //设置读取超时
            urlConnection.setReadTimeout(5000);
            //得到请求的状态  通过一个状态码
            int code = urlConnection.getResponseCode();
            //请求响应码为200，代表成功
            if (code == 200) {
                //得到输入流
                InputStream is = urlConnection.getInputStream();
                //解析输入流
                String json = readInputStream(is);

                // A body that is not JSON makes the constructor throw, and so does the null that
                // readInputStream returns after a read error. Both are caught below and yield
                // null.
                JSONObject responseObj = new JSONObject(json);
                return responseObj;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * 读取输入流，把输入流转换为字符串
     */
    private String readInputStream(InputStream in) {

        // Copies the stream into memory in 1024-byte chunks until read returns -1, then closes
        // both streams. Any exception is printed and null is returned.
        try {
            //创建字节数组输出流
            // 输出流，输出到内存中
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // 创建字节
            byte[] buffer = new byte[1024];
            // 临时存放变量
            int temp = 0;
            // 循环解析
            while ((temp = in.read(buffer)) != -1) {
                // Only temp bytes are written, because the last chunk usually fills part of the
                // buffer.
                byteArrayOutputStream.write(buffer, 0, temp);
            }
            //关闭流
            byteArrayOutputStream.close();
            //关闭输入流
            in.close();
            //获取到写入到输出流的字节
            byte[] data = byteArrayOutputStream.toByteArray();
            //转码为字符串
            String json = new String(data);
            // new String uses the platform default charset, which is UTF-8 on Android.
            return json;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Reached only after the checks in the withdraw click handler. Any type other than "alipay"
     * takes the WeChat branch.
     */
    private void subMit() {
        if (type.equals("alipay")) {
            if (!moneyBean.getData().isAli_id()) {
                showBDDialog("您还未绑定支付宝\n是否绑定？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The whole inner authorization URL, including the getState() value,
                            // is URI-encoded so that its query survives as the value of the outer
                            // url parameter.
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("alipays://platformapi/startapp?appId=20000067&url="
                                    + Uri.encode("https://openauth.alipay.com/oauth2/publicAppAuthorize.htm?app_id=YOUR_ALIPAY_APP_ID&scope=auth_base&redirect_uri=https://www.shop-host.example/alipayInfo&state=" + getState())));
                            // If no app handles the alipays scheme, startActivity throws and the
                            // catch shows the install prompt.
                            startActivity(intent);
                        } catch (Exception e) {
                            ShowToast("请安装支付宝");
                        }
                    }
                });
            } else {
                Withdraw();
            }
        } else {
            if (!moneyBean.getData().isWx_id()) {
                showBDDialog("您还未绑定微信\n是否绑定？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state "get_openId" goes with the request. getAccess_token exchanges
                        // the code carried by a WXMessage event for the openid.
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "get_openId";
                        api.sendReq(req);
                    }
                });
            } else {
                Withdraw();
            }
        }
    }

    // 时间戳_用户id_签名，签名为加盐后的MD5
    private String getState() {
        // Builds "timestamp_userId_md5" with the hash taken over the salted timestamp and user id,
        // so user 42 gives "t_42_" plus the hex digest, where t is the current second count.
        int timeStamp = TimeUtil.currentTimeSecond();
        return timeStamp + "_" + userId.getUser_id() + "_" + MD5.getStringMD5("SALT_PART_1" + timeStamp + "SALT_PART_2" + userId.getUser_id() + "SALT_PART_3");
    }

    private void Withdraw() {
        // Nothing is sent until the confirmation dialog's sure button is tapped. The amount is
        // read from the input again at that moment.
        showWithdrawDialog(etTx.getText().toString(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onLoadSuccess hides the progress dialog for every reply code except 200.
                showProgreesDialog("提现中...");
                FormBody body = new FormBody.Builder()
                        .add("amount", etTx.getText().toString())
                        .add("type", type)
                        .build();
                getPresenter().Withdraw(userToken.getToken_type() + " " + userToken.getAccess_token(), body);
            }
        });
    }

    private void showBDDialog(String title, View.OnClickListener OnClickListener) {
        // Ignores the call while a bind dialog is already open, so repeated taps do not stack
        // dialogs.
        if (mBDDialog != null && mBDDialog.isShowing()) {
            return;
        }
        mBDDialog = new Dialog(this, R.style.dialog);
        dialogView = View.inflate(this, R.layout.dialog_show_toast, null);
        ((TextView) dialogView.findViewById(R.id.title)).setText(title);
        ((TextView) dialogView.findViewById(R.id.warn)).setText("(一经绑定，无法更改账号)");
        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBDDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the callback runs, so the callback can show another
                // dialog or leave the screen.
                mBDDialog.dismiss();
                if (OnClickListener != null) {
                    OnClickListener.onClick(v);
                }
            }
        });
        // Clearing the references on dismiss lets the next call build a fresh dialog.
        mBDDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBDDialog = null;
                dialogView = null;
            }
        });
        mBDDialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only the cancel or sure buttons close the dialog; outside taps do not.
        mBDDialog.setCanceledOnTouchOutside(false);
        mBDDialog.show();
    }

    private void showWithdrawDialog(String amount, View.OnClickListener OnClickListener) {
        if (mWithdrawDialog != null && mWithdrawDialog.isShowing()) {
            return;
        }
        mWithdrawDialog = new Dialog(this, R.style.dialog);
        withdrawView = View.inflate(this, R.layout.dialog_withdraw, null);
        ((TextView) withdrawView.findViewById(R.id.amount)).setText("¥" + amount);
        // The amount was already validated as a number of at least 10, so this parse succeeds.
        double balance = Double.parseDouble(amount);
        // 手续费为千分之七
        double serviceAmount = balance / 1000f * 7;
        // setScale(2, 4) rounds half-up to two decimals. Example: 100 / 1000 * 7 =
        // 0.7000000000000001, which becomes 0.70, shown as "¥0.7".
        BigDecimal bigDecimal = new BigDecimal(serviceAmount);
        double amountValue = bigDecimal.setScale(2, 4).doubleValue();
        // The displayed fee has a floor of 0.1. Example: 10 gives 0.07, below 0.1, so "¥0.1" is
        // shown; the fee is only displayed and is not sent.
        if (amountValue < 0.1) {
            ((TextView) withdrawView.findViewById(R.id.service_charge)).setText("¥" + 0.1);
        } else {
            ((TextView) withdrawView.findViewById(R.id.service_charge)).setText("¥" + amountValue);
        }
        withdrawView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWithdrawDialog.dismiss();
            }
        });
        // The sure button dismisses first and then runs the callback, which shows progress and
        // posts the withdrawal form.
        withdrawView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWithdrawDialog.dismiss();
                if (OnClickListener != null) {
                    OnClickListener.onClick(v);
                }
            }
        });
        // Clears the references on dismiss so the guard above allows the next confirmation dialog.
        mWithdrawDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mWithdrawDialog = null;
                withdrawView = null;
            }
        });
        mWithdrawDialog.addContentView(withdrawView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mWithdrawDialog.setCanceledOnTouchOutside(false);
        mWithdrawDialog.show();
    }
}
