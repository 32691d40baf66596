/*
 * Sends remote API requests on behalf of a screen and reports each outcome back to the attached
 * view. Every method except pay follows one sequence: call onLoading on the view, get a service
 * from ApiFactoryTest or ApiFactory, apply the transformer from ApiUtils.getScheduler, then
 * subscribe an ApiSubscriber. That subscriber's onNext passes the whole Retrofit Response to
 * onLoadSuccess, and its onError passes the exception message to onLoadFail. The only state the
 * methods share is the view held by BasePresenter, and each method reads it both before the
 * request and again in the callbacks.
 */
package com.quanonor.bsuw.home.presenter;

import com.quanonor.bsuw.api.ApiFactory;
import com.quanonor.bsuw.api.ApiFactoryTest;
import com.quanonor.bsuw.api.ApiSubscriber;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BasePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.model.AdvisoryV4DetailBean;
import com.quanonor.bsuw.home.model.AnewRedactBean;
import com.quanonor.bsuw.home.model.CancelCollectResultsBean;
import com.quanonor.bsuw.home.model.CancelFocusShopBean;
import com.quanonor.bsuw.home.model.CollectBean;
import com.quanonor.bsuw.home.model.CollectImListBean;
import com.quanonor.bsuw.home.model.CollectResultsBean;
import com.quanonor.bsuw.home.model.CommentResultsBean;
import com.quanonor.bsuw.home.model.DeleteBBSResultsBean;
import com.quanonor.bsuw.home.model.FocusResultsBean;
import com.quanonor.bsuw.home.model.FreePublishResultsBean;
import com.quanonor.bsuw.home.model.HotTieBean;
import com.quanonor.bsuw.home.model.LikeResultsBean;
import com.quanonor.bsuw.home.model.MoreImgDetailBean;
import com.quanonor.bsuw.home.model.PayPublishV4ResultsBean;
import com.quanonor.bsuw.home.model.PublishMoreImgResultsBean;
import com.quanonor.bsuw.home.model.PublishResultsBean;
import com.quanonor.bsuw.home.model.RemindListBean;
import com.quanonor.bsuw.home.model.RemindNumberBean;
import com.quanonor.bsuw.home.model.SaveAnewRedactResultsBean;
import com.quanonor.bsuw.home.model.ShareMyShareBean;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * The methods share no field other than the view from BasePresenter. onLoadSuccess is the single
 * success sink for all of them, so a view that fires several requests must tell replies apart by
 * the type of the Response body. That does not work for pairs that share a type, such as
 * setCollect and setV4Collect (CollectResultsBean) or collectIM and deleteCollectIM
 * (CancelFocusShopBean).
 */
public class PublishPresenter extends BasePresenter<IBaseView> {
    /**
     * Sends the caller's prebuilt RequestBody unchanged along with number. The content type and
     * fields of the body are whatever the caller encoded, and this method does not read them.
     */
    public void FreePublishV4MoreImg(String number,RequestBody body){
        // getView() is dereferenced here without a null check, so a view must be attached when any
        // request method is called. onLoading runs before the request chain is even built, so the
        // view enters its loading state first.
        getView().onLoading();
        // The service comes from ApiFactoryTest. The transformer from ApiUtils.getScheduler is
        // applied with compose before subscribe, so anything added to the chain must go before
        // compose if it should be covered by that transformer.
        ApiFactoryTest.getwApi().FreePublishV4MoreImg(number,body)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<PublishMoreImgResultsBean>>() {
                    // Receives the full Retrofit Response rather than its body. When the declared
                    // result type is Response, Retrofit delivers non-2xx replies here as well, so
                    // the view has to check the status code and whether body() is null.
                    @Override
                    public void onNext(Response<PublishMoreImgResultsBean> results) {
                        // The reply is dropped when results is null or when getView() is null. A
                        // reply that arrives after the view has detached therefore produces no
                        // callback at all.
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
                        }
                    }

                    // Only failures of the request stream itself arrive here. The view receives
                    // just the message string, and Throwable.getMessage() can be null, so
                    // onLoadFail must accept null.
                    @Override
                    public void onError(Throwable e) {
                        // Repeats the detach check from onNext. Without it, a failure arriving
                        // after the view is gone would throw a NullPointerException inside the
                        // subscriber instead of being ignored.
                        if (getView() != null) {
                            getView().onLoadFail(e.getMessage());
                        }
                    }
                });
    }
    /**
     * Same body-based flow as FreePublishV4MoreImg, but the reply is typed
     * PayPublishV4ResultsBean. That type is used by no other method here, so the view can identify
     * this reply by its body type.
     */
    public void PayPublishV4Advisory(String number,RequestBody body){
        getView().onLoading();
        ApiFactoryTest.getwApi().PayPublishV4Advisory(number,body)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<PayPublishV4ResultsBean>>() {
                    // A 2xx status alone does not prove the server accepted the publish. Any
                    // success flag inside PayPublishV4ResultsBean has to be read by the view from
                    // body().
                    @Override
                    public void onNext(Response<PayPublishV4ResultsBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * Unlike the body-based publish calls, the fields go to the service as separate arguments in
     * the order the service method declares. disPrice is already a RequestBody, imgRequestBody is
     * a plain String, and source is an int. None of them is checked or converted on the way
     * through.
     */
    public void PublishBBSMoreImg(String number,int source,String area,String labels ,RequestBody disPrice,String editor,String imgRequestBody,String content) {
        getView().onLoading();
        // Each argument is forwarded exactly as received. Reordering the parameters of this method
        // without reordering them here would send values under the wrong fields.
        ApiFactoryTest.getwApi().PublishBBSMoreImg(number,source,area,labels,disPrice,editor,imgRequestBody,content)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<PublishMoreImgResultsBean>>() {
                    // The reply type PublishMoreImgResultsBean is shared with FreePublishV4MoreImg
                    // and PublishBBSMoreImgBody. A view that issues more than one of these cannot
                    // match a reply to its request by body type.
                    @Override
                    public void onNext(Response<PublishMoreImgResultsBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * Takes all fields as one prebuilt RequestBody instead of separate arguments. It still reports
     * the same PublishMoreImgResultsBean type as PublishBBSMoreImg.
     */
    public void PublishBBSMoreImgBody(String number,RequestBody body){
        getView().onLoading();
        ApiFactoryTest.getwApi().PublishBBSMoreImgBody(number,body)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<PublishMoreImgResultsBean>>() {
                    @Override
                    public void onNext(Response<PublishMoreImgResultsBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * Sends number and id as plain strings and reports an AnewRedactBean. SaveAnewRedact below
     * sends a RequestBody and reports SaveAnewRedactResultsBean, so a screen that runs both can
     * still tell the two replies apart by type.
     */
    public void AnewRedact(String number,String id){
        getView().onLoading();
        ApiFactoryTest.getwApi().AnewRedact(number,id)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<AnewRedactBean>>() {
                    @Override
                    public void onNext(Response<AnewRedactBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * The caller builds the RequestBody. Nothing here checks that it matches data previously
     * received from AnewRedact.
     */
    public void SaveAnewRedact(String number,RequestBody body){
        getView().onLoading();
        ApiFactoryTest.getwApi().SaveAnewRedact(number,body)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<SaveAnewRedactResultsBean>>() {
                    @Override
                    public void onNext(Response<SaveAnewRedactResultsBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * Takes a Map of fields rather than a body and passes it to the service unchanged. Key names
     * and value types are therefore set entirely by the caller. The reply is a
     * FreePublishResultsBean.
     */
    public void SharePublishAdvisory(String number, Map<String,Object> map){
        getView().onLoading();
        ApiFactoryTest.getwApi().SharePublishAdvisory(number,map)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<FreePublishResultsBean>>() {
                    // FreePublishResultsBean is reported only by this method, so its body type is
                    // enough to identify the reply.
                    @Override
                    public void onNext(Response<FreePublishResultsBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * Map-based like SharePublishAdvisory, but it reports PublishResultsBean rather than the
     * PublishMoreImgResultsBean of the image publish methods.
     */
    public void PublishBBS(String number, Map<String,Object> map){
        getView().onLoading();
        ApiFactoryTest.getwApi().PublishBBS(number,map)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<PublishResultsBean>>() {
                    @Override
                    public void onNext(Response<PublishResultsBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * Passes number, code and id straight through. The reply type MoreImgDetailBean differs from
     * the AdvisoryV4DetailBean of getMoreImgDetail, so a screen can run both and still separate
     * them.
     */
    public void getBBSMoreImgDetail(String number,String code,String id){
        getView().onLoading();
        ApiFactoryTest.getwApi().getBBSMoreImgDetail(number,code,id)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<MoreImgDetailBean>>() {
                    @Override
                    public void onNext(Response<MoreImgDetailBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * Passes number, mobile and id through and reports AdvisoryV4DetailBean, the only method here
     * with that reply type.
     */
    public void getMoreImgDetail(String number,String mobile,String id){
        getView().onLoading();
        ApiFactoryTest.getwApi().getMoreImgDetail(number,mobile,id)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<AdvisoryV4DetailBean>>() {
                    @Override
                    public void onNext(Response<AdvisoryV4DetailBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * Uses ApiFactory rather than ApiFactoryTest, as do setCancelCollect,
     * postAdvisoryDetailComment, postBBSDetailComment and getCollectList. All other requests use
     * ApiFactoryTest, so switching a call to the other factory changes which service object
     * handles it.
     */
    public void setCollect(String number, String id,String shopid){
        getView().onLoading();
        ApiFactory.getwApi().setCollect(number,id,shopid)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CollectResultsBean>>() {
                    @Override
                    public void onNext(Response<CollectResultsBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * Uses ApiFactoryTest and reports the same CollectResultsBean as setCollect. A view that calls
     * both cannot match replies to requests by type alone.
     */
    public void setV4Collect(String number, String mobile, String id){
        getView().onLoading();
        ApiFactoryTest.getwApi().setV4Collect(number,mobile,id)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CollectResultsBean>>() {
                    @Override
                    public void onNext(Response<CollectResultsBean> results) {
                        // Both the presence of a body and its contents are left to the view. This
                        // check only filters out a null Response object and a missing view.
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * The presenter method starts with a lowercase letter, while the service method it calls is
     * ShareMyShare. Only number and mobile are sent.
     */
    public void shareMyShare(String number, String mobile){
        getView().onLoading();
        ApiFactoryTest.getwApi().ShareMyShare(number,mobile)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<ShareMyShareBean>>() {
                    @Override
                    public void onNext(Response<ShareMyShareBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * mobile is an int here, whereas setV4CancelCollect takes it as a String. Both report
     * CancelCollectResultsBean, and this one goes through ApiFactory.
     */
    public void setCancelCollect(String number, int mobile, String id){
        getView().onLoading();
        ApiFactory.getwApi().setCancelCollect(number,mobile,id)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CancelCollectResultsBean>>() {
                    @Override
                    public void onNext(Response<CancelCollectResultsBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * Uses ApiFactoryTest and a String mobile. Its reply type matches setCancelCollect, so the two
     * cannot be told apart by type.
     */
    public void setV4CancelCollect(String number, String mobile, String id){
        getView().onLoading();
        ApiFactoryTest.getwApi().setV4CancelCollect(number,mobile,id)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CancelCollectResultsBean>>() {
                    @Override
                    public void onNext(Response<CancelCollectResultsBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * The four comment methods all report CommentResultsBean. This one and postBBSDetailComment
     * use ApiFactory, and the two V4 methods use ApiFactoryTest. Each forwards its arguments in
     * declaration order, with content third and id fourth.
     */
    public void postAdvisoryDetailComment(String number, String mobile,String content,String id){
        getView().onLoading();
        ApiFactory.getwApi().postAdvisoryDetailComment(number,mobile,content,id)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CommentResultsBean>>() {
                    @Override
                    public void onNext(Response<CommentResultsBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * Identical in shape to postAdvisoryDetailComment, with the same argument order and reply
     * type, but it calls a different service method.
     */
    public void postBBSDetailComment(String number, String mobile,String content,String id){
        getView().onLoading();
        ApiFactory.getwApi().postBBSDetailComment(number,mobile,content,id)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CommentResultsBean>>() {
                    @Override
                    public void onNext(Response<CommentResultsBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * The service comes from ApiFactoryTest, unlike the two non-V4 comment methods above.
     */
    public void postV4BBSDetailComment(String number, String mobile,String content, String id){
        getView().onLoading();
        ApiFactoryTest.getwApi().postV4BBSDetailComment(number,mobile,content,id)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CommentResultsBean>>() {
                    @Override
                    public void onNext(Response<CommentResultsBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * The second argument is named path here rather than mobile. It still travels in second
     * position to the service, so callers must pass the value the service expects in that slot.
     */
    public void postV4AdvisoryDetailComment(String number, String path,String content, String id){
        getView().onLoading();
        ApiFactoryTest.getwApi().postV4AdvisoryDetailComment(number,path,content,id)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CommentResultsBean>>() {
                    @Override
                    public void onNext(Response<CommentResultsBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * Reports LikeResultsBean, which it shares with setBBSZan. path and code are forwarded in that
     * order.
     */
    public void setAdvisoryZan(String number, String path, String code){
        getView().onLoading();
        ApiFactoryTest.getwApi().setAdvisoryZan(number,path,code)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<LikeResultsBean>>() {
                    @Override
                    public void onNext(Response<LikeResultsBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * Same argument order and reply type as setAdvisoryZan. Only the service method differs.
     */
    public void setBBSZan(String number, String path, String code){
        getView().onLoading();
        ApiFactoryTest.getwApi().setBBSZan(number,path,code)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<LikeResultsBean>>() {
                    @Override
                    public void onNext(Response<LikeResultsBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
    public void pay(String out_trade_no,String total_fee,int pay_type){
        // Only shows the loading state; no payment request is sent.
        getView().onLoading();
        return;
    }

    /**
     * Reports DeleteBBSResultsBean. Non-2xx replies also arrive in onNext, so a view that removes
     * an item on success needs to check the Response status first.
     */
    public void postDeleteBBS(String number, String path, String code){
        getView().onLoading();
        ApiFactoryTest.getwApi().postDeleteBBS(number,path,code)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<DeleteBBSResultsBean>>() {
                    @Override
                    public void onNext(Response<DeleteBBSResultsBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * Uses ApiFactory and reports CollectBean, which is a different type from the
     * CollectResultsBean returned by the collect methods.
     */
    public void getCollectList(String number, String path, String userid){
        getView().onLoading();
        ApiFactory.getwApi().getCollectList(number,path,userid)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CollectBean>>() {
                    @Override
                    public void onNext(Response<CollectBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * The only method that takes a MultipartBody. The caller assembles every part. The reply type
     * CancelFocusShopBean is the same one deleteCollectIM reports.
     */
    public void collectIM(String number, MultipartBody body){
        getView().onLoading();
        ApiFactoryTest.getwApi().collectIM(number,body)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CancelFocusShopBean>>() {
                    @Override
                    public void onNext(Response<CancelFocusShopBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * Sends number and user_id and reports CollectImListBean. No list is cached here, so every
     * call goes to the service again.
     */
    public void collectIMList(String number, String user_id){
        getView().onLoading();
        ApiFactoryTest.getwApi().collectIMList(number,user_id)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CollectImListBean>>() {
                    @Override
                    public void onNext(Response<CollectImListBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * Sends number and im_id. Because it shares CancelFocusShopBean with collectIM, a view using
     * both must track which request is pending.
     */
    public void deleteCollectIM(String number, String im_id){
        getView().onLoading();
        ApiFactoryTest.getwApi().deleteCollectIM(number,im_id)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CancelFocusShopBean>>() {
                    @Override
                    public void onNext(Response<CancelFocusShopBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * The service method is RemindNumber, without the get prefix, and only number is sent.
     */
    public void getRemindNumber(String number){
        getView().onLoading();
        ApiFactoryTest.getwApi().RemindNumber(number)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<RemindNumberBean>>() {
                    @Override
                    public void onNext(Response<RemindNumberBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * page is forwarded unchanged and this presenter keeps no paging state. The caller tracks
     * which page it requested and merges the results itself.
     */
    public void getHotTie(String number, int page){
        getView().onLoading();
        ApiFactoryTest.getwApi().getHotTie(number,page)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<HotTieBean>>() {
                    // HotTieBean is reported only by this method, so its reply can be recognised
                    // by body type even when other requests are in flight.
                    @Override
                    public void onNext(Response<HotTieBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * Sends only number and reports RemindListBean. It is independent of getRemindNumber, and the
     * two may complete in either order.
     */
    public void getRemindList(String number){
        getView().onLoading();
        ApiFactoryTest.getwApi().getRemindList(number)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<RemindListBean>>() {
                    @Override
                    public void onNext(Response<RemindListBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
     * Calls the service method DeleteRemind with only number and reports a FocusResultsBean. No
     * other method here uses that reply type.
     */
    public void DeleteRemindNumber(String number){
        getView().onLoading();
        ApiFactoryTest.getwApi().DeleteRemind(number)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<FocusResultsBean>>() {
                    // Any refresh of reminder counts after deletion is left to the view. This
                    // method does not call getRemindNumber or getRemindList itself.
                    @Override
                    public void onNext(Response<FocusResultsBean> results) {
                        if (results != null && getView() != null) {
                            getView().onLoadSuccess(results);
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
