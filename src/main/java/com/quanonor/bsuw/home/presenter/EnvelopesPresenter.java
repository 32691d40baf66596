/*
 * Sends three requests through ApiFactoryV3.getwApi() (pay, sendRed and getRedDetail) and relays
 * each outcome to the attached IBaseView. Each method calls onLoading first, then builds the
 * request, applies the ApiUtils transformer and subscribes with an ApiSubscriber. A non-null
 * response goes to onLoadSuccess as the whole retrofit Response, and an error goes to onLoadFail
 * with the exception message. All three methods report through the same two view callbacks, and no
 * tag in those calls says which request answered.
 */
package com.quanonor.bsuw.home.presenter;

import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiSubscriber;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BasePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.bean.RedPacketDetailBean;
import com.quanonor.bsuw.home.model.PayBean;
import com.quanonor.bsuw.home.model.PublishResultsBean;

import okhttp3.RequestBody;

import retrofit2.Response;

public class EnvelopesPresenter extends BasePresenter<IBaseView> {

    public void pay(String v3Token, RequestBody body) {
        // Requires an attached view: getView() is dereferenced here without the null check the
        // callbacks apply, and the same holds for sendRed and getRedDetail.
        getView().onLoading();
        ApiFactoryV3.getwApi().pay(v3Token, body)

                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<PayBean>>() {
                    @Override
                    public void onNext(Response<PayBean> response) {
                        // A null response ends the request silently, so neither onLoadSuccess nor
                        // onLoadFail follows the earlier onLoading call.
                        if (null != response) {
                            // getView() is checked again because this callback runs after the
                            // request completes, later than the onLoading call above.
                            if (getView() != null) {
                                getView().onLoadSuccess(response);

                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null) {
                            // Throwable.getMessage() can return null, so onLoadFail may receive a
                            // null string.
                            getView().onLoadFail(e.getMessage());
                        }
                    }
                });
    }

    /**
     * 发红包
     * @param v3Token
     * @param body
     */
    public void sendRed(String v3Token, RequestBody body) {
        getView().onLoading();
        // The body is sent unchanged, so the caller builds the whole request body;
        // PublishResultsBean comes back as the body type.
        ApiFactoryV3.getwApi().sendRed(v3Token, body)

                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<PublishResultsBean>>() {
                    @Override
                    public void onNext(Response<PublishResultsBean> response) {
                        if (null != response) {
                            if (getView() != null) {
                                // The Response is forwarded unwrapped, so status and body() are
                                // left for the view to read.
                                getView().onLoadSuccess(response);

                            }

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

    /**
     * 获取红包详情
     * @param v3Token
     * @param red_id
     */
    public void getRedDetail(String v3Token, String red_id) {
        getView().onLoading();
        // red_id is forwarded as given; a null or empty id is not caught here.
        ApiFactoryV3.getwApi().getRedDetail(v3Token, red_id)

                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<RedPacketDetailBean>>() {
                    @Override
                    public void onNext(Response<RedPacketDetailBean> response) {
                        if (null != response) {
                            if (getView() != null) {
                                getView().onLoadSuccess(response);

                            }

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
