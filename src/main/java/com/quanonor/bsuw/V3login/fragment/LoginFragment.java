/*
 * Runs phone-and-password login as a chain of three requests that share one success handler,
 * onLoadSuccess, which tells the stages apart by the type of the response body. getToken checks
 * the input and posts the credentials, and the returned access token is then used to fetch the NIM
 * chat token. That result is used to fetch the user's details, and finally LoginUtils.login signs
 * in to NIM and MainActivity opens. The fields loginTokenBean and neteaseTokenBean carry values
 * from earlier stages to later ones, so the stages must run in this order. An EventBus IsOpenBean
 * event can also pop up a privacy-policy dialog.
 */
package com.quanonor.bsuw.V3login.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.login.fragment.ForgetPasswordFragment;
import com.quanonor.bsuw.login.view.LoginActivity;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.V3model.NeteaseTokenBean;
import com.quanonor.bsuw.V3model.UserDetailsBean;
import com.quanonor.bsuw.V3model.eventBean.IsOpenBean;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.home.view.MainActivity;
import com.quanonor.bsuw.home.view.ReadAssetsTxtActivity;
import com.quanonor.bsuw.login.model.AccountBean;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.util.LoginUtils;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.im.DemoCache;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class LoginFragment extends BaseFragment {
    private LoginActivity loginActivity;
    private TextView tvToRegister, tvToForget, tvService, tvPrivacy;
    private EditText mEdPhone, mEdPassword;
    private Button btnLoginLogin;
    private RegisterFragment registerFragment;
    /**
     * Agreement checkbox state. It starts false, so getToken refuses to log in until the user taps
     * ivChoice.
     */
    private boolean isChoice;
    private ImageView ivChoice;
    /**
     * Set by the first stage and read by the second and third to build the authorization header.
     */
    private LoginTokenBean loginTokenBean;
    /**
     * Set by the second stage and read by the third stage and by the NIM login callback.
     */
    private NeteaseTokenBean.DataBean neteaseTokenBean;
    /**
     * Both hold the privacy dialog only while it is shown; the dismiss listener resets them to
     * null.
     */
    private Dialog mExDialog;
    View dialogView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login2, container, false);
        // initView must run before init and setListener, because both write to or attach listeners
        // on the views it looks up.
        initView(view);
        init();
        setListener();
        return view;
    }

    private void initView(View view) {
        tvToRegister = view.findViewById(R.id.tv_to_register);
        tvToForget = view.findViewById(R.id.tv_to_forget);
        mEdPhone = view.findViewById(R.id.ed_login_phone);
        mEdPassword = view.findViewById(R.id.ed_login_password);
        btnLoginLogin = view.findViewById(R.id.btn_login_login);
        tvService = view.findViewById(R.id.tv_service);
        tvPrivacy = view.findViewById(R.id.tv_privacy);
        ivChoice = view.findViewById(R.id.iv_choice);
    }


    private void init() {
        loginActivity = ((LoginActivity) getActivity());
        // Pre-fills the phone field with the activity's accounts value, unless the activity is
        // missing or the value is null or empty.
        if (loginActivity != null && !TextUtils.isEmpty(loginActivity.accounts)) {
            mEdPhone.setText(loginActivity.accounts);
        }
        // One RegisterFragment instance is created per view creation and reused on every tap of
        // the register link.
        registerFragment = new RegisterFragment();
        //注册事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    private void setListener() {
        btnLoginLogin.setOnClickListener(v -> {
            getToken();
        });
        tvToRegister.setOnClickListener(v -> {
            if (getFragmentManager() != null) {
                // The replace goes on the back stack, so Back or RegisterFragment's popBackStack
                // brings this fragment back.
                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fl_operate, registerFragment).commit();
            }
        });

        tvToForget.setOnClickListener(v -> {
            getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fl_operate,
                    new ForgetPasswordFragment()).commit();
        });
        ivChoice.setOnClickListener(v -> {
            if (isChoice) {
                isChoice = false;
                ivChoice.setImageResource(R.mipmap.choice_box_false);
            } else {
                isChoice = true;
                ivChoice.setImageResource(R.mipmap.choice_box_white_true);
            }
        });
        tvService.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ReadAssetsTxtActivity.class);
            // Both links open ReadAssetsTxtActivity and differ only in the type extra: 2 here and
            // 0 for the privacy link.
            intent.putExtra("type", 2);
            startActivity(intent);
        });
        tvPrivacy.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ReadAssetsTxtActivity.class);
            intent.putExtra("type", 0);
            startActivity(intent);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init, so that events stop reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDialog(IsOpenBean isOpenBean) {
        // Delivered on the main thread because the handler builds and shows a dialog; an event
        // with isOpen false is ignored.
        if (isOpenBean.isOpen()) {
            showPrivacyPolicy();
        }
    }


    public void getToken() {
        // TextUtils.isEmpty checks only length, so a field holding only spaces passes this check.
        if (TextUtils.isEmpty(mEdPhone.getText().toString()) || TextUtils.isEmpty(mEdPassword.getText().toString())) {
            ShowToast("请输入您的帐号或密码");
            return;
        }
        if (!isChoice) {
            ShowToast("请阅读并勾选页面底部协议");
            return;
        }
        // The progress dialog stays up across all three requests; every failure path and the final
        // NIM callback hide it.
        showProgreesDialog("登录中...");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("mobile", mEdPhone.getText().toString());
        builder.addFormDataPart("password", mEdPassword.getText().toString());
        ApiFactoryV3.getwApi().LoginToken(builder.build()).compose(ApiUtils.getScheduler())
                .subscribe(this::onLoadSuccess, e -> {
                    hideProgreesDialog();
                    ShowToast("当前网络不可用，请检查网络设置");
                });
    }

    /**
     * Second stage. It is called from onLoadSuccess with the full authorization value.
     */
    private void getNeteaseToken(String token) {
        // 获取云信聊天所需的token
        ApiFactoryV3.getwApi().getNeteaseToken(token).compose(ApiUtils.getScheduler())
                .subscribe(this::onLoadSuccess, e -> {
                    hideProgreesDialog();
                    ShowToast("当前网络不可用，请检查网络设置");
                });
    }

    /**
     * Third stage. Unlike the other stages, its network error shows the exception's own message.
     */
    private void getUserInfo(int userId, String token) {
        // 获取用户信息
        ApiFactoryV3.getwApi().getUserInfo(userId, token, "setting").compose(ApiUtils.getScheduler())
                .subscribe(this::onLoadSuccess, e -> {
                    hideProgreesDialog();
                    ShowToast(e.getMessage());
                });
    }

    /**
     * A raw Response is used because all three requests send their results here; a 200 whose body
     * is none of the three types does nothing.
     */
    private void onLoadSuccess(Response response) {
        if (response.code() == 200) {
            if (response.body() instanceof LoginTokenBean) {
                loginTokenBean = (LoginTokenBean) response.body();
                //保存 token
                CacheUtils.getInstance().saveCache("userToken", loginTokenBean);
                // The header joins token_type and access_token with one space; for example,
                // "Bearer" and "abc" give "Bearer abc".
                getNeteaseToken(loginTokenBean.getToken_type() + " " + loginTokenBean.getAccess_token());
            } else if (response.body() instanceof NeteaseTokenBean) {
                neteaseTokenBean = ((NeteaseTokenBean) response.body()).getData();
                CacheUtils.getInstance().saveCache("userId", neteaseTokenBean);
                // Reuses the stage-one token, so this branch depends on loginTokenBean being set
                // earlier.
                getUserInfo(neteaseTokenBean.getUser_id(), loginTokenBean.getToken_type() + " " + loginTokenBean.getAccess_token());
            } else if (response.body() instanceof UserDetailsBean) {
                UserDetailsBean userBean = (UserDetailsBean) response.body();
                CacheUtils.getInstance().saveCache("userInfo", userBean);

                // The numeric user id is passed as a string, for example 42 becomes "42".
                LoginUtils.login(neteaseTokenBean.getUser_id() + "", neteaseTokenBean.getNetease_token(), new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        DemoCache.setAccount(neteaseTokenBean.getUser_id() + "");
                        // 保存 云信的UserId和token
                        LoginUtils.saveLoginInfo(neteaseTokenBean.getUser_id() + "", neteaseTokenBean.getNetease_token());
                        // 纪录用户名密码
                        CacheUtils.getInstance().saveCache("account", new AccountBean(mEdPhone.getText().toString(), mEdPassword.getText().toString()));
                        LoginUtils.initNotificationConfig();
                        hideProgreesDialog();
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                        // Finishing the login activity keeps Back in MainActivity from returning
                        // to this screen.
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
                    }
                });
            }
        } else if (response.code() == 401) {
            hideProgreesDialog();
            ShowToast("手机号或密码错误");
        } else {
            hideProgreesDialog();
            ErrorBean.ShowError(response, getActivity());
        }

    }


    private void showPrivacyPolicy() {
        mExDialog = new Dialog(getActivity(), R.style.dialog);
        dialogView = View.inflate(getContext(), R.layout.privacy_policy_dialog, null);
        ((TextView) dialogView.findViewById(R.id.content)).setText("尊敬的蓝海商信用户：我们本次对《蓝海商信隐私政策》进行了更新。具体可查阅《蓝海商信隐私政策》。");
        dialogView.findViewById(R.id.tv_privacy_policy).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ReadAssetsTxtActivity.class);
            intent.putExtra("type", 0);
            startActivity(intent);
        });
        dialogView.findViewById(R.id.cancel).setOnClickListener(v -> mExDialog.dismiss());
        dialogView.findViewById(R.id.sure).setOnClickListener(v -> mExDialog.dismiss());
        // A new dialog is built for each event, and clearing the references on dismiss drops the
        // old one.
        mExDialog.setOnDismissListener(dialog -> {
            mExDialog = null;
            dialogView = null;
        });
        // Not cancelable, so Back and outside taps leave it open; only the cancel and sure buttons
        // close it.
        mExDialog.setCancelable(false);
        mExDialog.addContentView(dialogView, new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mExDialog.show();
    }
}
