/*
 * Forwards the app's shop, message, coupon, QR-code, membership-card and points requests to the
 * network API and hands each result to the attached view. Every public method follows the same
 * path: take the API object from ApiFactoryNET.getwApiNET(), call the matching endpoint, apply the
 * scheduler transformer from ApiUtils, and subscribe an ApiSubscriber whose onNext passes the
 * retrofit Response to the view's onLoadSuccess and whose onError passes the exception message to
 * onLoadFail. The only shared state is the view held by BasePresenter. Many methods call
 * getView().onLoading() first with no null check, so the view must be attached before they are
 * called. All results reach the same onLoadSuccess, so the view tells replies apart by their
 * response type.
 */
package com.quanonor.bsuw.home.presenter;

import com.quanonor.bsuw.V3model.ShopStatusBean;
import com.quanonor.bsuw.api.ApiFactoryNET;
import com.quanonor.bsuw.api.ApiSubscriber;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BasePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.model.CancelFocusShopBean;
import com.quanonor.bsuw.home.model.GetLiuYanBean;
import com.quanonor.bsuw.home.model.GetYouHuiQuanBean;
import com.quanonor.bsuw.home.model.JiFenListBean;
import com.quanonor.bsuw.home.model.NewShopDetailsBean;
import com.quanonor.bsuw.home.model.ShopCaiDanBean;
import com.quanonor.bsuw.home.model.ShopCaiDetailBean;
import com.quanonor.bsuw.home.model.ShopDetailsBean;
import com.quanonor.bsuw.home.model.ShopEnterForBean;
import com.quanonor.bsuw.home.model.ShopEnterForInfoBean;
import com.quanonor.bsuw.home.model.ShopListBean;
import com.quanonor.bsuw.home.model.ShopQuanBean;
import com.quanonor.bsuw.home.model.VipCardListBean;

import okhttp3.MultipartBody;

import retrofit2.Response;

/**
 * Adds no fields of its own, so it holds no per-request state. Every method starts a separate
 * request and drops the value returned by subscribe. Two calls made close together each report
 * back to the same view, in whatever order their replies come back.
 */
public class ShopsPresenter
        extends BasePresenter<IBaseView> {

    /**
     * The same steps are repeated in every method below. Show the loading state, send the request,
     * then report either the Response or the error message. The view gets the
     * Response<ShopStatusBean> wrapper, not the unwrapped body, so it must read the status and
     * body itself.
     */
    public void getShopStatus(String token) {//获取商家申请状态
        // Runs before the request is built and dereferences getView() directly, so calling this
        // while no view is attached throws before any request is made.
        getView().onLoading();
        // The transformer is passed the exact Response type so that the stream's generic type
        // matches the ApiSubscriber subscribed on the next line.
        ApiFactoryNET.getwApiNET().getShopStatus(token)
                .compose(ApiUtils.<Response<ShopStatusBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<ShopStatusBean>>() {
                    @Override
                    public void onNext(Response<ShopStatusBean> myFollowBeanResponse) {
                        // The view is checked again here because the reply arrives after the call
                        // has returned, and by then the view may have been detached. A null
                        // emission is also ignored and never reaches the view.
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the message reaches the view. Throwable.getMessage() may be null
                        // for exceptions built without one, so onLoadFail can receive null.
                        if (getView() != null) {
                            getView().onLoadFail(e.getMessage());
                        }
                    }
                });
    }


    /**
     * Sends the multipart body exactly as the caller built it, with no checks or changes here. The
     * reply is typed ShopEnterForBean, the same generic result type used by several other
     * submit-style calls below.
     */
    public void ShopEnterFor(String token, MultipartBody imgBody) {//入驻申请
        getView().onLoading();
        ApiFactoryNET.getwApiNET().ShopEnterFor(token, imgBody)
                .compose(ApiUtils.<Response<ShopEnterForBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<ShopEnterForBean>>() {
                    @Override
                    public void onNext(Response<ShopEnterForBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Has the same flow and result type as ShopEnterFor but calls a different endpoint. The view
     * cannot tell which of the two calls produced a ShopEnterForBean unless it tracks which one it
     * started.
     */
    public void ShopPublishInfo(String token, MultipartBody imgBody) {//发布信息
        getView().onLoading();
        ApiFactoryNET.getwApiNET().ShopPublishInfo(token, imgBody)
                .compose(ApiUtils.<Response<ShopEnterForBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<ShopEnterForBean>>() {
                    @Override
                    public void onNext(Response<ShopEnterForBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Posts a multipart body and reports a Response<ShopEnterForBean>. This is the same shape as
     * NewLiuYan further down, which calls a separate endpoint.
     */
    public void LiuYan(String token, MultipartBody imgBody) {//店铺留言
        getView().onLoading();
        ApiFactoryNET.getwApiNET().LiuYan(token, imgBody)
                .compose(ApiUtils.<Response<ShopEnterForBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<ShopEnterForBean>>() {
                    @Override
                    public void onNext(Response<ShopEnterForBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Page and type travel as strings, unchanged, to the endpoint. getNewLiuYan and
     * getLiuYanDetail also reply with GetLiuYanBean, so a view that runs more than one of them
     * must keep track of which request it is handling.
     */
    public void getLiuYan(String token, String id, String page, String type) {//获取店铺留言
        getView().onLoading();
        ApiFactoryNET.getwApiNET().getLiuYan(token, id, page, type)
                .compose(ApiUtils.<Response<GetLiuYanBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<GetLiuYanBean>>() {
                    @Override
                    public void onNext(Response<GetLiuYanBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Sends latitude and longitude as strings, passed through unchanged. The reply is the full
     * ShopDetailsBean; its nested News type is fetched page by page through getMoreShopDongtai.
     */
    public void getShopDetail(String token, String shop_id, String lat, String lng) {//商家详情
        getView().onLoading();
        ApiFactoryNET.getwApiNET().getShopDetail(token, shop_id, lat, lng)
                .compose(ApiUtils.<Response<ShopDetailsBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<ShopDetailsBean>>() {
                    @Override
                    public void onNext(Response<ShopDetailsBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Unlike the calls above, this does not call onLoading, so the view sees only success or
     * failure. It also takes lat and lng as doubles rather than strings, and the conversion is
     * left to the API interface. Because onLoading is skipped, the view is touched only inside
     * null-guarded callbacks, so this can be called while no view is attached.
     */
    public void ShopList(String token, String screen, String sorts, String page, double lat, double lng) {//商家列表
        ApiFactoryNET.getwApiNET().ShopList(token, screen, sorts, page, lat, lng)
                .compose(ApiUtils.<Response<ShopListBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<ShopListBean>>() {
                    @Override
                    public void onNext(Response<ShopListBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Skips onLoading and submits a multipart body. It replies with the same ShopEnterForBean as
     * the application and posting calls, so the view cannot tell this reply apart from theirs by
     * type alone.
     */
    public void FocusShop(String token, MultipartBody multipartBody) {//关注
        ApiFactoryNET.getwApiNET().FocusShop(token, multipartBody)
                .compose(ApiUtils.<Response<ShopEnterForBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<ShopEnterForBean>>() {
                    @Override
                    public void onNext(Response<ShopEnterForBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Takes the shop id as a plain string, while FocusShop takes a multipart body. This one
     * replies with CancelFocusShopBean, which ShopCaiPinLike also uses. No loading state is shown.
     */
    public void cancelFocusShop(String token, String id) {//取消关注
        ApiFactoryNET.getwApiNET().CancelFocusShop(token, id)
                .compose(ApiUtils.<Response<CancelFocusShopBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<CancelFocusShopBean>>() {
                    @Override
                    public void onNext(Response<CancelFocusShopBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Returns only the nested ShopDetailsBean.Data.News type, so it can load further pages of what
     * getShopDetail first returned. p is the page value and is passed through unchanged, as are
     * lat and lng.
     */
    public void getMoreShopDongtai(String token, String shop_id, String p, String lat,String lng) {//店铺动态
        ApiFactoryNET.getwApiNET().getMoreShopDongtai(token, shop_id, p, lat, lng)
                .compose(ApiUtils.<Response<ShopDetailsBean.Data.News>>getScheduler())
                .subscribe(new ApiSubscriber<Response<ShopDetailsBean.Data.News>>() {
                    @Override
                    public void onNext(Response<ShopDetailsBean.Data.News> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Fetches existing application data for an id without calling onLoading. The reply type is
     * ShopEnterForInfoBean, while ShopEnterFor itself replies with ShopEnterForBean.
     */
    public void getShopEnterInfo(String token, String id) {//获取商家信息
        ApiFactoryNET.getwApiNET().getShopEnterInfo(token, id)
                .compose(ApiUtils.<Response<ShopEnterForInfoBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<ShopEnterForInfoBean>>() {
                    @Override
                    public void onNext(Response<ShopEnterForInfoBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Lists one shop's coupons page by page, without a loading state. The reply is a ShopQuanBean,
     * the same type returned by getMyYouHuiQuanList, getQuan and getJiFenExchange.
     */
    public void getShopYouHuiQuanList(String token, String shop_id, String page) {//优惠券列表
        ApiFactoryNET.getwApiNET().getShopYouHuiQuanList(token, shop_id, page)
                .compose(ApiUtils.<Response<ShopQuanBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<ShopQuanBean>>() {
                    @Override
                    public void onNext(Response<ShopQuanBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Filters by quan_type instead of a shop id. The view receives the same ShopQuanBean type as
     * the shop coupon list, so a screen showing both must tell the replies apart itself.
     */
    public void getMyYouHuiQuanList(String token, String quan_type, String page) {//我的优惠券
        ApiFactoryNET.getwApiNET().getMyYouHuiQuanList(token, quan_type, page)
                .compose(ApiUtils.<Response<ShopQuanBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<ShopQuanBean>>() {
                    @Override
                    public void onNext(Response<ShopQuanBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Reports a GetYouHuiQuanBean, a different type from the ShopQuanBean lists above, so the view
     * can recognise this reply by its type. No loading state is shown.
     */
    public void getYouHuiQuan(String token, String id, String page) {//获取优惠券
        ApiFactoryNET.getwApiNET().getYouHuiQuan(token, id, page)
                .compose(ApiUtils.<Response<GetYouHuiQuanBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<GetYouHuiQuanBean>>() {
                    @Override
                    public void onNext(Response<GetYouHuiQuanBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Returns only the nested CancelFocusShopBean.QuanQrCode type. getPayQrCode replies with the
     * same type, so the view must know which request it made.
     */
    public void getQuanQrCode(String token, String merchants_quan_id) {//获取优惠券二维码
        ApiFactoryNET.getwApiNET().getQuanQrCode(token, merchants_quan_id)
                .compose(ApiUtils.<Response<CancelFocusShopBean.QuanQrCode>>getScheduler())
                .subscribe(new ApiSubscriber<Response<CancelFocusShopBean.QuanQrCode>>() {
                    @Override
                    public void onNext(Response<CancelFocusShopBean.QuanQrCode> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Takes a shop_id instead of a coupon id, but the flow and reply type match getQuanQrCode
     * exactly. No loading state is shown.
     */
    public void getPayQrCode(String token, String shop_id) {//获取支付二维码
        ApiFactoryNET.getwApiNET().getPayQrCode(token, shop_id)
                .compose(ApiUtils.<Response<CancelFocusShopBean.QuanQrCode>>getScheduler())
                .subscribe(new ApiSubscriber<Response<CancelFocusShopBean.QuanQrCode>>() {
                    @Override
                    public void onNext(Response<CancelFocusShopBean.QuanQrCode> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Loads a shop's menu by shop_id and reports a ShopCaiDanBean. The view gets only success or
     * failure callbacks, with no loading state.
     */
    public void getShopCaiDan(String token, String shop_id) {//商家菜单
        ApiFactoryNET.getwApiNET().getShopCaiDan(token, shop_id)
                .compose(ApiUtils.<Response<ShopCaiDanBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<ShopCaiDanBean>>() {
                    @Override
                    public void onNext(Response<ShopCaiDanBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Sends only good_id and replies with CancelFocusShopBean, the same type as cancelFocusShop. A
     * view that uses both must record which one it started.
     */
    public void ShopCaiPinLike(String token, String good_id) {//收藏商品
        ApiFactoryNET.getwApiNET().ShopCaiPinLike(token, good_id)
                .compose(ApiUtils.<Response<CancelFocusShopBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<CancelFocusShopBean>>() {
                    @Override
                    public void onNext(Response<CancelFocusShopBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Takes the same good_id as ShopCaiPinLike but reports the detailed ShopCaiDetailBean. It is
     * the last method here that skips onLoading; all the methods after it call onLoading first.
     */
    public void getShopCaiPinDetails(String token, String good_id) {//商家菜品详情
        ApiFactoryNET.getwApiNET().getShopCaiPinDetails(token, good_id)
                .compose(ApiUtils.<Response<ShopCaiDetailBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<ShopCaiDetailBean>>() {
                    @Override
                    public void onNext(Response<ShopCaiDetailBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Adds last_id to the parameters of getLiuYan, passing all of them as strings, and calls
     * onLoading first. It reports the same GetLiuYanBean type.
     */
    public void getNewLiuYan(String token, String id, String page, String type, String last_id) {//获取留言列表
        getView().onLoading();
        ApiFactoryNET.getwApiNET().getNewLiuYan(token, id, page, type, last_id)
                .compose(ApiUtils.<Response<GetLiuYanBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<GetLiuYanBean>>() {
                    @Override
                    public void onNext(Response<GetLiuYanBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Has the same parameters and the same GetLiuYanBean reply as getLiuYan but calls a separate
     * endpoint. Only the view's bookkeeping tells the two replies apart.
     */
    public void getLiuYanDetail(String token, String id, String page, String type) {//查看留言
        getView().onLoading();
        ApiFactoryNET.getwApiNET().getLiuYanDetail(token, id, page, type)
                .compose(ApiUtils.<Response<GetLiuYanBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<GetLiuYanBean>>() {
                    @Override
                    public void onNext(Response<GetLiuYanBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Submits a multipart body after calling onLoading and reports a ShopEnterForBean. It mirrors
     * LiuYan but uses its own endpoint.
     */
    public void NewLiuYan(String token, MultipartBody imgBody) {//提交留言
        getView().onLoading();
        ApiFactoryNET.getwApiNET().NewLiuYan(token, imgBody)
                .compose(ApiUtils.<Response<ShopEnterForBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<ShopEnterForBean>>() {
                    @Override
                    public void onNext(Response<ShopEnterForBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Needs only token and shop_id, with no location, and reports a NewShopDetailsBean. getShopADS
     * below returns that bean's nested Ads type.
     */
    public void getNewShopDetail(String token, String shop_id) {//获取店铺
        getView().onLoading();
        ApiFactoryNET.getwApiNET().getNewShopDetail(token, shop_id)
                .compose(ApiUtils.<Response<NewShopDetailsBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<NewShopDetailsBean>>() {
                    @Override
                    public void onNext(Response<NewShopDetailsBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Calls onLoading and then reports a ShopQuanBean for one shop, without a page parameter. This
     * differs from getShopYouHuiQuanList, which is paged.
     */
    public void getQuan(String token, String shop_id) {//获取优惠券
        getView().onLoading();
        ApiFactoryNET.getwApiNET().getQuan(token, shop_id)
                .compose(ApiUtils.<Response<ShopQuanBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<ShopQuanBean>>() {
                    @Override
                    public void onNext(Response<ShopQuanBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Searches by shop_name and reports a ShopListBean, the same type as ShopList. The name string
     * is passed through as given, so whether an empty name is accepted depends on the server.
     */
    public void getQuanShop(String token, String shop_name) {//搜索优惠券商家
        getView().onLoading();
        ApiFactoryNET.getwApiNET().getQuanShop(token, shop_name)
                .compose(ApiUtils.<Response<ShopListBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<ShopListBean>>() {
                    @Override
                    public void onNext(Response<ShopListBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Reports the nested NewShopDetailsBean.Data.Ads type. This lets the view reload the ad data
     * on its own without fetching the full shop details again.
     */
    public void getShopADS(String token, String shop_id) {//获取店铺广告
        getView().onLoading();
        ApiFactoryNET.getwApiNET().getShopADS(token, shop_id)
                .compose(ApiUtils.<Response<NewShopDetailsBean.Data.Ads>>getScheduler())
                .subscribe(new ApiSubscriber<Response<NewShopDetailsBean.Data.Ads>>() {
                    @Override
                    public void onNext(Response<NewShopDetailsBean.Data.Ads> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Uploads the ad as a multipart body after calling onLoading and reports a ShopEnterForBean,
     * the same type used by the other submit calls.
     */
    public void ShopNewADS(String token, MultipartBody imgBody) {//发布店铺广告
        getView().onLoading();
        ApiFactoryNET.getwApiNET().ShopNewADS(token, imgBody)
                .compose(ApiUtils.<Response<ShopEnterForBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<ShopEnterForBean>>() {
                    @Override
                    public void onNext(Response<ShopEnterForBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Deletes by id and also replies with ShopEnterForBean. A view that both posts and deletes ads
     * must track which request is pending to interpret the reply.
     */
    public void deleteShopADS(String token, String id) {//删除店铺广告
        getView().onLoading();
        ApiFactoryNET.getwApiNET().deleteShopADS(token, id)
                .compose(ApiUtils.<Response<ShopEnterForBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<ShopEnterForBean>>() {
                    @Override
                    public void onNext(Response<ShopEnterForBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Needs only the token. It calls onLoading and reports a VipCardListBean; the nested types
     * used by the next methods come from this same class.
     */
    public void getVipCardList(String token) {//获取会员卡列表
        getView().onLoading();
        ApiFactoryNET.getwApiNET().getVipCardList(token)
                .compose(ApiUtils.<Response<VipCardListBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<VipCardListBean>>() {
                    @Override
                    public void onNext(Response<VipCardListBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Reports VipCardListBean.VipDetailBean for one card_id. getVipCard replies with the same
     * nested type.
     */
    public void getVipDetail(String token, String card_id) {//获取会员卡详情
        getView().onLoading();
        ApiFactoryNET.getwApiNET().getVipDetail(token, card_id)
                .compose(ApiUtils.<Response<VipCardListBean.VipDetailBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<VipCardListBean.VipDetailBean>>() {
                    @Override
                    public void onNext(Response<VipCardListBean.VipDetailBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Sends a multipart body named oss and reports a VipCardListBean.VipDetailBean. That is the
     * same type as getVipDetail, so a single view handler can serve both.
     */
    public void getVipCard(String token, MultipartBody oss) {//领取会员卡
        getView().onLoading();
        ApiFactoryNET.getwApiNET().getVipCard(token, oss)
                .compose(ApiUtils.<Response<VipCardListBean.VipDetailBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<VipCardListBean.VipDetailBean>>() {
                    @Override
                    public void onNext(Response<VipCardListBean.VipDetailBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * The fourth parameter, named lat, is passed to the endpoint as the fourth argument without
     * changes. The reply is a JiFenListBean, the same type as getBalanceList.
     */
    public void getJiFenList(String token, String card_id, String page, String lat) {//获取积分
        getView().onLoading();
        ApiFactoryNET.getwApiNET().getJiFenList(token, card_id, page, lat)
                .compose(ApiUtils.<Response<JiFenListBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<JiFenListBean>>() {
                    @Override
                    public void onNext(Response<JiFenListBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Has the same parameters and JiFenListBean reply as getJiFenList but calls a different
     * endpoint. The view distinguishes the two only by which request it started.
     */
    public void getBalanceList(String token, String card_id, String page, String lat) {//获取余额
        getView().onLoading();
        ApiFactoryNET.getwApiNET().getBalanceList(token, card_id, page, lat)
                .compose(ApiUtils.<Response<JiFenListBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<JiFenListBean>>() {
                    @Override
                    public void onNext(Response<JiFenListBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Pages by card_id and page, and reports a ShopQuanBean. This is the same type as the coupon
     * lists, so any view handling both must tell them apart.
     */
    public void getJiFenExchange(String token, String card_id, String page) {//积分兑换
        getView().onLoading();
        ApiFactoryNET.getwApiNET().getJiFenExchange(token, card_id, page)
                .compose(ApiUtils.<Response<ShopQuanBean>>getScheduler())
                .subscribe(new ApiSubscriber<Response<ShopQuanBean>>() {
                    @Override
                    public void onNext(Response<ShopQuanBean> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
     * Reports VipCardListBean.VipCardInfo for one card_id. Like every method that calls onLoading
     * first, it needs an attached view before it is called.
     */
    public void getVipCardInfo(String token, String card_id) { //获取会员卡信息
        getView().onLoading();
        ApiFactoryNET.getwApiNET().getVipCardInfo(token, card_id)
                .compose(ApiUtils.<Response<VipCardListBean.VipCardInfo>>getScheduler())
                .subscribe(new ApiSubscriber<Response<VipCardListBean.VipCardInfo>>() {
                    @Override
                    public void onNext(Response<VipCardListBean.VipCardInfo> myFollowBeanResponse) {
                        if (myFollowBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(myFollowBeanResponse);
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
