package com.quanonor.bsuw.login.presenter;

import com.quanonor.bsuw.api.ApiFactoryTest;
import com.quanonor.bsuw.api.ApiSubscriber;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BasePresenter;
import com.quanonor.bsuw.base.IBaseView;

import io.reactivex.Flowable;

import retrofit2.Response;

/**
 * 旧版登录/注册/找回密码界面的 Presenter（旧版接口 user/...）。
 * 选择好友界面只把它作类型参数，不创建它。
 */
public class LoginPresenter extends BasePresenter<IBaseView> {

    public void getLogin(String mobile, String password) {
        load(ApiFactoryTest.getwApi().getLogin(mobile, password));
    }

    public void getCode(String zipCode, String mobile) {
        load(ApiFactoryTest.getwApi().getCode(zipCode, mobile));
    }

    public void getRegister(String zipCode, String mobile, String password, String code) {
        load(ApiFactoryTest.getwApi().getRegister(zipCode, mobile, password, code));
    }

    public void getChangePassword(String zipCode, String mobile, String password, String code) {
        load(ApiFactoryTest.getwApi().ChangePassword(zipCode, mobile, password, code));
    }

    private <T> void load(Flowable<Response<T>> request) {
        getView().onLoading();
        request.compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<T>>() {
                    @Override
                    public void onNext(Response<T> response) {
                        if (response != null && getView() != null) {
                            getView().onLoadSuccess(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null) {
                            getView().onLoadFail(e.getMessage());
                        }
                    }
                });
    }
}
