/*
 * Runs the login screen. It checks the phone and password, then chains three requests: an access
 * token, an IM token, then user details. After that it logs in to the IM SDK and opens
 * MainActivity. All three requests store their Disposable in one field and deliver to one handler,
 * onLoadSuccess, which picks the next step from the response body's type. The order is fixed
 * because later steps read the beans saved by earlier ones. The fragment also shows a
 * privacy-policy dialog on first run or when an IsOpenBean event asks for it; accepting records a
 * flag and initializes SDKs, and declining ends the process.
 */
package com.quanonor.bsuw.login.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanonor.bsuw.R;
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
import com.quanonor.bsuw.login.view.LoginActivity;
import com.quanonor.bsuw.util.ActivityManager;
import com.quanonor.bsuw.util.AppConstants;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.SPUtils;
import com.quanonor.bsuw.util.im.DemoCache;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.mmkv.MMKV;

import io.reactivex.disposables.Disposable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * @describe 登录页面
 */
public class LoginFragment extends BaseFragment {

    /**
     * Set in init from the host activity; its accounts value pre-fills the phone field.
     */
    private LoginActivity loginActivity;
    private TextView tvToRegister, tvToForget,tvService,tvPrivacy;
    private EditText mEdPhone, mEdPassword;
    private FrameLayout btnLoginLogin;
    /**
     * Saved from the first response and read again to build the authorization string for the
     * user-info request, so it must be set before the IM-token response arrives.
     */
    private LoginTokenBean loginTokenBean;
    /**
     * Holds whichever of the three chained requests was started last; each step overwrites it, and
     * onDestroy disposes it.
     */
    private Disposable loginRequest;
    /**
     * Saved from the IM-token response; its user id and IM token feed the user-info request and
     * the IM login.
     */
    private NeteaseTokenBean.DataBean neteaseTokenBean;
    private ImageView ivChoice;
    /**
     * Agreement checkbox state; it starts false, so login is refused until the user taps the box.
     */
    private boolean isChoice = false;
    /**
     * The privacy dialog; the dismiss listener clears it back to null.
     */
    private Dialog mExDialog;
    /**
     * Kept so the deny button of the permission dialog can dismiss it.
     */
    private AlertDialog alertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login2, container, false);
        // initView must run before init, because init writes into mEdPhone, and setListener needs
        // the views it finds.
        initView(view);
        init();
        setListener();
        return view;
    }

    /**
     * Content view of the privacy dialog, cleared together with mExDialog on dismiss.
     */
    View dialogView = null;

    private void initView(View view) {
        tvToRegister = view.findViewById(R.id.tv_to_register);
        tvToForget = view.findViewById(R.id.tv_to_forget);
        mEdPhone = view.findViewById(R.id.ed_login_phone);
        mEdPassword = view.findViewById(R.id.ed_login_password);
        btnLoginLogin = view.findViewById(R.id.btn_login_login);
        tvService = view.findViewById(R.id.tv_service);
        tvPrivacy = view.findViewById(R.id.tv_privacy);
        ivChoice = view.findViewById(R.id.iv_choice);
        // Show the privacy policy until the user has accepted it
        if (!SPUtils.getBoolean(requireActivity(), "YOUR_WX_APP_ID", false))
            showPrivacyPolicy();
    }

    private void init() {
        // Assumes the host is a LoginActivity; when the fragment is detached, getActivity returns
        // null and no pre-fill happens.
        loginActivity = (LoginActivity) getActivity();
        if (loginActivity != null) {
            if (!TextUtils.isEmpty(loginActivity.accounts)) {
                mEdPhone.setText(loginActivity.accounts);
            }
        }
        // onCreateView can run again on the same instance when its view is recreated, and EventBus
        // throws if an object registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void setListener() {
        btnLoginLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the login chain; all validation happens inside getToken.
                getToken();
            }
        });
        tvToRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager() != null) {
                    // add with addToBackStack keeps this fragment underneath, so Back pops the
                    // register screen and returns here.
                    getFragmentManager().beginTransaction().addToBackStack(null).add(R.id.fl_operate, new RegisterFragment()).commit();
                }
            }
        });

        tvToForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction().addToBackStack(null).add(R.id.fl_operate, new ForgetPasswordFragment()).commit();
                }
            }
        });
        ivChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and the checkbox icon together, so the icon always shows what
                // getToken will check.
                if (isChoice) {
                    isChoice = false;
                    ivChoice.setImageResource(R.mipmap.choice_box_false);
                } else {
                    isChoice = true;
                    ivChoice.setImageResource(R.mipmap.choice_box_true);
                }
            }
        });
        tvService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReadAssetsTxtActivity.class);
                // The type extra chooses which text ReadAssetsTxtActivity shows: 2 here, and 0 for
                // the privacy links.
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销
        EventBus.getDefault().unregister(this);
        // Disposing stops any pending step of the chain from calling back into a destroyed
        // fragment.
        if (loginRequest != null) {
            loginRequest.dispose(); // 离开登录页时不再回调正在进行的登录请求
        }
    }

    /**
     * MAIN thread mode lets the dialog be created on the UI thread whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDialog(IsOpenBean isOpenBean){
        if (isOpenBean.isOpen()){
            showPrivacyPolicy();
        }
    }

    /**
     * @describe 获取token
     */
    private void getToken() {
        // codeText is the password field's text.
        String phoneText = mEdPhone.getText().toString();
        String codeText = mEdPassword.getText().toString();
        // Checks run in order: both fields non-empty, then each at least six characters, then the
        // agreement box. For example, phone "12345" with password "abcdef" fails the length check,
        // and no request is sent.
        if (!TextUtils.isEmpty(phoneText) && !TextUtils.isEmpty(codeText)) {
            if (phoneText.length() < 6 || codeText.length() < 6) {
                ShowToast("为了保证您的安全，帐号或密码最少输入六位");
                return;
            }
            if (!isChoice) {
                ShowToast("请阅读并勾选页面底部协议");
                return;
            }
            // This progress dialog stays up through all three requests and is hidden only on an
            // error path or after the IM login finishes.
            showProgreesDialog("登录中...");
            // Credentials go as a multipart form with the parts mobile and password.
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("mobile", phoneText);
            builder.addFormDataPart("password", codeText);
            MultipartBody requestBody = builder.build();
            // A received HTTP response, whatever its status, goes to onLoadSuccess; the error
            // lambda covers failures that produce no response and shows the no-network message.
            loginRequest = ApiFactoryV3.getwApi().LoginToken(requestBody)
                    .compose(ApiUtils.getScheduler())
                    .subscribe(response -> {
                        onLoadSuccess(response);
                    }, e -> {
                        hideProgreesDialog();
                        ShowToast(getString(R.string.no_network));
                    });
        } else {
            ShowToast("请输入您的帐号或密码");
        }
    }

    /**
     * @describe 获取网易云token
     */
    private void getNeteaseToken(String token) {
        // Second step; the token argument is the token type and access token joined by one space,
        // e.g. "Bearer abc".
        loginRequest = ApiFactoryV3.getwApi().getNeteaseToken(token)
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> {
                    onLoadSuccess(response);
                }, e -> {
                    hideProgreesDialog();
                    ShowToast(getString(R.string.no_network));
                });
    }

    /**
     * @describe 获取用户信息
     */
    private void getUserInfo(int userId, String token) {
        // Third step, passing the user id and the same authorization string; on failure it shows
        // the exception's own message instead of the no-network string.
        loginRequest = ApiFactoryV3.getwApi().getUserInfo(userId, token, "setting")
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> {
                    onLoadSuccess(response);
                }, e -> {
                    hideProgreesDialog();
                    ShowToast(e.getMessage());
                });
    }

    /**
     * One handler for all three steps: it branches on the body's runtime type, so LoginTokenBean
     * leads to the IM-token request, NeteaseTokenBean to the user-info request, and
     * UserDetailsBean to the IM login.
     */
    private void onLoadSuccess(Response response) {
        if (response.code() == 200) {
            if (response.body() instanceof LoginTokenBean) {
                loginTokenBean = (LoginTokenBean) response.body();
                // Each step caches its result under its own key: userToken, userId or userInfo.
                CacheUtils.getInstance().saveCache("userToken", loginTokenBean);
                getNeteaseToken((loginTokenBean.getToken_type() + " " + loginTokenBean.getAccess_token()));
            } else if (response.body() instanceof NeteaseTokenBean) {
                NeteaseTokenBean neteaseTokenData = (NeteaseTokenBean) response.body();
                neteaseTokenBean = neteaseTokenData.getData();
                CacheUtils.getInstance().saveCache("userId", neteaseTokenBean);
                // Rebuilds the authorization string from loginTokenBean, which the first step
                // saved.
                getUserInfo(neteaseTokenBean.getUser_id(), (loginTokenBean.getToken_type() + " " + loginTokenBean.getAccess_token()));
            } else if (response.body() instanceof UserDetailsBean) {
                UserDetailsBean userDetailsBean = (UserDetailsBean) response.body();
                CacheUtils.getInstance().saveCache("userInfo", userDetailsBean);
                Log.e("TAG", "onLoadSuccess:登录验证 " + userDetailsBean);
                // The IM account is the numeric user id turned into a string, e.g. 42 becomes
                // "42".
                LoginUtils.login("" + neteaseTokenBean.getUser_id(), neteaseTokenBean.getNetease_token(),
                        new RequestCallback<LoginInfo>() {
                            @Override
                            public void onSuccess(LoginInfo param) {
                                // Only after IM login succeeds are the account, saved login info
                                // and the typed phone stored, and notifications configured.
                                DemoCache.setAccount("" + neteaseTokenBean.getUser_id());
                                LoginUtils.saveLoginInfo("" + neteaseTokenBean.getUser_id(), neteaseTokenBean.getNetease_token());
                                CacheUtils.getInstance().saveCache("account", new AccountBean(mEdPhone.getText().toString(), ""));
                                Log.e("TAG", "onSuccess: 这是登录" + mEdPhone.getText().toString());
                                LoginUtils.initNotificationConfig();
                                hideProgreesDialog();
                                // Finishing the host activity keeps Back from returning to the
                                // login screen.
                                startActivity(MainActivity.class);
                                requireActivity().finish();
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
        } else if (response.code() == 401) {
            hideProgreesDialog();
            ShowToast("手机号或密码错误");
        } else {
            hideProgreesDialog();
            ErrorBean.ShowError(response, getActivity());
        }
    }


    //获取权限前将交互内容展示给用户
    private void showPrivacyPolicy() {
        // Each call builds a new dialog, because the dismiss listener clears the previous one.
        mExDialog = new Dialog(getActivity(), R.style.dialog);

        dialogView = View.inflate(getContext(), R.layout.privacy_policy_dialog, null);
        TextView txt = (TextView) dialogView.findViewById(R.id.content);
        txt.setText(R.string.privacy_policy_context);

        // Privacy policy link
        dialogView.findViewById(R.id.tv_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReadAssetsTxtActivity.class);
                intent.putExtra("type",0);
                startActivity(intent);
            }
        });

        // Cancel Button
        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining writes false under "bool" and then ends the process.
                MMKV.defaultMMKV().encode("bool",false);
                mExDialog.dismiss();
                System.exit(0);
                ActivityManager.getInstance().finishAll();
            }
        });

        //Confirm Button
        dialogView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExDialog.dismiss();
                // Accepting clears needGuidePage, sets "bool" to true, and sets the SPUtils flag
                // so initView stops showing the dialog. Only then does it initialize the SDKs with
                // the application context.
                MMKV.defaultMMKV().encode("needGuidePage", false);
                MMKV mmkv = MMKV.defaultMMKV();
                mmkv.encode("bool", true);
                SPUtils.putBoolean(requireActivity(), "YOUR_WX_APP_ID", true);
                AppConstants.InitialSdk(requireActivity().getApplicationContext());
                Log.e("TAG", "onClick:111111111111111111111111111111 " + mmkv.decodeBool("bool"));
            }
        });

        mExDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dropping the references lets a later IsOpenBean event build a fresh dialog.
                mExDialog = null;
                dialogView = null;
            }
        });

        // Not cancelable, so Back and outside taps cannot close it; the user must press one of the
        // two buttons.
        mExDialog.setCancelable(false);
        mExDialog.addContentView(dialogView, new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

        mExDialog.show();
    }

    /**
     * Alternative consent prompt: allow sets the same SPUtils flag and initializes the SDKs, and
     * deny dismisses the dialog and ends the process.
     */
    private void showPermissionRequestDialog(String title,String message,int code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("允许",  (dialog, which) -> {
            // 用户点击允许按钮
            SPUtils.putBoolean(requireActivity(), "YOUR_WX_APP_ID", true);
            AppConstants.InitialSdk(requireActivity().getApplicationContext());
        });
        builder.setNegativeButton("拒绝",  (dialog, which) -> {
            // 用户点击拒绝按钮
            if (alertDialog!=null)
                alertDialog.dismiss();
            System.exit(0);
            ActivityManager.getInstance().finishAll();

        });
        // Stored in the field before show so the deny button can dismiss it.
        alertDialog = builder.create();
        alertDialog.show();

    }
}
