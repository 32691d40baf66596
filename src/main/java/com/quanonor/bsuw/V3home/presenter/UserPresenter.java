/*
 * Sends user-account, social, reporting, wallet and settings requests to the server without
 * blocking, and reports each outcome to the attached IBaseView. Nearly every public method takes
 * the same path. It tells the view onLoading, gets the request observable from
 * ApiFactoryV3.getwApi(), applies the transformer from ApiUtils.getScheduler(), and subscribes an
 * ApiSubscriber. That subscriber's onNext passes the whole Retrofit Response to onLoadSuccess, and
 * its onError passes the exception message to onLoadFail. The class keeps no fields of its own;
 * the only shared state is the view held by BasePresenter, read again in each callback.
 * getTemporaryInfo is the exception: it takes its subscriber from the caller.
 */
package com.quanonor.bsuw.V3home.presenter;

import com.quanonor.bsuw.V3model.AddressBookBean;
import com.quanonor.bsuw.V3model.ArticleDetailsBean;
import com.quanonor.bsuw.V3model.AttentionListBean;
import com.quanonor.bsuw.V3model.BizMaleChainBean;
import com.quanonor.bsuw.V3model.CancelPlanBean;
import com.quanonor.bsuw.V3model.CaptchaBean;
import com.quanonor.bsuw.V3model.FriendListBean;
import com.quanonor.bsuw.V3model.MoneyBean;
import com.quanonor.bsuw.V3model.MoneyBillBean;
import com.quanonor.bsuw.V3model.PostListBean;
import com.quanonor.bsuw.V3model.ReportDetailsBean;
import com.quanonor.bsuw.V3model.ReportRecordBean;
import com.quanonor.bsuw.V3model.SearchBean;
import com.quanonor.bsuw.V3model.SettingBean;
import com.quanonor.bsuw.V3model.TemporaryInfoBean;
import com.quanonor.bsuw.V3model.UpLoadImgBean;
import com.quanonor.bsuw.V3model.UserDetailsBean;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiSubscriber;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BasePresenter;
import com.quanonor.bsuw.base.IBaseView;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Every successful call reaches the view through the single onLoadSuccess method, whatever its
 * body type. A view that starts more than one of these requests must tell the answers apart
 * itself, either by the body class inside the Response or by remembering which request it started.
 * The Response<Void> replies carry no body, so they all look alike to the view.
 */
public class UserPresenter extends BasePresenter<IBaseView> {

    /**
     * Asks for page number page of the recent attention list, sending token with it. The body type
     * FriendListBean is also what getFriendList returns, so a view using both methods can't tell
     * the replies apart by body class alone.
     */
    public void getRecentAttentionList(String token, int page) {
        // This runs before the request is even built, so the loading state shows at once. This
        // presenter ends that state only through onLoadSuccess or onLoadFail in the subscriber
        // below.
        getView().onLoading();
        // getwApi() is asked for the API again on every call; nothing is cached in this class. The
        // arguments go by position to the API method of the same name, so their order must match
        // that method's declaration.
        ApiFactoryV3.getwApi().getRecentAttentionList(token, page)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<FriendListBean>>() {
                    @Override
                    public void onNext(Response<FriendListBean> data) {
                        // The whole Response is handed on, not just its body, so the view must
                        // check the status and the body itself. With Retrofit's Response wrapper,
                        // an HTTP error status arrives here rather than in onError. If the
                        // emission is null or getView() returns null, the result is dropped and
                        // neither view callback runs.
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only failures that end the stream come here, such as network or
                        // conversion errors. getMessage() can be null for some exceptions, so
                        // onLoadFail may receive null instead of text; the view should allow for
                        // that.
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }


    /**
     * Sends the String ID together with the token. The reply is a Response<Void>, which never has
     * a body, so the view can judge success only from the response status.
     */
    public void setBlackList(String token, String ID) {
        getView().onLoading();
        ApiFactoryV3.getwApi().setBlackList(token, ID)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Unlike every other method here, the caller supplies the subscriber, so neither onLoadSuccess
     * nor onLoadFail is called by this class. The caller's subscriber must handle both outcomes,
     * and it must also clear the loading state raised on the next line. No getView() null check
     * guards that subscriber here, so it runs its own logic even if the view has gone.
     */
    public void getTemporaryInfo(String token, String chatKey, ApiSubscriber<Response<TemporaryInfoBean>> subscriber) {
        getView().onLoading();
        // The chatKey travels with the token in that order, and the resulting observable goes
        // through the same scheduler transformer as the other requests before the caller's
        // subscriber is attached.
        ApiFactoryV3.getwApi().getTemporaryInfo(token, chatKey)
                .compose(ApiUtils.getScheduler())
                .subscribe(subscriber);
    }

    /**
     * Takes a String ID, while ChatRoomTemporary and getTemporaryInfo take a chatKey. Callers must
     * pass the right kind of key, because all three are plain Strings and a mix-up still compiles.
     */
    public void DeleteChatRoomTemporary(String token, String ID) {
        getView().onLoading();
        ApiFactoryV3.getwApi().DeleteChatRoomTemporary(token, ID)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * chatKey and type are passed through unchanged, with no check on type here. If the server
     * refuses a value, that shows up as a response status in onLoadSuccess or, for a failed call,
     * as onLoadFail.
     */
    public void ChatRoomTemporary(String token, String chatKey, String type) {
        getView().onLoading();
        ApiFactoryV3.getwApi().ChatRoomTemporary(token, chatKey, type)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Here the ID comes first and authorization second, whereas most methods in this class take
     * the token first. All three parameters are Strings, so swapping any two of them still
     * compiles and fails only on the server.
     */
    public void getMaleChainDetails(String ID, String authorization, String articleChainId) {
        getView().onLoading();
        ApiFactoryV3.getwApi().getMaleChainDetails(ID, authorization, articleChainId)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<ArticleDetailsBean>>() {
                    @Override
                    public void onNext(Response<ArticleDetailsBean> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Sends only the authorization string. The view receives a Response<BizMaleChainBean> and must
     * read the body from it after checking the status.
     */
    public void getBizMaleChain(String authorization) {
        getView().onLoading();
        ApiFactoryV3.getwApi().getBizMaleChain(authorization)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<BizMaleChainBean>>() {
                    @Override
                    public void onNext(Response<BizMaleChainBean> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Its body type SettingBean is also what getUserSetting returns. A view that calls both
     * methods needs its own marker to know which answer has arrived, because the two look the same
     * in onLoadSuccess.
     */
    public void getSettings(String authorization) {
        getView().onLoading();
        ApiFactoryV3.getwApi().getSettings(authorization)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<SettingBean>>() {
                    @Override
                    public void onNext(Response<SettingBean> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * The int userID comes before authorization, the reverse of the token-first order used
     * elsewhere. No follow state is kept here, so the view learns the outcome only from the status
     * of the empty Response.
     */
    public void FocusUser(int userID, String authorization) {
        getView().onLoading();
        ApiFactoryV3.getwApi().FocusUser(userID, authorization)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Mirrors FocusUser with the same argument order. Neither method stops a second request while
     * one is still running, so calling FocusUser and then CancelFocusUser quickly sends two
     * separate requests, and this class doesn't control which finishes first.
     */
    public void CancelFocusUser(int userID, String authorization) {
        getView().onLoading();
        ApiFactoryV3.getwApi().CancelFocusUser(userID, authorization)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Takes two separate credential strings, authorization and userToken, plus the int userId.
     * Passing them in the wrong order or passing the same value twice isn't caught here; the call
     * simply forwards them.
     */
    public void getUserInfo(int userId, String authorization, String userToken) {
        getView().onLoading();
        ApiFactoryV3.getwApi().getUserInfo(userId, authorization, userToken)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<UserDetailsBean>>() {
                    @Override
                    public void onNext(Response<UserDetailsBean> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * page and pagesize are forwarded without checks. A zero or negative value, for example page 0
     * with pagesize 20, is sent to the server exactly as given, and whatever the server returns
     * goes to the view.
     */
    public void getFriendList(String token, int page, int pagesize) {
        getView().onLoading();
        ApiFactoryV3.getwApi().getFriendList(token, page, pagesize)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<FriendListBean>>() {
                    @Override
                    public void onNext(Response<FriendListBean> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Sends userId and authorization, but the reply is typed as Response<UserDetailsBean>. The
     * view therefore gets the same body class as from getUserInfo and must know which request it
     * made.
     */
    public void DeleteFriend(int userId, String authorization) {
        getView().onLoading();
        ApiFactoryV3.getwApi().DeleteFriend(userId, authorization)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<UserDetailsBean>>() {
                    @Override
                    public void onNext(Response<UserDetailsBean> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Fetches one page of the blacklist, taking authorization first and then page and pageSize.
     * The body class is AttentionListBean, and no other method in this class uses that type.
     */
    public void getBlackList(String authorization, int page, int pageSize) {
        getView().onLoading();
        ApiFactoryV3.getwApi().getBlackList(authorization, page, pageSize)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<AttentionListBean>>() {
                    @Override
                    public void onNext(Response<AttentionListBean> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * The int userBlacklistId differs in type from the String ID that setBlackList sends. The two
     * calls therefore don't share an identifier parameter, and callers can't pass one method's
     * value to the other without converting it.
     */
    public void RemoveBlackList(int userBlacklistId, String authorization) {
        getView().onLoading();
        ApiFactoryV3.getwApi().RemoveBlackList(userBlacklistId, authorization)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * The caller builds the MultipartBody, and it is sent exactly as given. Any upload details,
     * such as its parts, are settled before this call; the uploaded image's details come back
     * inside the Response<UpLoadImgBean>.
     */
    public void upLoadImg(String token, MultipartBody multipartBody) {
        getView().onLoading();
        ApiFactoryV3.getwApi().upLoadImg(token, multipartBody)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<UpLoadImgBean>>() {
                    @Override
                    public void onNext(Response<UpLoadImgBean> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * The RequestBody, including its media type and encoding, is built by the caller. The reply
     * has no body, so the view should check the response status before showing the changed
     * profile.
     */
    public void AmendUserInfo(String token, RequestBody requestBody) {
        getView().onLoading();
        ApiFactoryV3.getwApi().AmendUserInfo(token, requestBody)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * type, page and pageSize are boxed Integers, so callers may pass null. They are forwarded
     * unchanged, and how a null is sent depends on the API method's declaration, not on anything
     * here.
     */
    public void SearchFriend(String keyword, String authorization, Integer type, Integer page, Integer pageSize) {
        getView().onLoading();
        ApiFactoryV3.getwApi().SearchFriend(keyword, authorization, type, page, pageSize)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<SearchBean>>() {
                    @Override
                    public void onNext(Response<SearchBean> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * mobileList is a single String, so if several numbers are to be sent, the caller must join
     * them before this call; that format is set by the caller. Matches come back as an
     * AddressBookBean.
     */
    public void getAddressBook(String authorization, String mobileList) {
        getView().onLoading();
        ApiFactoryV3.getwApi().getAddressBook(authorization, mobileList)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<AddressBookBean>>() {
                    @Override
                    public void onNext(Response<AddressBookBean> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }


    /**
     * Sends only userId and authorization, yet it still raises onLoading like every other request.
     * A view that calls this right after another request will see a second loading signal before
     * either one finishes.
     */
    public void addFriendSucCallBack(int userId, String authorization) {
        getView().onLoading();
        ApiFactoryV3.getwApi().addFriendSucCallBack(userId, authorization)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }


    /**
     * Counterpart of addFriendSucCallBack with the same argument order and the same empty reply.
     * Nothing here keeps the two calls in step, so their order on the server follows the order the
     * caller uses.
     */
    public void delFriendSucCallBack(int userId, String authorization) {
        getView().onLoading();
        ApiFactoryV3.getwApi().delFriendSucCallBack(userId, authorization)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * The six arguments are forwarded in this order: pageNo, id, pageSize, type, authorization,
     * userToken. Because the String id sits between pageNo and pageSize, the compiler catches
     * swapping id with an int. It does not catch swapping pageNo, pageSize and type with one
     * another, since all three are ints.
     */
    public void getUserWorld(int pageNo, String id, int pageSize, int type, String authorization, String userToken) {
        getView().onLoading();
        ApiFactoryV3.getwApi().getUserWorld(pageNo, id, pageSize, type, authorization, userToken)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<PostListBean>>() {
                    @Override
                    public void onNext(Response<PostListBean> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * The authorization string comes before the article id, and both are Strings. Once the empty
     * reply shows success, any list that holds the article must be updated by the view; this class
     * refreshes nothing.
     */
    public void deleteArticle(String authorization, String id) {
        getView().onLoading();
        ApiFactoryV3.getwApi().deleteArticle(authorization, id)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Sends a RequestBody that the caller built. The Response<Void> gives the view no
     * server-assigned record, so anything to show afterwards needs a call to ReportRecord or
     * ReportDetails.
     */
    public void Report(String token, RequestBody requestBody) {
        getView().onLoading();
        ApiFactoryV3.getwApi().Report(token, requestBody)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Pages through earlier reports with authorization, page and pageSize. The results come back
     * as a ReportRecordBean for the view to read after it checks the status.
     */
    public void ReportRecord(String authorization, int page, int pageSize) {
        getView().onLoading();
        ApiFactoryV3.getwApi().ReportRecord(authorization, page, pageSize)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<ReportRecordBean>>() {
                    @Override
                    public void onNext(Response<ReportRecordBean> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Looks up one report by its String id. Only authorization and id are sent, so the id must
     * come from data the view already holds.
     */
    public void ReportDetails(String authorization, String id) {
        getView().onLoading();
        ApiFactoryV3.getwApi().ReportDetails(authorization, id)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<ReportDetailsBean>>() {
                    @Override
                    public void onNext(Response<ReportDetailsBean> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Sends the caller-built RequestBody with the token. Of the three methods Cancel, CancelCancel
     * and CancelPlan, only CancelPlan returns a body; this one replies with Response<Void>.
     */
    public void Cancel(String token, RequestBody requestBody) {
        getView().onLoading();
        ApiFactoryV3.getwApi().Cancel(token, requestBody)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Sends just the authorization string. Like Cancel, it gives back no body, so a view that
     * needs to see the current state afterwards has to call CancelPlan.
     */
    public void CancelCancel(String authorization) {
        getView().onLoading();
        ApiFactoryV3.getwApi().CancelCancel(authorization)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * The only method of the three that returns data: its CancelPlanBean reaches the view inside
     * the Response, using the same onLoadSuccess path as everything else.
     */
    public void CancelPlan(String authorization) {
        getView().onLoading();
        ApiFactoryV3.getwApi().CancelPlan(authorization)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CancelPlanBean>>() {
                    @Override
                    public void onNext(Response<CancelPlanBean> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Returns the same SettingBean type as getSettings, through a different API method. Only the
     * view's own tracking tells the two apart when both are in use.
     */
    public void getUserSetting(String authorization) {
        getView().onLoading();
        ApiFactoryV3.getwApi().getUserSetting(authorization)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<SettingBean>>() {
                    @Override
                    public void onNext(Response<SettingBean> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Sends the caller-built RequestBody and gets back an empty reply. Nothing here reloads the
     * settings after a success, so the view must call getUserSetting again if it needs the stored
     * values.
     */
    public void setUserSetting(String token, RequestBody requestBody) {
        getView().onLoading();
        ApiFactoryV3.getwApi().setUserSetting(token, requestBody)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Takes authorization and a MultipartBody that the caller assembled, and sends them unchanged.
     * The view can see success or failure only through the status of the empty Response.
     */
    public void CollectIM(String authorization, MultipartBody multipartBody) {
        getView().onLoading();
        ApiFactoryV3.getwApi().CollectIM(authorization, multipartBody)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Sends only the token. The MoneyBean body arrives wrapped in the Response, so the view should
     * read it only after checking that the status is a success.
     */
    public void getMoneyShow(String token) {
        getView().onLoading();
        ApiFactoryV3.getwApi().getMoneyShow(token)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<MoneyBean>>() {
                    @Override
                    public void onNext(Response<MoneyBean> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * sTime is a String that is forwarded unchanged, so its format is settled by the caller and
     * the server, not here. page and pagesize are passed on without checks.
     */
    public void getMoneyBill(String token, String sTime, int page, int pagesize) {
        getView().onLoading();
        ApiFactoryV3.getwApi().getMoneyBill(token, sTime, page, pagesize)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<MoneyBillBean>>() {
                    @Override
                    public void onNext(Response<MoneyBillBean> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * The reply is a Response<Void>, and a non-2xx status still arrives through onLoadSuccess. The
     * view must therefore check the status before treating the withdrawal as done.
     */
    public void Withdraw(String token, RequestBody requestBody) {
        getView().onLoading();
        ApiFactoryV3.getwApi().Withdraw(token, requestBody)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Sends the token and the name string exactly as given. No trimming or empty check is done
     * here, so an empty name is still sent to the server.
     */
    public void SetWXid(String token, String name) {
        getView().onLoading();
        ApiFactoryV3.getwApi().SetWXid(token, name)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * The caller's RequestBody goes out unchanged, so any preparation of the password fields is
     * done before this call. Failure appears either as an error status in onLoadSuccess or as a
     * message in onLoadFail.
     */
    public void AmendPassword(String token, RequestBody requestBody) {
        getView().onLoading();
        ApiFactoryV3.getwApi().AmendPassword(token, requestBody)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Sends only the token and gets back a CaptchaBean inside the Response; the view reads the
     * body once the status shows success.
     */
    public void getCaptcha(String token) {
        getView().onLoading();
        ApiFactoryV3.getwApi().getCaptcha(token)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CaptchaBean>>() {
                    @Override
                    public void onNext(Response<CaptchaBean> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Unlike getCaptcha, which takes only a token, this method sends authorization together with a
     * caller-built MultipartBody. The reply is empty, so only the status tells the view whether it
     * worked.
     */
    public void getSms(String authorization, MultipartBody multipartBody) {
        getView().onLoading();
        ApiFactoryV3.getwApi().getSms(authorization, multipartBody)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Sends the token with a caller-built MultipartBody and no checks here. The flow is the same
     * as BusTalk, which has the same parameter types and the same empty reply.
     */
    public void feedBack(String token, MultipartBody body) {
        getView().onLoading();
        ApiFactoryV3.getwApi().feedBack(token, body)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Same shape as feedBack: a token plus a MultipartBody, replying with Response<Void>. The two
     * are told apart only by the API method they call.
     */
    public void BusTalk(String token, MultipartBody body) {
        getView().onLoading();
        ApiFactoryV3.getwApi().BusTalk(token, body)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

    /**
     * Sends taskType as a String and moreDay as an int, in that order after the token. Neither
     * value is checked here, so for example a moreDay of 0 or less is sent as given, and the
     * result comes back as an empty Response.
     */
    public void completeIntegrateTask(String token,String taskType, int moreDay) {
        getView().onLoading();
        ApiFactoryV3.getwApi().completeIntegrateTask(token,taskType, moreDay)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> data) {
                        if (data != null)
                            if (getView() != null)
                                getView().onLoadSuccess(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null)
                            getView().onLoadFail(e.getMessage());
                    }
                });
    }

}
