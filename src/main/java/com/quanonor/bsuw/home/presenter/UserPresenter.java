/*
 * Wraps the profile, friend, follow and fan list, address and account-deletion requests for the
 * view that BasePresenter supplies. Every public method follows the same path. It tells the view
 * to show loading, then starts the call through ApiFactory or ApiFactoryTest and applies
 * ApiUtils.getScheduler(). The raw retrofit Response then goes to onLoadSuccess, or the error
 * message goes to onLoadFail. All results arrive through the same onLoadSuccess, so the view has
 * to tell them apart by body type or status code. The presenter keeps no state of its own.
 */
package com.quanonor.bsuw.home.presenter;

import com.quanonor.bsuw.api.ApiFactory;
import com.quanonor.bsuw.api.ApiFactoryTest;
import com.quanonor.bsuw.api.ApiSubscriber;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BasePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.bean.FriendBBSBean;
import com.quanonor.bsuw.home.im.bean.FriendInfoBean;
import com.quanonor.bsuw.home.model.AddressListResultsBean;
import com.quanonor.bsuw.home.model.CommentResultsBean;
import com.quanonor.bsuw.home.model.DeleteAccountBean;
import com.quanonor.bsuw.home.model.FansListResultsBean;
import com.quanonor.bsuw.home.model.FocusListResultsBean;

import java.util.Map;

import retrofit2.Response;

public class UserPresenter extends BasePresenter<IBaseView> {
    /**
     * Sends map with the token and reads the reply as a CommentResultsBean. The token is passed
     * through unchanged, so callers add any scheme prefix themselves, as CaiDanActivity does with
     * "Bearer ".
     */
    public void changeUserInfo(String token, Map<String, Object> map) {
        // Called without a null check, so a view must be attached when this method runs; every
        // method below has the same precondition.
        getView().onLoading();
        // Goes through ApiFactoryTest, as do getAddress and the three deletion calls; the friend
        // and list calls use ApiFactory.
        ApiFactoryTest.getwApi().changeUserInfo(token, map)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CommentResultsBean>>() {
                    // The whole Response, not just its body, is handed on so the view can check
                    // the HTTP status code; a null response or a detached view drops the result
                    // with no callback at all.
                    @Override
                    public void onNext(Response<CommentResultsBean> response) {
                        if (response != null && getView() != null) {
                            getView().onLoadSuccess(response);
                        }
                    }

                    // Only the throwable's message reaches the view, and getMessage can be null
                    // for some exceptions; a detached view receives nothing.
                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null) {
                            getView().onLoadFail(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Fetches the profile for accid; the reply body is typed as FriendInfoBean.
     */
    public void getFriendInfo(String token, String accid) {
        getView().onLoading();
        ApiFactory.getwApi().getFriendInfo(token, accid)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<FriendInfoBean>>() {
                    @Override
                    public void onNext(Response<FriendInfoBean> friendInfoBeanResponse) {
                        if (friendInfoBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(friendInfoBeanResponse);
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
     * page is a string passed through as-is, so any paging arithmetic is the caller's job; the
     * reply body is FriendBBSBean.
     */
    public void getFriendBBS(String token, String accid, String page) {
        getView().onLoading();
        ApiFactory.getwApi().getFriendBBS(token, accid, page)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<FriendBBSBean>>() {
                    @Override
                    public void onNext(Response<FriendBBSBean> friendBBSBeanResponse) {
                        if (friendBBSBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(friendBBSBeanResponse);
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
     * Requests one page of FocusListResultsBean; only token and page are sent.
     */
    public void setFocusList(String token,String page) {
        getView().onLoading();
        ApiFactory.getwApi().setFocusList(token,page)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<FocusListResultsBean>>() {
                    @Override
                    public void onNext(Response<FocusListResultsBean> response) {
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
    /**
     * Same shape as setFocusList but typed as FansListResultsBean, so the view separates the two
     * by body type.
     */
    public void setFansList(String token,String page) {
        getView().onLoading();
        ApiFactory.getwApi().setFansList(token,page)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<FansListResultsBean>>() {
                    @Override
                    public void onNext(Response<FansListResultsBean> response) {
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
    /**
     * Loads one page of AddressListResultsBean through ApiFactoryTest.
     */
    public void getAddress(String token, String page) {
        getView().onLoading();
        ApiFactoryTest.getwApi().getAddress(token,page)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<AddressListResultsBean>>() {
                    @Override
                    public void onNext(Response<AddressListResultsBean> addressListResultsBeanResponse) {
                        if (addressListResultsBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(addressListResultsBeanResponse);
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
     * Reply body is DeleteAccountBean. The view also sees getDeleteAccountPro and
     * cancelDeleteAccount replies, whose bodies are the nested ProBean and CancelBean, so body
     * type is what separates the three.
     */
    public void deleteAccount(String token) {
        getView().onLoading();
        ApiFactoryTest.getwApi().deleteAccount(token)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<DeleteAccountBean>>() {
                    @Override
                    public void onNext(Response<DeleteAccountBean> deleteAccountBeanResponse) {
                        if (deleteAccountBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(deleteAccountBeanResponse);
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
     * Takes only the token; the reply body is DeleteAccountBean.ProBean.
     */
    public void getDeleteAccountPro(String token) {
        getView().onLoading();
        ApiFactoryTest.getwApi().getDeleteAccountPro(token)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<DeleteAccountBean.ProBean>>() {
                    @Override
                    public void onNext(Response<DeleteAccountBean.ProBean> proBeanResponse) {
                        if (proBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(proBeanResponse);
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
     * Takes only the token; the reply body is DeleteAccountBean.CancelBean.
     */
    public void cancelDeleteAccount(String token) {
        getView().onLoading();
        ApiFactoryTest.getwApi().cancelDeleteAccount(token)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<DeleteAccountBean.CancelBean>>() {
                    @Override
                    public void onNext(Response<DeleteAccountBean.CancelBean> cancelBeanResponse) {
                        if (cancelBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(cancelBeanResponse);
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
