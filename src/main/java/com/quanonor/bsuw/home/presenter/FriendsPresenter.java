/*
 * Wraps ten friend-related API calls and relays each result to the attached IBaseView. Every
 * method follows the same sequence: it calls onLoading, starts the request, applies the ApiUtils
 * transformer, and subscribes with an ApiSubscriber. That subscriber's onNext forwards a non-null
 * retrofit Response to onLoadSuccess, and its onError forwards the exception message to
 * onLoadFail. Nine methods get their API from ApiFactoryTest.getwApi(), and deleteFriendsList
 * alone uses ApiFactory.getwApi(). The presenter declares no fields. Calls may overlap, and they
 * all report through the same two view callbacks, with nothing naming the request.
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
import com.quanonor.bsuw.home.model.CancelFocusResultsBean;
import com.quanonor.bsuw.home.model.CollectResultsBean;
import com.quanonor.bsuw.home.model.FocusResultsBean;
import com.quanonor.bsuw.home.model.ReportResultsBean;
import com.quanonor.bsuw.home.model.SearchFriendsBean;

import okhttp3.MultipartBody;

import retrofit2.Response;

public class FriendsPresenter extends BasePresenter<IBaseView> {
    public void getSearchFriendsList(String v3Token, String data, int pageIndex) {
        // Requires an attached view: onLoading is reached through getView() with no null check,
        // unlike the callbacks, and the same holds for every method below.
        getView().onLoading();
        // pageIndex is passed through as given, so the caller tracks paging (for example asking
        // for page 2 after page 1), and nothing here rejects zero or negative values.
        ApiFactoryTest.getwApi().getSearchFriendsList(v3Token, data, pageIndex)

                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<SearchFriendsBean>>() {
                    @Override
                    public void onNext(Response<SearchFriendsBean> response) {
                        // A null response ends the request silently: neither onLoadSuccess nor
                        // onLoadFail runs, so the view gets no callback after onLoading.
                        if (null != response) {
                            // getView() is checked again because this runs after the request
                            // completes, later than the onLoading call above.
                            if (getView() != null) {
                                getView().onLoadSuccess(response);

                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // e.getMessage() can be null for an exception built without a message, so
                        // onLoadFail may receive null.
                        if (getView() != null) {
                            getView().onLoadFail(e.getMessage());
                        }
                    }
                });
    }


    public void deleteFriendsList(String v3Token, String data) {
        getView().onLoading();
        // This is the only method that takes its API from ApiFactory rather than ApiFactoryTest.
        // Its result is typed CollectResultsBean, the same type setFeedBack yields.
        ApiFactory.getwApi().deleteFriendsList(v3Token, data)

                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CollectResultsBean>>() {
                    @Override
                    public void onNext(Response<CollectResultsBean> response) {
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


    public void focusFriends(String v3Token, String data) {
        getView().onLoading();
        // focusFriends and cancelFocusFriends take the same kinds of arguments but call setFocus
        // and setCancelFocus and yield FocusResultsBean and CancelFocusResultsBean; in the view,
        // only the body type tells the two results apart.
        ApiFactoryTest.getwApi().setFocus(v3Token, data)

                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<FocusResultsBean>>() {
                    @Override
                    public void onNext(Response<FocusResultsBean> response) {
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


    public void cancelFocusFriends(String v3Token, String data) {
        getView().onLoading();
        // Nothing here orders this request against a focusFriends call still in flight for the
        // same data, because each subscription runs on its own.
        ApiFactoryTest.getwApi().setCancelFocus(v3Token, data)

                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CancelFocusResultsBean>>() {
                    @Override
                    public void onNext(Response<CancelFocusResultsBean> response) {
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

    public void reportFriends(String v3Token, String data) {
        getView().onLoading();
        // The data string goes to setReportFriend without any check, so an empty or null value is
        // passed on as it is.
        ApiFactoryTest.getwApi().setReportFriend(v3Token, data)

                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<ReportResultsBean>>() {
                    @Override
                    public void onNext(Response<ReportResultsBean> response) {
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

    public void getFriendInfo(String v3Token, String userId) {
        getView().onLoading();
        // userId is forwarded unchanged; a null or empty id is not caught here and reaches the API
        // call as given.
        ApiFactoryTest.getwApi().getFriendInfo(v3Token, userId)

                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<FriendInfoBean>>() {
                    @Override
                    public void onNext(Response<FriendInfoBean> response) {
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

    public void getFriendBBS(String v3Token, String userId, String data) {
        getView().onLoading();
        // userId and data are both Strings and are forwarded in this order after the token, so the
        // compiler would not catch the two being swapped at a call site.
        ApiFactoryTest.getwApi().getFriendBBS(v3Token, userId, data)

                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<FriendBBSBean>>() {
                    @Override
                    public void onNext(Response<FriendBBSBean> response) {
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

    public void setFeedBack(String v3Token, String data) {
        getView().onLoading();
        // This method shares CollectResultsBean as its result type with deleteFriendsList, so a
        // view handling both sees the same body type from two different requests.
        ApiFactoryTest.getwApi().setFeedBack(v3Token, data)

                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CollectResultsBean>>() {
                    @Override
                    public void onNext(Response<CollectResultsBean> response) {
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

    /**
     * 加入黑名单
     * @param v3Token
     * @param data
     */
    public void addBlack(String v3Token, MultipartBody data) {
        getView().onLoading();
        // This is the only method that sends a MultipartBody instead of a plain string, so the
        // caller builds the multipart form; the result uses the nested
        // FocusResultsBean.AddBlackBean type.
        ApiFactoryTest.getwApi().addBlack(v3Token, data)

                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<FocusResultsBean.AddBlackBean>>() {
                    @Override
                    public void onNext(Response<FocusResultsBean.AddBlackBean> response) {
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

    public void cancelBlack(String v3Token, String data) {
        getView().onLoading();
        // cancelBlack takes a plain string rather than the multipart body addBlack needs, and its
        // result is the nested FocusResultsBean.CancelBlackBean type.
        ApiFactoryTest.getwApi().cancelBlack(v3Token, data)

                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<FocusResultsBean.CancelBlackBean>>() {
                    @Override
                    public void onNext(Response<FocusResultsBean.CancelBlackBean> response) {
                        if (null != response) {
                            if (getView() != null) {
                                // The Response is forwarded unwrapped, so the status and body()
                                // are left for the view to read, as in every method here.
                                getView().onLoadSuccess(response);

                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null) {
                            // Only the exception message reaches the view; the Throwable itself
                            // and its type are dropped at this point.
                            getView().onLoadFail(e.getMessage());
                        }
                    }
                });
    }
}
