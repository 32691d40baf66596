/*
 * Registers or logs in a user by phone number. The user picks an area code, requests an SMS code
 * (with a 60-second countdown that blocks resending), ticks the terms box, then submits phone,
 * area code and code. Every network reply goes to onLoadSuccess, which chooses its branch by the
 * body's type and so chains three calls: the register token leads to a Netease token request, that
 * leads to a user-info request, and the user info triggers the messaging SDK login before
 * MainActivity opens. Later steps read the fields loginTokenBean and neteaseTokenBean that earlier
 * steps set, so the chain only works in that order.
 */
package com.quanonor.bsuw.login.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.V3model.NeteaseTokenBean;
import com.quanonor.bsuw.V3model.UserDetailsBean;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.home.view.MainActivity;
import com.quanonor.bsuw.home.view.ReadAssetsTxtActivity;
import com.quanonor.bsuw.login.model.AccountBean;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.util.LoginUtils;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.MobileUtils;
import com.quanonor.bsuw.util.im.DemoCache;
import com.quanonor.bsuw.view.CountTimeView;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

import okhttp3.MultipartBody;

import retrofit2.Response;

public class RegisterFragment extends BaseFragment {

    private FrameLayout btnRegister;
    private TextView tvToLogin;
    private TextView tvAreaCode;
    private EditText mEdPhone;
    private EditText mEdCode;
    private CountTimeView mTvCountTimeView;
    private TextView tvService;
    private TextView tvPrivacy;
    private ImageView ivChoice;


    /**
     * Area-code picker builder, rebuilt on each tap of the area code view.
     */
    private AlertDialog.Builder dialog;
    /**
     * Set to "Sms" by getSms and not reset in this class; it is read only when a reply has status
     * 201.
     */
    private String ApiType = "";
    /**
     * Kept from the register reply so later steps can build the "token_type access_token"
     * authorization string.
     */
    private LoginTokenBean loginTokenBean;

    /**
     * Whether the terms box is ticked; the register button refuses to submit while this is false.
     */
    private boolean isChoice;
    /**
     * True from an SMS request until the countdown's onFinish, so repeated taps send no extra
     * requests.
     */
    private boolean isSendCode;

    /**
     * User id and Netease token from the second step, used by the user-info request and the SDK
     * login.
     */
    private NeteaseTokenBean.DataBean neteaseTokenBean;


    /**
     * Views must be bound in initView before setListener attaches handlers to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register2, container, false);
        initView(rootView);
        init();
        setListener();
        return rootView;
    }

    private void initView(View v) {
        tvToLogin = (TextView) v.findViewById(R.id.tv_to_login);
        tvAreaCode = (TextView) v.findViewById(R.id.tv_area_code);
        mEdPhone = (EditText) v.findViewById(R.id.ed_register_phone);
        mEdCode = (EditText) v.findViewById(R.id.ed_register_code);
        btnRegister = (FrameLayout) v.findViewById(R.id.btn_register);
        tvService = (TextView) v.findViewById(R.id.tv_service);
        tvPrivacy = (TextView) v.findViewById(R.id.tv_privacy);
        ivChoice = (ImageView) v.findViewById(R.id.iv_choice);

        // The countdown runs for 60000 ms. Its selected state is turned off while counting and
        // back on in onFinish.
        mTvCountTimeView = (CountTimeView) v.findViewById(R.id.tv_register_CountTime);
        mTvCountTimeView.isAllowRun(true);
        mTvCountTimeView.setTotaltime(60000);
        mTvCountTimeView.setSelected(true);
        mTvCountTimeView.setInittext("获取");
    }

    private void init() {

    }

    /**
     * Posts a multipart form with a debug flag, mobile and area code. A 201 reply shows the "sent"
     * toast in onLoadSuccess. A network error hides the progress dialog and shows a toast.
     */
    private void getSms() {
        ApiType = "Sms";
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("debug", String.valueOf(true));
        builder.addFormDataPart("mobile", mEdPhone.getText().toString());
        builder.addFormDataPart("area_code", tvAreaCode.getText().toString());
        ApiFactoryV3.getwApi().getSms(null, builder.build())
                .compose(ApiUtils.getScheduler())
                .subscribe(
                        res -> {
                            onLoadSuccess(res);
                        },
                        throwable -> {
                            hideProgreesDialog();
                            ShowToast("当前网络不可用，请检查网络设置");
                        }
                );
    }

    /**
     * Sends mobile, area code and SMS code. A 200 reply with a LoginTokenBean body starts the
     * token chain in onLoadSuccess.
     */
    private void Register() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("mobile", mEdPhone.getText().toString());
        builder.addFormDataPart("area_code", tvAreaCode.getText().toString());
        builder.addFormDataPart("sms", mEdCode.getText().toString());
        ApiFactoryV3.getwApi().RegisterAndLogin(builder.build())
                .compose(ApiUtils.getScheduler())
                .subscribe(
                        res -> {
                            onLoadSuccess(res);
                        },
                        throwable -> {
                            hideProgreesDialog();
                            ShowToast("当前网络不可用，请检查网络设置");
                        }
                );
    }


    /**
     * str is the authorization string built from the login token. For example, token type "Bearer"
     * and access token "abc" give "Bearer abc".
     */
    private void getNeteaseToken(String str) {
        ApiFactoryV3.getwApi().getNeteaseToken(str)
                .compose(ApiUtils.getScheduler())
                .subscribe(
                        res -> {
                            onLoadSuccess(res);
                        },
                        throwable -> {
                            hideProgreesDialog();
                            ShowToast("当前网络不可用，请检查网络设置");
                        }
                );
    }

    /**
     * Unlike the other requests, a failure here shows the throwable's own message rather than the
     * fixed network text.
     */
    private void getUserInfo(int userid, String str) {
        ApiFactoryV3.getwApi().getUserInfo(userid, str, "setting")
                .compose(ApiUtils.getScheduler())
                .subscribe(
                        res -> {
                            onLoadSuccess(res);
                        },
                        throwable -> {
                            hideProgreesDialog();
                            ShowToast(throwable.getMessage());
                        }
                );
    }


    /**
     * One handler serves every request. Because the branch depends on the body's class, not on
     * which call was made, each step's reply type decides the next call.
     */
    private void onLoadSuccess(Response response) {
        int code = response.code();
        switch (code) {
            case 200:
                if (response.body() instanceof LoginTokenBean) {
                    loginTokenBean = (LoginTokenBean) response.body();
                    CacheUtils.getInstance().saveCache("userToken",loginTokenBean);
                    // The Netease token request needs the authorization string built from this new
                    // token.
                    getNeteaseToken(loginTokenBean.getToken_type()+" "+loginTokenBean.getAccess_token());
                } else if (response.body() instanceof NeteaseTokenBean){
                    neteaseTokenBean = ((NeteaseTokenBean)response.body()).getData();
                    CacheUtils.getInstance().saveCache("userId",neteaseTokenBean);
                    // loginTokenBean is non-null here only because this branch follows the
                    // register step. The same string authorizes the user-info call.
                    getUserInfo(neteaseTokenBean.getUser_id(),loginTokenBean.getToken_type()+" "+loginTokenBean.getAccess_token());
                }else if (response.body() instanceof UserDetailsBean){
                    UserDetailsBean userDetailsBean = (UserDetailsBean)response.body();
                    CacheUtils.getInstance().saveCache("userInfo",userDetailsBean);
                    // Logs in to the messaging SDK, with the numeric user id turned into a string
                    // as the account. Only onSuccess leaves this screen; both failure paths just
                    // hide the dialog and show a toast.
                    LoginUtils.login(neteaseTokenBean.getUser_id()+"", neteaseTokenBean.getNetease_token(), new RequestCallback<LoginInfo>() {
                        @Override
                        public void onSuccess(LoginInfo param) {
                            DemoCache.setAccount(neteaseTokenBean.getUser_id()+"");

                            // 保存登录信息
                            LoginUtils.saveLoginInfo(neteaseTokenBean.getUser_id()+"", neteaseTokenBean.getNetease_token());
                            // Caches the typed phone number as the saved account, with an empty
                            // second field.
                            CacheUtils.getInstance().saveCache("account",new AccountBean(mEdPhone.getText().toString(),""));
                            Log.e("TAG", "onSuccess: "+new AccountBean(mEdPhone.getText().toString(),""));


                            // 初始化消息提醒配置
                            LoginUtils.initNotificationConfig();

                            hideProgreesDialog();
                            startActivity(new Intent(getActivity(), MainActivity.class));
                            // Finishing the hosting activity keeps the login screens out of the
                            // back stack once MainActivity is open.
                            getActivity().finish();
                        }

                        @Override
                        public void onFailed(int code) {
                            hideProgreesDialog();
                            ShowToast("登录失败");
                        }

                        @Override
                        public void onException(Throwable exception) {
                            hideProgreesDialog();
                            ShowToast("登录失败");
                        }
                    });
                }
                break;
            // A 201 shows the toast only after an SMS request, and it does not hide the progress
            // dialog.
            case 201:
                if (ApiType.equals("Sms")) {
                    ShowToast("短信已发送");
                }
                break;
            // Any other status hides the dialog and passes the whole response to ErrorBean for
            // display.
            default:
                hideProgreesDialog();
                ErrorBean.ShowError(response,getActivity());
                break;
        }
    }

    private void setListener() {
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Terms must be accepted first. Returning here means no dialog is shown and no
                // request is made.
                if(!isChoice){
                    ShowToast("请勾选服务条款完成注册");
                    return;
                }
                // The dialog stays up until a failure branch or the SDK login callback hides it.
                showProgreesDialog("登陆中...");
                Register();
            }
        });
        mTvCountTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty input first, then the format for the selected area
                // code, so an empty field gives the empty-field message.
                if (TextUtils.isEmpty(mEdPhone.getText().toString())) {
                    ShowToast("手机号不能为空");
                    return;
                }
                if (!MobileUtils.isMobileForArea(tvAreaCode.getText().toString(),mEdPhone.getText().toString())) {
                    ShowToast("手机格式不正确，请重新输入");
                    return;
                }
                // The flag and countdown are set as soon as the request is sent, so a failed
                // request still locks the button until the countdown ends.
                if(!isSendCode){
                    getSms();
                    mTvCountTimeView.setSelected(false);
                    mTvCountTimeView.onStart();
                    isSendCode =true;
                }
            }
        });

        // When the countdown ends, the button turns selected again and the lock clears, which
        // allows a new SMS request.
        mTvCountTimeView.onDownTime(new CountTimeView.onDownTime() {

            @Override
            public void onFinish() {
                mTvCountTimeView.setSelected(true);
                isSendCode = false;
            }

            @Override
            public void onDown() {
            }
        });

        // Display labels only. The picker below maps each index to bare digits for the area_code
        // field.
        final String[] areaCodes = new String[]{"+86中国大陆", "+852中国香港", "+886中国台湾", "+853中国澳门"};

        tvAreaCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle("选择区号")
                        .setItems(areaCodes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index follows the array order: for example, tapping
                                // "+852中国香港" (index 1) sets "852". Any other index leaves the text
                                // unchanged.
                                if (which == 0)
                                    tvAreaCode.setText("86");
                                else if (which == 1)
                                    tvAreaCode.setText("852");
                                else if (which == 2)
                                    tvAreaCode.setText("886");
                                else if (which == 3)
                                    tvAreaCode.setText("853");
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        });

        tvToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the fragment below this one on the back stack.
                getFragmentManager().popBackStack();
            }
        });
        tvService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReadAssetsTxtActivity.class);
                // The type extra is 2 for the service terms link and 0 for the privacy link.
                intent.putExtra("type",2);
                startActivity(intent);
            }
        });
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReadAssetsTxtActivity.class);
                intent.putExtra("type",0);
                startActivity(intent);
            }
        });
        ivChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the consent flag and swaps the checkbox image so the two stay in step.
                if(isChoice){
                    isChoice = false;
                    ivChoice.setImageResource(R.mipmap.choice_box_false);
                }else {
                    isChoice = true;
                    ivChoice.setImageResource(R.mipmap.choice_box_true);
                }
            }
        });
    }

    /**
     * Clearing the timer when the fragment is destroyed keeps the countdown from firing callbacks
     * into this fragment afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        /*****清除mTvCountTimeView的定时器*****/
        mTvCountTimeView.clearTimer();
    }
}
