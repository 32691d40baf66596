/*
 * Abstract base for screens that pairs each activity with a presenter through a PresenterProxy
 * built from a factory for the concrete subclass. onCreate locks portrait, restores saved
 * presenter state, inflates the subclass layout, attaches the activity to the proxy, then calls
 * initView and initData in that order. onSaveInstanceState and onDestroy mirror this, so presenter
 * state survives recreation and the proxy is released. The activity is also registered with
 * ActivityManager for its lifetime. It offers shared toast, progress and two-button dialog
 * helpers, loaders for cached session values, a session-clearing TokenOverdue that returns to
 * login, and start/finish overloads that play a slide animation by default.
 */
package com.quanonor.bsuw.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.V3model.NeteaseTokenBean;
import com.quanonor.bsuw.V3model.UserDetailsBean;
import com.quanonor.bsuw.base.factory.IPresenterFactory;
import com.quanonor.bsuw.base.factory.PresenterFactory;
import com.quanonor.bsuw.base.proxy.IPresenterProxy;
import com.quanonor.bsuw.base.proxy.PresenterProxy;
import com.quanonor.bsuw.login.util.LoginUtils;
import com.quanonor.bsuw.login.view.LoginActivity;
import com.quanonor.bsuw.util.ActivityManager;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.ProgressDialogUtil;
import com.quanonor.bsuw.util.ToastUtils;
import com.quanonor.bsuw.util.im.DemoCache;
import com.quanonor.bsuw.util.im.FriendDataCache;
import com.quanonor.bsuw.util.im.NimUserInfoCache;
import com.quanonor.bsuw.util.im.TeamDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

public abstract class BaseActivity<V extends IBaseView, P extends BasePresenter<V>> extends AppCompatActivity implements IPresenterProxy<V, P> {

    /**
     * Current two-button dialog, or null; set by showExDialog and cleared by its dismiss listener
     * so a new one can be built.
     */
    private Dialog mExDialog;
    private Toast toast;
    /**
     * Created during construction, so getClass() yields the concrete subclass the factory is built
     * from; all presenter calls below delegate to this proxy.
     */
    private PresenterProxy<V, P> mProxy = new PresenterProxy<>(PresenterFactory.<V, P>createFactory(getClass()));
    private static final String PRESENTER_SAVE_KEY = "presenter_save_key";
    /**
     * Session values filled from CacheUtils by initToken, initId and initUserInfo; they stay null
     * until those are called, or if nothing is cached.
     */
    public LoginTokenBean userToken;
    public NeteaseTokenBean.DataBean userId;
    public UserDetailsBean userInfo;
    public String loadText;

    /**
     * Set in onDestroy and read only by the pre-API-17 branch of isDestroyedCompatible.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (savedInstanceState != null) {
            // The proxy's bundle is restored before mProxy.onCreate attaches this activity, so the
            // restored state is in place when the view is attached.
            mProxy.onRestoreInstanceState(savedInstanceState.getBundle(PRESENTER_SAVE_KEY));
        }
        // The layout must be set before initView so that subclass lookups through $ find their
        // views.
        setContentView(getViewLayoutId());
        // Unchecked cast: the concrete subclass is expected to implement V, and nothing here
        // verifies that.
        mProxy.onCreate((V) this);
        initView();
        // Registered for the activity's lifetime; onDestroy removes it again.
        ActivityManager.getInstance().addActivity(this);
        initData(savedInstanceState);
    }

    protected boolean isImmersionBarEnabled() {
        return true;
    }

    protected void initImmersionBar() {

        // Requests dark status-bar text on a white bar, with content laid out to fit below the
        // system windows.
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).fitsSystemWindows(true)
                .statusBarColor(R.color.white).init();
    }

    public void onLoading() {
        loadText = "加载中。。。";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mProxy.onDestroy();
        destroyed = true;
        ActivityManager.getInstance().removeActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back after recreation.
        outState.putBundle(PRESENTER_SAVE_KEY, mProxy.onSaveInstanceState());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void setPresenterFactory(IPresenterFactory<V, P> presenterFactory) {
        mProxy.setPresenterFactory(presenterFactory);
    }

    @Override
    public IPresenterFactory<V, P> getPresenterFactory() {
        return mProxy.getPresenterFactory();
    }

    @Override
    public P getPresenter() {
        return mProxy.getPresenter();
    }

    public void ShowToast(String text) {
        ToastUtils.showToast(this, text);
    }


    /**
     * 显示带笑脸图标的提示
     *
     * @param text
     */
    public void ShowSmileToast(String text) {
        // A fresh Toast is built on every call; this local shadows the toast field, which is not
        // touched here.
        Toast toast = new Toast(this);
        View v = View.inflate(this, R.layout.smile_toast, null);
        TextView tv_msg = (TextView) v.findViewById(R.id.tv_msg);
        tv_msg.setText(text);
        toast.setView(v);
        // 设置toast显示时长
        toast.setDuration(Toast.LENGTH_SHORT);
        // 显示toast
        toast.show();
    }

    /**
     * 显示带哭脸图标的提示
     *
     * @param text
     */
    public void ShowCryToast(String text) {
        Toast toast = new Toast(this);
        // Same as ShowSmileToast but inflates cry_toast, so that layout must also contain tv_msg
        // or setText fails on null.
        View v = View.inflate(this, R.layout.cry_toast, null);
        TextView tv_msg = (TextView) v.findViewById(R.id.tv_msg);
        tv_msg.setText(text);
        toast.setView(v);
        // 设置toast显示时长
        toast.setDuration(Toast.LENGTH_SHORT);
        // 显示toast
        toast.show();
    }

    protected <T extends View> T $(int viewId) {
        // Generic unchecked cast, so assigning the result to the wrong view type fails with
        // ClassCastException at the caller.
        return (T) super.findViewById(viewId);
    }

    public void onBack(View v) {
        finish();
    }

    /**
     * Activity是否销毁了
     *
     * @return
     */
    public boolean isDestroyedCompatible() {
        // From API 17 the framework's isDestroyed is used; earlier versions fall back to the
        // destroyed flag or isFinishing, so there a finishing activity already counts as
        // destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyedCompatible17();
        } else {
            return destroyed || super.isFinishing();
        }
    }

    /**
     * 获取状态
     *
     * @return
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isDestroyedCompatible17() {
        return super.isDestroyed();
    }

    public abstract int getViewLayoutId();

    public abstract void initView();

    public abstract void initData(Bundle savedInstanceState);

    /**
     * 进度条显示
     */
    public void showProgreesDialog(String desc) {
        // A null or empty description shows no dialog at all.
        if (!TextUtils.isEmpty(desc)) {
            ProgressDialogUtil.shouPD(BaseActivity.this, desc);
        }
    }

    /**
     * 进度条消失
     */
    public void hideProgreesDialog() {
        ProgressDialogUtil.dismissPD();
    }

    /**
     * Root view of the dialog currently built by showExDialog, reset to null on dismiss.
     */
    View dialogView = null;

    /**
     * 通用提示弹出层
     *
     * @param activity       上下文Context
     * @param title          提示标题
     * @param cancelListener 取消事件监听
     * @param sureListener   确定事件监听
     * @param tips           按钮文字
     */
    public void showExDialog(final Activity activity, String title, final View.OnClickListener cancelListener, final View.OnClickListener sureListener, String... tips) {
        // Returns while a dialog is still showing, so repeated calls do not stack dialogs.
        if (mExDialog != null && mExDialog.isShowing()) {
            return;
        }
        mExDialog = new Dialog(activity, R.style.dialog);
        dialogView = View.inflate(activity, R.layout.dialog_show_toast, null);
        TextView title2 = (TextView) dialogView.findViewById(R.id.title);
        title2.setText(title);
        // Button texts are replaced only when exactly two are given, cancel first and confirm
        // second; otherwise the layout's own texts remain.
        if (tips != null && tips.length == 2) {
            TextView cancelT = (TextView) dialogView.findViewById(R.id.cancel);
            TextView sureT = (TextView) dialogView.findViewById(R.id.sure);
            cancelT.setText(tips[0]);
            sureT.setText(tips[1]);
        }
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Dismiss runs first, and through the dismiss listener it nulls mExDialog before
                // the caller's listener runs.
                mExDialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(arg0);
                }
            }
        });
        TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mExDialog.dismiss();
                if (sureListener != null) {
                    sureListener.onClick(arg0);
                }
            }
        });
        mExDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mExDialog = null;
                dialogView = null;
            }
        });
        mExDialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mExDialog.setCanceledOnTouchOutside(false);
        // Shown only while the given activity is not finishing; a skipped dialog stays in
        // mExDialog unshown, and the next call replaces it because isShowing is false.
        if (!activity.isFinishing()) {
            mExDialog.show();
        }
    }

    /**
     * Clears the cached session keys, the IM caches and the saved login info, and logs out of the
     * NIM auth service, and only then opens LoginActivity with the value 3.
     */
    public void TokenOverdue(Context context) {
        CacheUtils.getInstance().removeCache("userToken");
        CacheUtils.getInstance().removeCache("userId");
        CacheUtils.getInstance().removeCache("userInfo");
        CacheUtils.getInstance().removeCache("account");
        DemoCache.clear();
        LoginUtils.saveLoginInfo("", "");
        FriendDataCache.getInstance().clear();
        TeamDataCache.getInstance().clear();
        NimUserInfoCache.getInstance().clear();
        NIMClient.getService(AuthService.class).logout();
        LoginActivity.start(context, 3);

    }

    public void initToken() {
        Log.e("TAG", "saveCache: 6666666666666666666666666666666666666666666666666666666666666666666666");
        // Cast from the cache: a missing entry leaves null, while an object of another type throws
        // ClassCastException.
        userToken = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
    }

    public void initId() {

        userId = (NeteaseTokenBean.DataBean) CacheUtils.getInstance().loadCache("userId");
    }

    public void initUserInfo() {
        userInfo = (UserDetailsBean) CacheUtils.getInstance().loadCache("userInfo");
    }

    public void startActivity(Class<?> cls) {
        // A launch by class alone always animates.
        startActivity(new Intent(this, cls), true);
    }

    public void startActivity(Intent intent, int enterAnim, int exitAnim) {
        super.startActivity(intent);
        // overridePendingTransition has to follow startActivity to apply to this transition.
        this.overridePendingTransition(enterAnim, exitAnim);
    }

    public void startActivity(Intent intent, boolean showAnim) {
        if (showAnim) {
            startActivity(intent, R.anim.left_in, R.anim.right_out);
        } else {
            super.startActivity(intent);
        }
    }

    @Override
    public void finish() {
        // Every plain finish() call, such as onBack's, plays the slide animation; finish(false)
        // skips it.
        finish(true);
    }

    public void finish(int enterAnim, int exitAnim) {
        // Calls super.finish rather than finish(), so it does not recurse into the animated
        // override.
        super.finish();
        this.overridePendingTransition(enterAnim, exitAnim);
    }

    public void finish(boolean showAnim) {
        if (showAnim) {
            finish(R.anim.left_in, R.anim.right_out);
        } else {
            super.finish();
        }
    }

    public static final String RECEIVER_STATE_ACTION = "im_login";


}
