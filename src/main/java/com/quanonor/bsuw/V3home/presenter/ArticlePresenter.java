/*
 * Turns user actions on articles, albums, comments, likes, favourites, follows and related content
 * into calls on the ApiFactoryV3 service, and hands the raw outcome to the attached view. Every
 * public method runs the same sequence. It tells the view it is loading, builds the call with the
 * caller's arguments unchanged, passes it through the transformer from ApiUtils.getScheduler(),
 * and subscribes with an ApiSubscriber. That subscriber's onNext forwards the Retrofit Response to
 * onLoadSuccess, and its onError forwards the exception message to onLoadFail. The only state the
 * methods share is the view held by BasePresenter, so every reply arrives through the same two
 * view callbacks.
 */
package com.quanonor.bsuw.V3home.presenter;

import com.quanonor.bsuw.V3model.ArticleDetailsBean;
import com.quanonor.bsuw.V3model.ArticleNoticeBean;
import com.quanonor.bsuw.V3model.CheckCommentBean;
import com.quanonor.bsuw.V3model.CollectUWBean;
import com.quanonor.bsuw.V3model.CommentListBean;
import com.quanonor.bsuw.V3model.OperateBean;
import com.quanonor.bsuw.V3model.PostListBean;
import com.quanonor.bsuw.V3model.RedactContentBean;
import com.quanonor.bsuw.V3model.UpLoadImgBean;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiSubscriber;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BasePresenter;
import com.quanonor.bsuw.base.IBaseView;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Holds no fields of its own; the view comes from BasePresenter through getView(), which the
 * callbacks re-read because it can be null by the time a reply arrives. Since all methods report
 * through the same onLoadSuccess and onLoadFail, a view that starts several requests must tell the
 * replies apart by the Response body type or by its own bookkeeping.
 */
public class ArticlePresenter extends BasePresenter<IBaseView> {


    /*****************************************通知*********************************************/
    /*文章消息列表*/
    public void ArticleNotice(String token, int pageNo, int pageSize, String type) {
        // Must be called while a view is attached: onLoading is invoked on getView() directly,
        // before any request exists, whereas the callbacks below check for null.
        getView().onLoading();
        // Returns as soon as the subscription is made; the result comes back later through onNext
        // or onError. Paging values and type go to the service unchanged with no range check here,
        // so they must already be in the form the server expects.
        ApiFactoryV3.getwApi()
                .ArticleNotice(token, pageNo, pageSize, type)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<ArticleNoticeBean>>() {
                    // Receives the whole Retrofit Response rather than its body, so the view gets
                    // status code and headers and must read body() itself; body() is null when the
                    // server answers with an unsuccessful status.
                    @Override
                    public void onNext(Response<ArticleNoticeBean> response) {
                        // Guards against a null payload and against a view detached while the
                        // request was in flight; in either case the reply is dropped without
                        // calling the view, so onLoading is then never followed by a result.
                        if (response != null && getView() != null) {
                            getView().onLoadSuccess(response);
                        }
                    }

                    // Only the message text of the failure reaches the view; the exception type
                    // and cause are not passed on.
                    @Override
                    public void onError(Throwable e) {
                        // getMessage() returns null for exceptions built without a message, so
                        // onLoadFail can receive null.
                        if (getView() != null) {
                            getView().onLoadFail(e.getMessage());
                        }
                    }
                });
    }

    /*****************************************专辑*********************************************/
    /*保存专辑编辑*/
    public void saveRedact(String token, String id, RequestBody body) {
        // The body is sent exactly as the caller built it; this presenter neither reads nor
        // validates it.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .saveRedact(token, id, body)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    // With a Void body type Retrofit always leaves body() null, so the view can
                    // judge the outcome only from the Response status.
                    @Override
                    public void onNext(Response<Void> response) {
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

    /*获取专辑编辑内容*/
    public void getRedactContent(String token, String id) {
        // Delivers a RedactContentBean reply, the same type getBusinessEdit delivers, so a view
        // issuing both cannot separate them by body type alone.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .getRedactContent(token, id)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<RedactContentBean>>() {
                    @Override
                    public void onNext(Response<RedactContentBean> response) {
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

    /*分享*/
    public void SharePost(String token, MultipartBody body) {
        // The multipart body is forwarded untouched; its parts and their names are decided by the
        // caller.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .SharePost(token, body)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> response) {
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

    /*上传图片*/
    public void upLoadImg(String token, MultipartBody body) {
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .upLoadImg(token, body)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<UpLoadImgBean>>() {
                    // Whatever the upload returns reaches onLoadSuccess like every other reply
                    // here and has to be read from response.body() by the view.
                    @Override
                    public void onNext(Response<UpLoadImgBean> response) {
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


    /*根据类型获取我的世界吧列表*/
    public void getMyWorldList(String token, String userId, String dynamicType, int pageNo, int pageSize) {
        getView().onLoading();
        // Arguments are forwarded in the order the method takes them: token, userId, dynamicType,
        // then pageNo and pageSize.
        ApiFactoryV3.getwApi()
                .getMyWorldList(token, userId, dynamicType, pageNo, pageSize)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<PostListBean>>() {
                    @Override
                    public void onNext(Response<PostListBean> response) {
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

    /*根据id获取男聊圈文章详情*/
    public void getMaleChainDetails(String token, String dynamicId, String dynamicType) {
        // The id and type are sent together as given; the presenter does not check that they
        // belong together, and the detail arrives as an ArticleDetailsBean in response.body().
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .getMaleChainDetails(token, dynamicId, dynamicType)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<ArticleDetailsBean>>() {
                    @Override
                    public void onNext(Response<ArticleDetailsBean> response) {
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

    /*删除文章*/
    public void deleteArticle(String token, String dynamicId) {
        // Deletion reports through the same onLoadSuccess as loads, with an empty Void body, so
        // the view must remember it asked for a delete to react correctly.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .deleteArticle(token, dynamicId)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> response) {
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

    // 获取评论
    public void getCommentList(String token, String dynamicId, String sort, int pageNo, int pageSize) {
        // sort is a free string sent as given; no allowed values are enforced here.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .getCommentList(token, dynamicId, sort, pageNo, pageSize)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CommentListBean>>() {
                    @Override
                    public void onNext(Response<CommentListBean> response) {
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

    /*最多评论*/
    public void getMostComment(String token, String bsuwId, String dynamicId) {
        // Argument order differs from CheckComment: here bsuwId comes before dynamicId. For
        // example getMostComment(t, "A", "B") sends "A" as bsuwId, while CheckComment(t, "A", "B",
        // 1, 10) sends "A" as dynamicId, so copying a call between the two silently swaps the ids.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .getMostComment(token, bsuwId, dynamicId)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CommentListBean>>() {
                    // Same CommentListBean reply type as getCommentList, so both land in
                    // onLoadSuccess looking alike.
                    @Override
                    public void onNext(Response<CommentListBean> response) {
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

    // 检查评论
    public void CheckComment(String token, String dynamicId, String bsuwId, int pageNo, int pageSize) {
        // pageNo and pageSize follow the two ids and are passed through unchanged.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .CheckComment(token, dynamicId, bsuwId, pageNo, pageSize)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CheckCommentBean>>() {
                    @Override
                    public void onNext(Response<CheckCommentBean> response) {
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

    /*发布评论*/
    public void PublishComment(String token, String bsuwId, MultipartBody body) {
        // Publishing here and replying in ReplyComment both carry a MultipartBody and both answer
        // with Void; they differ in the id passed, bsuwId here and dynamicId there.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .PublishComment(token, bsuwId, body)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> response) {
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

    // 回复评论
    public void ReplyComment(String token, String dynamicId, MultipartBody body) {
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .ReplyComment(token, dynamicId, body)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> response) {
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

    /*点赞*/
    public void GiveALike(String token, String dynamicId) {
        // Sends only the token and dynamicId; the presenter keeps no like state, so whether the
        // article is already liked is left to the view and the server.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .GiveALike(token, dynamicId)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<OperateBean.GiveALike>>() {
                    // The body type OperateBean.GiveALike is shared with CancelLike, so a view
                    // that can fire both needs its own record of which one is pending.
                    @Override
                    public void onNext(Response<OperateBean.GiveALike> response) {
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

    /*取消点赞*/
    public void CancelLike(String token, String dynamicId) {
        // Mirrors GiveALike with the CancelLike service call and the same argument order.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .CancelLike(token, dynamicId)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<OperateBean.GiveALike>>() {
                    @Override
                    public void onNext(Response<OperateBean.GiveALike> response) {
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

    /*收藏文章*/
    public void CollectArticle(String token, String dynamicId) {
        // No local favourite state is kept; repeated calls each send a new request, and the result
        // of a duplicate is decided by the server.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .CollectArticle(token, dynamicId)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> response) {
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

    /*取消收藏*/
    public void CancelCollectArticle(String token, String dynamicId) {
        // Counterpart of CollectArticle with the same token and dynamicId arguments and an empty
        // Void reply.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .CancelCollectArticle(token, dynamicId)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> response) {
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

    /*关注用户*/
    public void FocusUser(int followId, String token) {
        // Parameter order is reversed from the rest of the class: followId comes first and token
        // second, and followId is an int rather than a String.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .FocusUser(followId, token)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> response) {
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

    /*取消关注用户*/
    public void CancelFocusUser(int followId, String token) {
        // Uses the same order as FocusUser, followId then token.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .CancelFocusUser(followId, token)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> response) {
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

    /*首页我的发布*/
    public void PublishArticle(String token, RequestBody body) {
        // The article content arrives pre-built as a RequestBody; its format is fixed by the
        // caller.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .PublishArticle(token, body)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> response) {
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

    /*发布差异化*/
    public void PublishBusiness(String token, RequestBody body) {
        // Same shape as PublishArticle, but aimed at the PublishBusiness service call.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .PublishBusiness(token, body)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> response) {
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

    /*获取差异化编辑内容*/
    public void getBusinessEdit(String token, String businessId) {
        // Replies with RedactContentBean, the type getRedactContent uses, keyed here by businessId
        // instead of an album id.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .getBusinessEdit(token, businessId)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<RedactContentBean>>() {
                    @Override
                    public void onNext(Response<RedactContentBean> response) {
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

    /*保存差异化编辑内容*/
    public void SaveBusinessEdit(String token, String businessId, RequestBody body) {
        // Counterpart of getBusinessEdit: the same businessId plus the edited body, answered with
        // an empty Void reply.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .SaveBusinessEdit(token, businessId, body)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> response) {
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

    /*同步专辑到笔记本*/
    public void noteSync(String token, String dynamicId, RequestBody body) {
        // dynamicId selects the item and body carries the sync data; both go to the service
        // unchanged.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .noteSync(token, dynamicId, body)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> response) {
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

    /*获取笔记本收藏list*/
    public void getCollectIM(String token, int pageNo, int pageSize, String type, String userId) {
        // Parameter order puts paging before type and userId, unlike getMyWorldList where userId
        // follows the token directly.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .getCollectIM(token, pageNo, pageSize, type, userId)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<CollectUWBean>>() {
                    @Override
                    public void onNext(Response<CollectUWBean> response) {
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

    /*完成公益任务*/
    public void completeIntegrateTask(String token, String welfareId, int welfareType) {
        // welfareType is an int passed as given; this presenter attaches no meaning to its values.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .completeIntegrateTask(token, welfareId, welfareType)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> response) {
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
