package com.quanonor.bsuw.login.presenter;

import com.quanonor.bsuw.base.BasePresenter;
import com.quanonor.bsuw.base.IBaseView;

/**
 * 旧版登录/注册界面的 Presenter（getLogin、getCode、getRegister、getChangePassword 由那些界面入构建时补上）。
 * 选择好友界面只把它作类型参数，不创建它。
 */
public class LoginPresenter extends BasePresenter<IBaseView> {
}
