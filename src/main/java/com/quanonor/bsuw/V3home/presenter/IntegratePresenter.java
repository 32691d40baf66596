/*
 * Sends a set of API requests and reports each outcome to one attached IBaseView. Every public
 * method follows the same sequence. It calls onLoading on the view, gets the matching Observable
 * of a Retrofit Response from ApiFactoryV3.getwApi(), applies the ApiUtils.getScheduler()
 * transformer, and subscribes an ApiSubscriber. That subscriber's onNext hands the whole Response
 * to onLoadSuccess, and its onError hands the message to onLoadFail. The presenter keeps no state
 * of its own beyond the view held by BasePresenter, so calls can overlap and each produces its own
 * loading and result callbacks. Because every result goes to the same onLoadSuccess, the view has
 * to tell results apart itself, for example by the Response body type.
 */
package com.quanonor.bsuw.V3home.presenter;

import android.util.Log;

import com.quanonor.bsuw.V3model.GoIntegrateTaskBean;
import com.quanonor.bsuw.V3model.IntegrateLongTaskBean;
import com.quanonor.bsuw.V3model.IntegrateLotteryInfoBean;
import com.quanonor.bsuw.V3model.IntegrateSignInDetailBean;
import com.quanonor.bsuw.V3model.IntegrateTaskBean;
import com.quanonor.bsuw.V3model.IntegrateTokenTaskBean;
import com.quanonor.bsuw.V3model.IntegrateYuEBean;
import com.quanonor.bsuw.V3model.TokenTaskAwardBean;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiSubscriber;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BasePresenter;
import com.quanonor.bsuw.base.IBaseView;

import retrofit2.Response;

/**
 * The callbacks check getView() for null because the view may be gone when a response arrives. The
 * opening onLoading call in each method has no such check, so each method needs an attached view
 * at the moment it is called.
 */
public class IntegratePresenter extends BasePresenter<IBaseView> {

    /**
     * Passes token and type straight through to the API; the IntegrateYuEBean delivered on success
     * has the nested shape described in that class.
     */
    public void getIntegrateYue(String token,String type) {
        getView().onLoading();
        // The compose step sits before subscribe so the transformer applies to this request;
        // subscribing is what actually starts the Retrofit call, which sends nothing until then.
        ApiFactoryV3.getwApi().getIntegrateYue(token,type)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<IntegrateYuEBean>>() {
                    @Override
                    public void onNext(Response<IntegrateYuEBean> r) {
                        // r is a Retrofit Response, whose body() is null when the call was not
                        // successful, so the view should check isSuccessful() or code() before
                        // reading the body.
                        if (r != null && getView() != null) {
                            getView().onLoadSuccess(r);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Throwable.getMessage() can return null, so onLoadFail may receive null;
                        // when the view has already been detached the error is dropped without any
                        // callback.
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }
    /**
     * The response type is Void, so no body is ever parsed and the view learns the outcome only
     * from the Response status.
     */
    public void IntegrateSignIn(String token) {
        getView().onLoading();
        ApiFactoryV3.getwApi().IntegrateSignIn(token)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> r) {
                        if (r != null && getView() != null) {
                            getView().onLoadSuccess(r);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }
    /**
     * Takes only the token; the body, when present, is an IntegrateSignInDetailBean.
     */
    public void IntegrateSignInDetail(String token) {
        getView().onLoading();
        ApiFactoryV3.getwApi().IntegrateSignInDetail(token)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<IntegrateSignInDetailBean>>() {
                    @Override
                    public void onNext(Response<IntegrateSignInDetailBean> r) {
                        if (r != null && getView() != null) {
                            getView().onLoadSuccess(r);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Issued alongside getIntegrateLongTask and getIntegrateTokenTask, each of these sends its own
     * onLoading, so a view calling all three sees three loading and three result callbacks in
     * whatever order the responses arrive.
     */
    public void getIntegrateDailyTask(String token) {
        getView().onLoading();
        ApiFactoryV3.getwApi().getIntegrateDailyTask(token)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<IntegrateTaskBean>>() {
                    @Override
                    public void onNext(Response<IntegrateTaskBean> r) {
                        if (r != null && getView() != null) {
                            getView().onLoadSuccess(r);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }
    /**
     * Unlike the other requests, this one also logs the response body and any error at error level
     * under DEBUG_TAG before notifying the view.
     */
    public void getIntegrateLongTask(String token) {
        getView().onLoading();
        ApiFactoryV3.getwApi().getIntegrateLongTask(token)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<IntegrateLongTaskBean>>() {
                    @Override
                    public void onNext(Response<IntegrateLongTaskBean> r) {
                        Log.e("DEBUG_TAG", "onNext: "+ String.valueOf(r.body()));
                        if (r != null && getView() != null) {
                            getView().onLoadSuccess(r);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Logs the full Throwable string, which includes the exception class name,
                        // whereas the view only receives getMessage().
                        Log.e("DEBUG_TAG", "onError: "+e.toString());
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });

    }

    public void getIntegrateTokenTask(String token){
        getView().onLoading();
        ApiFactoryV3.getwApi().getIntegrateTokenTask(token)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<IntegrateTokenTaskBean>>() {
                    @Override
                    public void onNext(Response<IntegrateTokenTaskBean> r) {
                        if (r != null && getView() != null) {
                            getView().onLoadSuccess(r);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Sends token and the int id as given, with no range check. The TokenTaskAwardBean result type
     * is shared with IntegrateExYuE and IntegrateLottery, so those three results cannot be told
     * apart by body type alone.
     */
    public void receiveIntegrateTokenTaskAward(String token,int id){
        getView().onLoading();
        ApiFactoryV3.getwApi().receiveIntegrateTokenTaskAward(token,id)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<TokenTaskAwardBean>>() {
                    @Override
                    public void onNext(Response<TokenTaskAwardBean> r) {
                        if (r != null && getView() != null) {
                            getView().onLoadSuccess(r);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Takes token, task and id in that order, while goIntegrateTask takes token, id and task; each
     * forwards its arguments unchanged. The body is Void, so only the Response status tells the
     * view the outcome.
     */
    public void receiveIntegrateTask(String token,String task,int id){
        getView().onLoading();
        ApiFactoryV3.getwApi().receiveIntegrateTask(token,task,id)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> r) {
                        if (r != null && getView() != null) {
                            getView().onLoadSuccess(r);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Yields a GoIntegrateTaskBean body; note the id-before-task parameter order.
     */
    public void goIntegrateTask(String token,int id,String task){
        getView().onLoading();
        ApiFactoryV3.getwApi().goIntegrateTask(token,id,task)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<GoIntegrateTaskBean>>() {
                    @Override
                    public void onNext(Response<GoIntegrateTaskBean> r) {
                        if (r != null && getView() != null) {
                            getView().onLoadSuccess(r);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Same argument order and Void body as receiveIntegrateTask and IntegrateSignIn, so the view
     * cannot tell these three results apart from the Response alone.
     */
    public void getIntegrateTaskAward(String token, String task, int id){
        getView().onLoading();
        ApiFactoryV3.getwApi().getIntegrateTaskAward(token,task,id)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> r) {
                        if (r != null && getView() != null) {
                            getView().onLoadSuccess(r);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Forwards token and type like getIntegrateYue, but expects a TokenTaskAwardBean back.
     */
    public void IntegrateExYuE(String token,String type){
        getView().onLoading();
        ApiFactoryV3.getwApi().IntegrateExYuE(token,type)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<TokenTaskAwardBean>>() {
                    @Override
                    public void onNext(Response<TokenTaskAwardBean> r) {
                        if (r != null && getView() != null) {
                            getView().onLoadSuccess(r);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }
    /**
     * Yields an IntegrateLotteryInfoBean; the call itself sends only the token.
     */
    public void IntegrateLotteryInfo(String token){
        getView().onLoading();
        ApiFactoryV3.getwApi().IntegrateLotteryInfo(token)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<IntegrateLotteryInfoBean>>() {
                    @Override
                    public void onNext(Response<IntegrateLotteryInfoBean> r) {
                        if (r != null && getView() != null) {
                            getView().onLoadSuccess(r);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }
    /**
     * Takes only the token and, like receiveIntegrateTokenTaskAward and IntegrateExYuE, returns a
     * TokenTaskAwardBean.
     */
    public void IntegrateLottery(String token){
        getView().onLoading();
        ApiFactoryV3.getwApi().IntegrateLottery(token)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<TokenTaskAwardBean>>() {
                    @Override
                    public void onNext(Response<TokenTaskAwardBean> r) {
                        if (r != null && getView() != null) {
                            getView().onLoadSuccess(r);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

}
