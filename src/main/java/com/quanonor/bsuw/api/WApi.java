/*
 * Declares the client's HTTP endpoints as one Retrofit service interface, in which each method
 * maps a single request (verb, relative path, headers, query, form, multipart or raw body) to a
 * Flowable that emits the HTTP response wrapped around a typed bean. Two authentication styles are
 * mixed: newer calls pass the session token in an Authorization header, while older calls send it
 * as a token query parameter. The Accept header picks between two vendor JSON media types per
 * endpoint group. Results come back as Response objects, so callers read the status code
 * themselves before trusting the body.
 */
package com.quanonor.bsuw.api;

import com.quanonor.bsuw.V3model.ADSBean;
import com.quanonor.bsuw.V3model.AddressBookBean;
import com.quanonor.bsuw.V3model.ArticleDetailsBean;
import com.quanonor.bsuw.V3model.ArticleNoticeBean;
import com.quanonor.bsuw.V3model.AttentionListBean;
import com.quanonor.bsuw.V3model.BizMaleChainBean;
import com.quanonor.bsuw.V3model.CancelPlanBean;
import com.quanonor.bsuw.V3model.CaptchaBean;
import com.quanonor.bsuw.V3model.ChatRoomListBean;
import com.quanonor.bsuw.V3model.ChatRoomListInfoBean;
import com.quanonor.bsuw.V3model.ChatRoomOnlineBean;
import com.quanonor.bsuw.V3model.CheckCommentBean;
import com.quanonor.bsuw.V3model.CollectArticleBean;
import com.quanonor.bsuw.V3model.CollectUWBean;
import com.quanonor.bsuw.V3model.CommentListBean;
import com.quanonor.bsuw.V3model.FriendListBean;
import com.quanonor.bsuw.V3model.GoIntegrateTaskBean;
import com.quanonor.bsuw.V3model.IntegrateLongTaskBean;
import com.quanonor.bsuw.V3model.IntegrateLotteryInfoBean;
import com.quanonor.bsuw.V3model.IntegrateSignInDetailBean;
import com.quanonor.bsuw.V3model.IntegrateTaskBean;
import com.quanonor.bsuw.V3model.IntegrateTokenTaskBean;
import com.quanonor.bsuw.V3model.IntegrateYuEBean;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.V3model.MoneyBean;
import com.quanonor.bsuw.V3model.MoneyBillBean;
import com.quanonor.bsuw.V3model.NearbyPerBean;
import com.quanonor.bsuw.V3model.NeteaseTokenBean;
import com.quanonor.bsuw.V3model.OperateBean;
import com.quanonor.bsuw.V3model.PostListBean;
import com.quanonor.bsuw.V3model.RecommendFriendBean;
import com.quanonor.bsuw.V3model.RedactContentBean;
import com.quanonor.bsuw.V3model.ReportDetailsBean;
import com.quanonor.bsuw.V3model.ReportRecordBean;
import com.quanonor.bsuw.V3model.SearchBean;
import com.quanonor.bsuw.V3model.SettingBean;
import com.quanonor.bsuw.V3model.ShopStatusBean;
import com.quanonor.bsuw.V3model.TemporaryInfoBean;
import com.quanonor.bsuw.V3model.TokenTaskAwardBean;
import com.quanonor.bsuw.V3model.UpLoadImgBean;
import com.quanonor.bsuw.V3model.UserDetailsBean;
import com.quanonor.bsuw.home.im.bean.FriendBBSBean;
import com.quanonor.bsuw.home.im.bean.FriendInfoBean;
import com.quanonor.bsuw.home.im.bean.RedPacketDetailBean;
import com.quanonor.bsuw.home.model.AddressListResultsBean;
import com.quanonor.bsuw.home.model.AdvisoryV4Bean;
import com.quanonor.bsuw.home.model.AdvisoryV4DetailBean;
import com.quanonor.bsuw.home.model.AnewRedactBean;
import com.quanonor.bsuw.home.model.BBS2Bean;
import com.quanonor.bsuw.home.model.CancelCollectResultsBean;
import com.quanonor.bsuw.home.model.CancelFocusResultsBean;
import com.quanonor.bsuw.home.model.CancelFocusShopBean;
import com.quanonor.bsuw.home.model.CollectBean;
import com.quanonor.bsuw.home.model.CollectImListBean;
import com.quanonor.bsuw.home.model.CollectResultsBean;
import com.quanonor.bsuw.home.model.CommentResultsBean;
import com.quanonor.bsuw.home.model.DeleteAccountBean;
import com.quanonor.bsuw.home.model.DeleteBBSResultsBean;
import com.quanonor.bsuw.home.model.FansListResultsBean;
import com.quanonor.bsuw.home.model.FocusListResultsBean;
import com.quanonor.bsuw.home.model.FocusResultsBean;
import com.quanonor.bsuw.home.model.FreePublishResultsBean;
import com.quanonor.bsuw.home.model.GetLiuYanBean;
import com.quanonor.bsuw.home.model.GetYouHuiQuanBean;
import com.quanonor.bsuw.home.model.JiFenListBean;
import com.quanonor.bsuw.home.model.LikeResultsBean;
import com.quanonor.bsuw.home.model.MoreImgDetailBean;
import com.quanonor.bsuw.home.model.NewShopDetailsBean;
import com.quanonor.bsuw.home.model.PayBean;
import com.quanonor.bsuw.home.model.PayPublishV4ResultsBean;
import com.quanonor.bsuw.home.model.PublishMoreImgResultsBean;
import com.quanonor.bsuw.home.model.PublishResultsBean;
import com.quanonor.bsuw.home.model.RemindNumberBean;
import com.quanonor.bsuw.home.model.HotTieBean;
import com.quanonor.bsuw.home.model.RemindListBean;
import com.quanonor.bsuw.home.model.ReportResultsBean;
import com.quanonor.bsuw.home.model.SaveAnewRedactResultsBean;
import com.quanonor.bsuw.home.model.SearchFriendsBean;
import com.quanonor.bsuw.home.model.ShareMyShareBean;
import com.quanonor.bsuw.home.model.ShopCaiDanBean;
import com.quanonor.bsuw.home.model.ShopCaiDetailBean;
import com.quanonor.bsuw.home.model.ShopDetailsBean;
import com.quanonor.bsuw.home.model.ShopEnterForBean;
import com.quanonor.bsuw.home.model.ShopEnterForInfoBean;
import com.quanonor.bsuw.home.model.ShopListBean;
import com.quanonor.bsuw.home.model.ShopQuanBean;
import com.quanonor.bsuw.home.model.VipCardListBean;
import com.quanonor.bsuw.login.model.ChangePasswordBean;
import com.quanonor.bsuw.login.model.CodeBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.login.model.RegisterBean;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit generates the implementation of this interface at runtime, and relative paths such as
 * "moment" are joined to the base URL set on the Retrofit builder, whereas paths starting with a
 * slash replace the base path and the absolute URLs replace the host entirely. Each returned
 * Flowable is cold: nothing is sent until it is subscribed, and subscribing twice sends the
 * request twice. Query values that are null are omitted, so SearchFriend(token, "abc", null, null,
 * 1) asks for api/users/search?mobile=abc&sex=1. Because results are wrapped in Response, a 4xx or
 * 5xx reply still arrives as a normal emission, and only transport failures reach onError.
 */
public interface WApi {


    /**
     * Fields declared in an interface are implicitly public, static and final, so this is a
     * constant shared by every implementation and can't be reassigned at runtime. Nothing in this
     * interface reads it, and the request paths below don't depend on it.
     */
    public  static String ulr="";

    //发布
    @FormUrlEncoded
    @Headers({"Content-Type:application/x-www-form-urlencoded; charset=utf-8"})
    @POST("moment")
    Flowable<Response<PublishResultsBean>> PublishBBS(@Header(value = "Authorization") String token, @FieldMap Map<String, Object> data );


    //获取更多图片
    @GET("moment")
    Flowable<Response<MoreImgDetailBean>> getBBSMoreImgDetail(@Query("token")String token,
                                                               @Query("moment_id")String moment_id,
                                                               @Query("comment_next_page")String comment_next_page);

    //鑽石獲取token
    @GET
    @Headers("Accept:application/x.bsuw.v1+json")
    Flowable<Response<TokenTaskAwardBean>> AIToken(@Header(value = "Authorization") String token);


    //AI问问了
    @POST
    Flowable<Response<Void>> AIWen(@Path(value = "post_id") String post_id, @Header(value = "Authorization") String token, @Body RequestBody body);

    //帖子修改提交
    @Headers({"Content-Type:application/json; charset=utf-8"})
    @PUT("moment/edit")
    Flowable<Response<SaveAnewRedactResultsBean>> SaveAnewRedact(@Header(value = "Authorization") String token, @Body RequestBody body );


    //进入帖子详情，获取需要编辑的内容
    @GET("moment/edit")
    Flowable<Response<AnewRedactBean>> AnewRedact(@Header(value = "Authorization") String token, @Query("moment_id") String moment_id);




    //手动点赞
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @PUT("api/post/{post_id}/like")
    Flowable<Response<OperateBean.GiveALike>> GiveALike(@Path(value = "post_id") String post_id, @Header(value = "Authorization") String token);

    //取消点赞
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @PUT("api/post/{post_id}/unlike")
    Flowable<Response<OperateBean.GiveALike>> CancelLike(@Path(value = "post_id") String post_id, @Header(value = "Authorization") String token);


    //点赞提交
    @PUT("moment")
    Flowable<Response<LikeResultsBean>> setBBSZan(@Header(value = "Authorization") String token, @Query("moment_id")String  moment_id, @Query("type")String type);

    //信件点赞提交
    @PUT("order")
    Flowable<Response<LikeResultsBean>> setAdvisoryZan(@Header(value = "Authorization") String token, @Query("order_id")String  order_id, @Query("type")String type);

    //登陆,
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("api/login")
    Flowable<Response<LoginTokenBean>> LoginToken(@Body MultipartBody multipartBody);

    //手机号注册并登陆
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("api/mobile_login_store")
    Flowable<Response<LoginTokenBean>> RegisterAndLogin(@Body MultipartBody multipartBody);


    //登陆后, 上传微信openid
    @GET("api/wechatInfo")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<Void>> SetWXid(@Header(value = "Authorization") String token, @Query("openid") String open_id );

    //注册
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("api/users")
    Flowable<Response<Void>> Register(@Body MultipartBody multipartBody);



    //获取粉丝列表
    @PATCH("fans")
    Flowable<Response<FansListResultsBean>> setV4FansList(@Query("token") String token, @Query("next_page") String next_page );

    //获取粉丝列表(旧)
    @PATCH("foci")
    Flowable<Response<FansListResultsBean>> setFansList(@Query("token") String token, @Query("key_start") String key_start );



    //发现 very NB切换列表
    @PATCH("moment")
    Flowable<Response<BBS2Bean>> getBBSV4List(@Header(value = "Authorization") String token, @Query("moment_type")String moment_type,
                                                @Query("next_page")String next_page );


    //信件博客切换列表
    @PATCH("order")
    Flowable<Response<AdvisoryV4Bean>> getAdvisoryV4List(@Header(value = "Authorization") String token,
                                                            @Query("next_page")String next_page );

    //信件博客详情界面
    @GET("order")
    Flowable<Response<AdvisoryV4DetailBean>> getMoreImgDetail(@Header(value = "Authorization") String token,
                                                                @Query("order_id")String order_id,
                                                                @Query("comment_next_page")String comment_next_page);

    //uniapp发图片
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("api/upload/img")
    Flowable<Response<UpLoadImgBean>> upLoadImg(@Header(value = "Authorization") String token,
                                                               @Body MultipartBody multipartBody);


    //uniapp 点击分享到微博
    @POST("moment_share")
    Flowable<Response<ShareMyShareBean>> ShareMyShare(@Query("token") String token, @Query("moment_id")String moment_id);


    //uniapp 点击分享到微博 分享成功后,提交到后台
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("api/share/post")
    Flowable<Response<Void>> SharePost(@Header(value = "Authorization") String token, @Body MultipartBody multipartBody );

    //uniapp 加载信件广场
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/post/order")
    Flowable<Response<PostListBean>> getMaleChainList(@Header(value = "Authorization") String token,  @Query("include") String query, @Query("page")  int  page, @Query("limit")int limit );

    //uniapp 加载热门列表
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/post/hot")
    Flowable<Response<PostListBean>> getHotList(@Header(value = "Authorization") String token,  @Query("include") String query, @Query("page")  int  page, @Query("limit")int limit );

    //文章详情
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/post/{post_id}")
    Flowable<Response<ArticleDetailsBean>> getMaleChainDetails(@Path(value = "post_id") String post_id, @Header(value = "Authorization") String token, @Query("include") String query);

    //获取文章的单条评论
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/post/{post_id}/comment")
    Flowable<Response<CommentListBean>> getMostComment(@Path(value = "post_id") String post_id, @Header(value = "Authorization") String token, @Query("include") String query);

    //发布文章
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("api/post")
    Flowable<Response<Void>> PublishArticle(@Header(value = "Authorization") String token, @Body RequestBody body);

    //删除文章
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @DELETE("api/post/{post_id}")
    Flowable<Response<Void>> deleteArticle(@Path(value = "post_id") String post_id, @Header(value = "Authorization") String token);

    //uniapp 加载我的世界
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/post/moment")
    Flowable<Response<PostListBean>> getMyWorldList(@Header(value = "Authorization") String token, @Query("include") String query, @Query("type") String type, @Query("page")  int  page, @Query("limit")int limit );


    //uniapp 加载我的信件
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/post/bisynes")
    Flowable<Response<PostListBean>> getMyBusinessList(@Header(value = "Authorization") String token, @Query("include") String query, @Query("page") int  page, @Query("limit")int limit );

    //发布信件
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("/api/post/bisynes")
    Flowable<Response<Void>> PublishBusiness(@Header(value = "Authorization") String token, @Body RequestBody body);

    //信件编辑 获取要编辑的内容
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/post/{post_id}/edit")
    Flowable<Response<RedactContentBean>> getBusinessEdit(@Header(value = "Authorization") String token, @Path(value = "post_id") String post_id);

    //信件编辑 保存提交
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @PUT("api/post/{post_id}")
    Flowable<Response<Void>> SaveBusinessEdit(@Header(value = "Authorization") String token, @Path(value = "post_id") String post_id, @Body RequestBody body);


    //获取广告链接 1
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/ads/link")
    Flowable<Response<BizMaleChainBean>> getBizMaleChain(@Header(value = "Authorization") String token);


    //获取广告链接 2
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/ads/post")
    Flowable<Response<ADSBean>> getMaleChainAds(@Header(value = "Authorization") String token);


    //uniapp 获取签到信息
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/sign")
    Flowable<Response<IntegrateSignInDetailBean>> IntegrateSignInDetail(@Header(value = "Authorization") String token);


    //uniapp 签到
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("api/sign")
    Flowable<Response<Void>> IntegrateSignIn(@Header(value = "Authorization") String token);


    //获取积分粒度. aka 那类行为. 加多少积分.
    @GET("api/stages")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<IntegrateTaskBean>> getIntegrateDailyTask(@Header(value = "Authorization") String token);

    //根据 type  获取指定任务类型进度
    @GET("api/stages/progress/{stage_id}")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<GoIntegrateTaskBean>> goIntegrateTask(@Header(value = "Authorization") String token, @Path(value = "stage_id") int stage_id, @Query("type") String type);


    //uniapp 积分完成某项查询（更新）
    @GET("api/stages/callback")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<Void>> completeIntegrateTask(@Header(value = "Authorization") String token, @Query("topic") String topic, @Query("stage_id") int stage_id);


    // 领取stage积分接口 前端不用传积分
    @GET("api/stages/{stage_type}/{stage_id}")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<Void>> receiveIntegrateTask(@Header(value = "Authorization") String token, @Path(value = "stage_type") String stage_type, @Path(value = "stage_id") int stage_id);


    //获取积分详情
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/point")
    Flowable<Response<IntegrateYuEBean>> getIntegrateYue(@Header(value = "Authorization") String token, @Query("include") String include);


    //获取积分列表
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/point/bill")
    Flowable<Response<MoneyBillBean>> getIntegrateDetail(@Header(value = "Authorization") String token,  @Query("page") int page, @Query("to_money") String money, @Query("limit") int limit);



    //获取抽奖信息
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/point/lucky_draw_index")
    Flowable<Response<IntegrateLotteryInfoBean>> IntegrateLotteryInfo(@Header(value = "Authorization") String token);



    //进行抽奖
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/point/lucky_draw")
    Flowable<Response<TokenTaskAwardBean>> IntegrateLottery(@Header(value = "Authorization") String token);


    //积分兑换红钻
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/point/to_money/{point}")
    Flowable<Response<TokenTaskAwardBean>> IntegrateExYuE(@Header(value = "Authorization") String token, @Path(value = "point") String point);


    //领取任务奖励
    @GET("api/stages/award/{stage_type}/{stage_id}")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<Void>> getIntegrateTaskAward(@Header(value = "Authorization") String token, @Path(value = "stage_type") String stage_type,  @Path(value = "stage_id") int stage_id);


    //获取新手任务列表(新)
    @GET("api/stages/long")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<IntegrateLongTaskBean>> getIntegrateLongTask(@Header(value = "Authorization") String token);


    //获取成长任务进度
    @GET("api/stages/token")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<IntegrateTokenTaskBean>> getIntegrateTokenTask(@Header(value = "Authorization") String token);


    //领取新手任务/成长任务奖励(新)
    @GET("api/stages/token/{token}")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<TokenTaskAwardBean>> receiveIntegrateTokenTaskAward(@Header(value = "Authorization") String token, @Path(value = "token")  int id);

    //修改用户信息
    @PATCH("api/users")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<Void>> AmendUserInfo(@Header(value = "Authorization") String token, @Body RequestBody body);

    //修改密码
    @PATCH("api/users/password")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<Void>> AmendPassword(@Header(value = "Authorization") String token, @Body RequestBody body);

    //手机号或者昵称搜索好友
    @GET("api/users/search")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<SearchBean>> SearchFriend(@Header(value = "Authorization") String token, @Query("mobile")String mobile, @Query("age") Integer age, @Query("industry") Integer industry, @Query("sex") Integer sex);

    //推荐好友
    @GET("api/users/recommend")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<RecommendFriendBean>> getRecommendFri(@Header(value = "Authorization") String token);

    //附近的人
    @GET("api/nearby")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<NearbyPerBean>> NearbyPer(@Header(value = "Authorization") String token, @Query("lon") double lon, @Query("lat") double lat);

    //获取用户信息
    @GET("api/users/{user_id}")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<UserDetailsBean>> getUserInfo(@Path(value = "user_id") int user_id, @Header(value = "Authorization") String token, @Query("include") String include);

    //获取用户的文章
    @GET("api/users/{user_id}/post")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<PostListBean>> getUserWorld(@Path(value = "user_id") int user_id, @Header(value = "Authorization") String token, @Query("page") int page, @Query("limit") int limit, @Query("include") String include, @Query("class_id") String class_id);

    //好友邀请-添加好友成功回调
    @POST("api/friends/{friend_id}")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<Void>> addFriendSucCallBack(@Path(value = "friend_id") int friend_id, @Header(value = "Authorization") String token);

    //好友邀请-拒绝好友回调
    @DELETE("api/friends/{friend_id}")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<Void>> delFriendSucCallBack(@Path(value = "friend_id") int friend_id, @Header(value = "Authorization") String token);

    //获取好友列表
    @GET("api/friends")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<FriendListBean>> getFriendList(@Header(value = "Authorization") String token, @Query("page") int page, @Query("limit") int limit);

    //获取通讯录好友
    @GET("api/friends/contacts")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<AddressBookBean>> getAddressBook(@Header(value = "Authorization") String token, @Query("phone") String phone);

    //收藏
    @POST("collect")
    Flowable<Response<CollectResultsBean>> setCollect(@Query("token") String token, @Query("type") String type, @Query("id") String id );

    //取消收藏
    @DELETE("collect")
    Flowable<Response<CancelCollectResultsBean>> setCancelCollect(@Query("token") String token, @Query("type") int type, @Query("content_id") String content_id );


    //V4 获取收藏内容（列表）
    @PATCH("collect")
    Flowable<Response<CollectBean>> getCollectList(@Query("token") String token, @Query("type") String type, @Query("next_page") String next_page);





    //V4 发布之五个语音(或者图片)的帖子
    @Headers({"Content-Type:application/json; charset=utf-8"})
    @POST("order")
    Flowable<Response<PublishMoreImgResultsBean>>  FreePublishV4MoreImg(@Header(value = "Authorization") String token,  @Body RequestBody data);


    //更多五张图片日记 发布 //注意,标签数组, 请使用json格式传过去
    @Headers({"Content-Type:application/json; charset=utf-8"})
    @POST("moment")
    Flowable<Response<PublishMoreImgResultsBean>>  PublishBBSMoreImg(@Header(value = "Authorization") String token, @Query("moment_type") int moment_type, @Query("title") String title, @Query("type") String type, @Body RequestBody data, @Query("whitelist") String whitelist, @Query("blacklist")  String blacklist, @Query("at")  String at );

    @Headers({"Content-Type:application/json; charset=utf-8"})
    @POST("moment")
    Flowable<Response<PublishMoreImgResultsBean>> PublishBBSMoreImgBody(@Header(value = "Authorization") String token, @Body RequestBody data  );



    //V4 非免费发布此信件
    @Headers({"Content-Type:application/json; charset=utf-8"})
    @POST("order_pay")
    Flowable<Response<PayPublishV4ResultsBean>>  PayPublishV4Advisory(@Header(value = "Authorization") String token, @Body RequestBody body);


    //V4 发布之读微乎 （分享）成为新手接口
    @FormUrlEncoded
    @Headers({"Content-Type:application/x-www-form-urlencoded; charset=utf-8"})
    @POST("order")
    Flowable<Response<FreePublishResultsBean>> SharePublishAdvisory(@Header(value = "Authorization") String token, @FieldMap Map<String, Object> data  );


    //V4 提交注销账户的原因并完成注销帐号
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @POST("user/clean")
    Flowable<Response<DeleteAccountBean>> deleteAccount(@Header(value = "Authorization") String token );

    //取消注销账户
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @DELETE("user/clean")
    Flowable<Response<DeleteAccountBean.CancelBean>> cancelDeleteAccount(@Header(value = "Authorization") String token );

    //V4 注销账户隐私策略
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @GET("user/clean")
    Flowable<Response<DeleteAccountBean.ProBean>> getDeleteAccountPro(@Header(value = "Authorization") String token );

    //V4 支付提交
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("api/pay")
    Flowable<Response<PayBean>> pay(@Header(value = "Authorization") String token, @Body RequestBody body);





    //拉取系统的提醒/消息
    @GET("remind")
    Flowable<Response<RemindNumberBean>> RemindNumber(@Header(value = "Authorization") String token );

    //清除系统的提醒/消息
    @DELETE("remind")
    Flowable<Response<FocusResultsBean>> DeleteRemind(@Header(value = "Authorization") String token );

    //拉取系统的提醒/消息列表
    @GET("remind/list")
    Flowable<Response<RemindListBean>> getRemindList(@Header(value = "Authorization") String token );

    //热帖
    @GET("moment/hot")
    Flowable<Response<HotTieBean>> getHotTie(@Header(value = "Authorization") String token, @Query("page") int page );


    //V4 创建红包
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @PUT("api/red")
    Flowable<Response<PublishResultsBean>> openRed(@Header(value = "Authorization") String token, @Body RequestBody body);


    //V4 发送红包
    @Headers({"Accept:application/x.bsuw.v1+json"})@POST("api/red")
    Flowable<Response<PublishResultsBean>> sendRed(@Header(value = "Authorization") String token, @Body RequestBody body);


    //V4 红包详情
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/red")
    Flowable<Response<RedPacketDetailBean>> getRedDetail(@Header(value = "Authorization") String token, @Query("red_id") String red_id);

    // 钱包余额
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/money/show")
    Flowable<Response<MoneyBean>> getMoneyShow(@Header(value = "Authorization") String token);


    // 账单
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/money/bills")
    Flowable<Response<MoneyBillBean>> getMoneyBill(@Header(value = "Authorization") String token, @Query("pm") String pm, @Query("page") int page, @Query("limit") int limit);

    // 提现
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @PUT("api/withdraw")
    Flowable<Response<Void>> Withdraw(@Header(value = "Authorization") String token, @Body RequestBody body);


    //V4 获取验证码
    @Headers({"Accept:application/x.bsuw.v1+json"})@GET("api/captcha")
    Flowable<Response<CaptchaBean>> getCaptcha(@Header(value = "Authorization") String token);

        //收藏
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("api/favorites/{post_id}")
    Flowable<Response<Void>> CollectArticle(@Path(value = "post_id") String post_id, @Header(value = "Authorization") String token);

    //获取文章上面的广告信息
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/ads/me")
    Flowable<Response<ADSBean>>  getADS(@Header(value = "Authorization") String token);
    //日记同步为文章
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("api/post/diary2post/{post_id}")
    Flowable<Response<Void>> noteSync(@Path(value = "post_id") String post_id, @Header(value = "Authorization") String token, @Body RequestBody body);
    //取消收藏
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @DELETE("api/favorites/{post_id}")
    Flowable<Response<Void>> CancelCollectArticle(@Path(value = "post_id") String post_id, @Header(value = "Authorization") String token);
    //获取收藏的文章列表
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/favorites")
    Flowable<Response<CollectArticleBean>> getCollectArticle(@Header(value = "Authorization") String token, @Query("include") String query, @Query("page") int page, @Query("limit") int limit, @Query("class_id") String class_id);
    //收藏聊天消息
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("api/favorites/im")
    Flowable<Response<Void>> CollectIM(@Header(value = "Authorization") String token, @Body MultipartBody body);
    //取消收藏聊天消息
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @DELETE("api/favorites/im/{favorites_id}")
    Flowable<Response<Void>> CancelCollectIM(@Path(value = "favorites_id") String favorites_id, @Header(value = "Authorization") String token);
    //获取收藏的聊天消息列表
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/favorites/im")
    Flowable<Response<CollectUWBean>> getCollectIM(@Header(value = "Authorization") String token, @Query("page") int page, @Query("limit") int limit, @Query("include") String query, @Query("type") String type);
    //获取文章评论列表
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/post/{post_id}/comments")
    Flowable<Response<CommentListBean>>  getCommentList(@Path(value = "post_id") String post_id,@Header(value = "Authorization") String token,@Query("include") String query,  @Query("page")  int  page, @Query("limit")int limit );

    //发表文章评论
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("api/post/{post_id}/comments")
    Flowable<Response<Void>> PublishComment(@Path(value = "post_id") String post_id, @Header(value = "Authorization") String token, @Body MultipartBody body);

    //查看评论的回复
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/comments/{comment_id}/replies")
    Flowable<Response<CheckCommentBean>> CheckComment(@Path(value = "comment_id") String comment_id, @Header(value = "Authorization") String token, @Query("include") String query, @Query("page") int page, @Query("limit") int limit);

    //回复评论
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("api/comments/{comment_id}/replies")
    Flowable<Response<Void>> ReplyComment(@Path(value = "comment_id") String comment_id, @Header(value = "Authorization") String token, @Body MultipartBody body);

    //文章消息通知（我的文章被点赞、评论）
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/notice")
    Flowable<Response<ArticleNoticeBean>> ArticleNotice(@Header(value = "Authorization") String token, @Query("page") int page, @Query("limit") int limit, @Query("include") String query);


    //关注用户
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("api/focus/{user_id}")
    Flowable<Response<Void>>  FocusUser(@Path(value = "user_id") int user_id, @Header(value = "Authorization") String token);

    //取消关注用户
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @DELETE("api/focus/{user_id}")
    Flowable<Response<Void>>  CancelFocusUser(@Path(value = "user_id") int user_id, @Header(value = "Authorization") String token);

    //删除好友
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @DELETE("api/friends/{friend_id}")
    Flowable<Response<UserDetailsBean>>  DeleteFriend(@Path(value = "friend_id") int friend_id, @Header(value = "Authorization") String token);
    //获取关注列表
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/focus")
    Flowable<Response<AttentionListBean>>  getAttentionList(@Header(value = "Authorization") String token, @Query("page") int page, @Query("limit") int limit);
    //获取最近关注列表
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/focus/last")
    Flowable<Response<FriendListBean>>  getRecentAttentionList(@Header(value = "Authorization") String token, @Query("limit") int limit);
    //获取粉丝列表
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/fans")
    Flowable<Response<AttentionListBean>>  getFansList(@Header(value = "Authorization") String token, @Query("page")int page, @Query("limit") int limit);

    //获取黑名单列表
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/blacklist")
    Flowable<Response<AttentionListBean>>  getBlackList(@Header(value = "Authorization") String token, @Query("page")int page, @Query("limit") int limit);

    //加入黑名单
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("api/blacklist/{user_id}")
    Flowable<Response<Void>>  setBlackList(@Path(value = "user_id") String user_id, @Header(value = "Authorization") String token);

    //移出黑名单
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @DELETE("api/blacklist/{user_id}")
    Flowable<Response<Void>>  RemoveBlackList(@Path(value = "user_id") int user_id, @Header(value = "Authorization") String token);


    //更新用户设置
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @PATCH("api/user/setting")
    Flowable<Response<Void>>  setUserSetting(@Header(value = "Authorization") String token,@Body RequestBody body);
    //获取用户设置
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/user/setting")
    Flowable<Response<SettingBean>>  getUserSetting(@Header(value = "Authorization") String token);
    //获取系统设置
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/settings")
    Flowable<Response<SettingBean>>  getSettings(@Header(value = "Authorization") String token);


    //编辑 获取要编辑的内容
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/post/{post_id}/edit")
    Flowable<Response<RedactContentBean>>  getRedactContent(@Path(value = "post_id") String post_id, @Header(value = "Authorization") String token);
    //编辑 保存提交
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @PUT("api/post/{post_id}")
    Flowable<Response<Void>>  saveRedact(@Path(value = "post_id") String post_id, @Header(value = "Authorization") String token,@Body RequestBody body);


    //新的意见反馈，
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("api/feedback")
    Flowable<Response<Void>>  feedBack(@Header(value = "Authorization") String token,@Body MultipartBody body);

    //举报
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("api/report")
    Flowable<Response<Void>>  Report(@Header(value = "Authorization") String token,@Body RequestBody body);

    //举报记录
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/report")
    Flowable<Response<ReportRecordBean>>  ReportRecord(@Header(value = "Authorization") String token, @Query("page") int page, @Query("limit") int limit);

    //举报详情
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/report/{report_id}")
    Flowable<Response<ReportDetailsBean>>  ReportDetails(@Header(value = "Authorization") String token, @Path(value = "report_id") String report_id);

    //修改好友备注
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @PATCH("api/friends/{friend_id}")
    Flowable<Response<Void>>  ModifyRemake(@Path(value = "friend_id") int friend_id, @Header(value = "Authorization") String token, @Body RequestBody body);



    //谁动了你的奶酪,通讯录
    @PATCH("address_book")
    Flowable<Response<AddressListResultsBean>> getAddress(@Query("token") String token, @Query("mobile") String mobile );

    //V4 拉取网易token
    @GET("api/login/netease")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<NeteaseTokenBean>> getNeteaseToken(@Header(value = "Authorization") String token);

    //聊天室-获取聊天室列表
    @GET("api/chatroom")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<ChatRoomListBean>> getChatRoomList(@Header(value = "Authorization") String token);

    //聊天室-获取聊天室列表信息
    @GET("api/chatroom/batch")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<ChatRoomListInfoBean>> getChatRoomListInfo(@Header(value = "Authorization") String token, @Query("roomids") String roomids);

    //聊天室-获取成员在线状态
    @GET("api/chatroom/{room}/userOnline/{user_id}")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<ChatRoomOnlineBean>> getChatRoomUserOnline(@Header(value = "Authorization") String token, @Path(value = "room") String room, @Path(value = "user_id") String user_id);

    //聊天室-设置/取消临时管理员
    @POST("api/chatroom/{room}/temporary/{user_id}")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<Void>> ChatRoomTemporary(@Header(value = "Authorization") String token, @Path(value = "room") String room, @Path(value = "user_id") String user_id);

    //聊天室-删除临时管理员
    @DELETE("api/temporary/{user_id}")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<Void>> DeleteChatRoomTemporary(@Header(value = "Authorization") String token, @Path(value = "user_id") String user_id);

    //获取临时会话信息
    @GET("api/message/{user_id}")
    @Headers({"Accept:application/x.bsuw.v1+json"})
    Flowable<Response<TemporaryInfoBean>> getTemporaryInfo(@Header(value = "Authorization") String token, @Path(value = "user_id") String user_id);

    //商务洽谈
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("api/talk")
    Flowable<Response<Void>> BusTalk(@Header(value = "Authorization") String token, @Body MultipartBody multipartBody);

    //V4 提交注销申请
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("api/cancel")
    Flowable<Response<Void>> Cancel(@Header(value = "Authorization") String token, @Body RequestBody body );

    //V4 注销申请的审批进度
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @GET("api/cancel")
    Flowable<Response<CancelPlanBean>> CancelPlan(@Header(value = "Authorization") String token );

    //V4 撤销注销申请
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @DELETE("api/cancel")
    Flowable<Response<Void>> CancelCancel(@Header(value = "Authorization") String token);


    //谁动了你的奶酪,V4设置openid
    @GET("wechatInfo")
    Flowable<Response<CommentResultsBean>> setOpenId(@Query("token") String token, @Query("openid") String openid);

    //谁动了你的奶酪，好友信息
    @GET("user")
    Flowable<Response<FriendInfoBean>> getFriendInfo(@Query("token") String token, @Query("user_id") String user_id );
    //谁动了你的奶酪,V4好友的帖子


    @PATCH("user/moment")
    Flowable<Response<FriendBBSBean>> getFriendBBS(@Query("token") String token, @Query("user_id") String user_id, @Query("next_page") String next_page );
    //谁动了你的奶酪,V4好友列表
    @GET("friends")
    Flowable<Response<SearchFriendsBean>> getSearchFriendsList(@Query("token") String token, @Query("key") String key, @Query("page") int page );
    //谁动了你的奶酪,V4删除好友
    @DELETE("friends")
    Flowable<Response<CollectResultsBean>> deleteFriendsList(@Query("token") String token, @Query("friend_id") String friend_id );
    //谁动了你的奶酪,V4添加关注
    @POST("focus")
    Flowable<Response<FocusResultsBean>> setFocus(@Query("token") String token, @Query("focus_id") String focus_id );
    //谁动了你的奶酪,V4取消关注
    @DELETE("focus")
    Flowable<Response<CancelFocusResultsBean>> setCancelFocus(@Query("token") String token, @Query("focus_id") String focus_id );
    //谁动了你的奶酪,V4举报好友
    @POST("report")
    Flowable<Response<ReportResultsBean>> setReportFriend(@Query("token") String token, @Query("uid") String uid );

    //谁动了你的奶酪，取消收藏
    @DELETE("collect")
    Flowable<Response<CancelCollectResultsBean>> setV4CancelCollect(@Query("token") String token, @Query("type") String type, @Query("_id") String _id);

    //谁动了你的奶酪，添加收藏
    @POST("collect")
    Flowable<Response<CollectResultsBean>> setV4Collect(@Query("token") String token, @Query("type") String type, @Query("_id") String _id);


    //谁动了你的奶酪，支出/资金提取
    @POST("withdraw")
    Flowable<Response<CommentResultsBean>> setWithdraw(@Query("token") String token, @Query("amount") String amount, @Query("type") int type);


    //谁动了你的奶酪，关注列表
    @PATCH("focus")
    Flowable<Response<FocusListResultsBean>> setFocusList(@Query("token") String token, @Query("next_page") String nextPage );

    //谁动了你的奶酪，帖子的评论
    @FormUrlEncoded
    @Headers({"Content-Type:application/x-www-form-urlencoded; charset=utf-8"})
    @POST("moment_comment")
    Flowable<Response<CommentResultsBean>> postBBSDetailComment(@Query("token") String token, @Query("user_id") String user_id, @Field("content") String content, @Query("moment_id") String moment_id );

    //谁动了你的奶酪，帖子的评论回复
    @FormUrlEncoded
    @Headers({"Content-Type:application/x-www-form-urlencoded; charset=utf-8"})
    @POST("moment_comment")
    Flowable<Response<CommentResultsBean>> postV4BBSDetailComment(@Query("token") String token, @Query("reply_id") String reply_id, @Field("comment") String comment, @Query("moment_id") String moment_id );


    //谁动了你的奶酪，信件的评论
    @FormUrlEncoded
    @Headers({"Content-Type:application/x-www-form-urlencoded; charset=utf-8"})
    @POST("order_comment")
    Flowable<Response<CommentResultsBean>> postAdvisoryDetailComment(@Query("token") String token, @Query("user_id") String user_id, @Field("comment") String comment, @Query("order_id") String order_id );

    //谁动了你的奶酪，信件的评论回复
    @FormUrlEncoded
    @Headers({"Content-Type:application/x-www-form-urlencoded; charset=utf-8"})
    @POST("order_comment")
    Flowable<Response<CommentResultsBean>> postV4AdvisoryDetailComment(@Query("token") String token, @Query("reply_id") String reply_id, @Field("comment") String comment, @Query("order_id") String order_id );


    //谁动了你的奶酪，删除帖子
    @DELETE("moment")
    Flowable<Response<DeleteBBSResultsBean>> postDeleteBBS(@Query("token") String token, @Query("moment_id") String moment_id, @Query("user_id") String user_id );

    //谁动了你的奶酪，修改用户信息
    @FormUrlEncoded
    @Headers({"Content-Type:application/x-www-form-urlencoded; charset=utf-8"})
    @PUT("user")
    Flowable<Response<CommentResultsBean>> changeUserInfo(@Query("token") String token, @FieldMap Map<String, Object> data );

    //谁动了你的奶酪，意见反馈
    @FormUrlEncoded
    @Headers({"Content-Type:application/x-www-form-urlencoded; charset=utf-8"})
    @POST("feedback")
    Flowable<Response<CollectResultsBean>> setFeedBack(@Query("token") String token, @Field("content") String content );

    //旧版：获取短信验证码
    @FormUrlEncoded
    @POST("user/code")
    Flowable<Response<CodeBean>> getCode(@Field("zip_code") String zip_code, @Field("mobile") String mobile);

    //旧版：找回密码
    @FormUrlEncoded
    @PUT("user/password")
    Flowable<Response<ChangePasswordBean>> ChangePassword(@Field("zip_code") String zip_code, @Field("mobile") String mobile, @Field("password") String password, @Field("code") String code);

    //旧版：登录
    @FormUrlEncoded
    @POST("user/login")
    Flowable<Response<LoginBean>> getLogin(@Field("mobile") String mobile, @Field("password") String password);

    //旧版：注册
    @FormUrlEncoded
    @POST("user/register")
    Flowable<Response<RegisterBean>> getRegister(@Field("zip_code") String zip_code, @Field("mobile") String mobile, @Field("password") String password, @Field("code") String code);

    //获取短信验证码
    @Headers({"Accept:application/x.bsuw.v1+json"})
    @POST("api/sms")
    Flowable<Response<Void>> getSms(@Header(value = "Authorization") String token, @Body MultipartBody multipartBody);

    //随机获取10个用户
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("http://203.0.113.1:8081/randomPerson10")
    Flowable<Response<Void>> GetUser10(@Query("number") int number, @Query("first") String first, @Query("second") String second, @Query("third") String third);

    //随机获取5个用户
    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("http://203.0.113.1:8081/randomPerson5")
    Flowable<Response<Void>> GetUser5(@Query("number") int number, @Query("size") int size, @Query("text") String text, @Body RequestBody body);


    //✔️V4小程序 多媒体消息上传
    @Multipart
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @POST("upload")
    Flowable<Response<ShopEnterForBean>> uploadImg(@Header(value = "Authorization") String token, @Query("local") String local, @Part MultipartBody.Part file);

    //✔️V4小程序 商家入驻
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @POST("merchant/settle")
    Flowable<Response<ShopEnterForBean>> ShopEnterFor(@Header(value = "Authorization") String token, @Body MultipartBody multipartBody);

    //✔️V4小程序 点赞菜品
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @PUT("post")
    Flowable<Response<CancelFocusShopBean>> ShopCaiPinLike(@Header(value = "Authorization") String token,@Query("id") String id);

    //✔️V4小程序 获取商家菜单
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @PATCH("post")
    Flowable<Response<ShopCaiDanBean>> getShopCaiDan(@Header(value = "Authorization") String token, @Query("merchant_id") String merchant_id);

    //✔️V4小程序 获取菜品详情
    @GET("post")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<ShopCaiDetailBean>> getShopCaiPinDetails(@Header(value = "Authorization") String token, @Query("id") String id);

    //✔️V4小程序 获取商家入驻详情
    @GET("merchant/settle")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<ShopEnterForInfoBean>> getShopEnterInfo(@Header(value = "Authorization") String token, @Query("merchant_id") String merchant_id);

    //✔️V4小程序 获取商家入驻状态
    @GET("settle")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<ShopStatusBean>> getShopStatus(@Header(value = "Authorization") String token);

    //✔️V4小程序 获取商家详情(新)
    @GET("merchant")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<NewShopDetailsBean>> getNewShopDetail(@Header(value = "Authorization") String token, @Query("merchant_id") String merchant_id);

    //✔️V4小程序 获取商家详情
    @GET("merchant")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<ShopDetailsBean>> getShopDetail(@Header(value = "Authorization") String token, @Query("merchant_id") String merchant_id, @Query("uuid") String uuid, @Query("include") String include );

    //✔️V4小程序 获取附近的商家列表
    @PATCH("merchant")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<ShopListBean>> ShopList(@Header(value = "Authorization") String authorization, @Query("limit") String limit, @Query("cursor") String cursor, @Query("order") String order, @Query("lat") double  lat, @Query("lng") double  lng);

    //✔️V4小程序 关注商家
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @POST("fan")
    Flowable<Response<ShopEnterForBean>> FocusShop(@Header(value = "Authorization") String token, @Body MultipartBody multipartBody);

    //✔️V4小程序 取消关注商家
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @PUT("fan")
    Flowable<Response<CancelFocusShopBean>> CancelFocusShop(@Header(value = "Authorization") String token, @Query("merchant_id") String merchant_id);

    //✔️V4小程序 群发非图文留言
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @POST("comment")
    Flowable<Response<ShopEnterForBean>> LiuYan(@Header(value = "Authorization") String token, @Body MultipartBody multipartBody);

    //✔️V4小程序 获取留言
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @PATCH("comment")
    Flowable<Response<GetLiuYanBean>> getLiuYan(@Header(value = "Authorization") String token, @Query("merchant_id") String merchant_id, @Query("limit") String limit, @Query("cursor") String cursor);

    //✔️V4小程序 发布商家信息/动态
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @POST("merchant/news")
    Flowable<Response<ShopEnterForBean>> ShopPublishInfo(@Header(value = "Authorization") String token, @Body MultipartBody multipartBody);

    //✔️V4小程序 获取商家信息/动态
    @PATCH("merchant/news")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<ShopDetailsBean.Data.News>> getMoreShopDongtai(@Header(value = "Authorization") String token, @Query("merchant_id") String merchant_id, @Query("limit") String limit, @Query("cursor") String cursor, @Query("previous") String previous );


    //✔️V4小程序 群发非留言更多评论
    @PATCH("comment/reply")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<GetLiuYanBean>> getLiuYanDetail(@Header(value = "Authorization") String token, @Query("comment_id") String comment_id, @Query("limit") String limit, @Query("cursor") String news_id);


    //✔️V4小程序 新版群发非图文留言
    @PATCH("comment")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<GetLiuYanBean>> getNewLiuYan(@Header(value = "Authorization") String token, @Query("merchant_id") String merchant_id, @Query("comment_id") String comment_id, @Query("limit") String limit, @Query("cursor") String cursor);

    //✔️V4小程序 群发留言回复
    @POST("comment")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<ShopEnterForBean>> NewLiuYan(@Header(value = "Authorization") String token, @Body MultipartBody multipartBody);



    //✔️V4小程序 发布广告
    @POST("ads")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<ShopEnterForBean>> ShopNewADS(@Header(value = "Authorization") String token, @Body MultipartBody multipartBody);





    //✔️V4小程序 获取广告
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @PATCH("ads")
    Flowable<Response<NewShopDetailsBean.Data.Ads>> getShopADS(@Header(value = "Authorization") String token, @Query("merchant_id") String merchant_id);


    //✔️V4小程序 删除广告
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @DELETE("ads")
    Flowable<Response<ShopEnterForBean>> deleteShopADS(@Header(value = "Authorization") String token, @Query("ads_id") String ads_id);


    //✔️V4小程序 启用某个会员卡包
    @POST("vip/get")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<VipCardListBean.VipDetailBean>> getVipCard(@Header(value = "Authorization") String token, @Body MultipartBody multipartBody);


    //✔️V4小程序 获取会员卡列表
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @PATCH("vip")
    Flowable<Response<VipCardListBean>> getVipCardList(@Header(value = "Authorization") String token);

    //✔️V4小程序 获取会员码信息和会员信息
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @GET("vip/card")
    Flowable<Response<VipCardListBean.VipCardInfo>> getVipCardInfo(@Header(value = "Authorization") String token, @Query("merchant_id") String merchant_id);

    //✔️V4小程序 获取某个会员卡包的详情
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @GET("vip")
    Flowable<Response<VipCardListBean.VipDetailBean>> getVipDetail(@Header(value = "Authorization") String token, @Query("card_no") String merchant_id);


    //✔️V4小程序 获取积分列表
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @PATCH("vip/credit")
    Flowable<Response<JiFenListBean>> getJiFenList(@Header(value = "Authorization") String token, @Query("card_no") String  merchant_id, @Query("limit") String  limit, @Query("page") String page);

    //✔️V4小程序 获取余额列表
    @PATCH("vip/balance")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<JiFenListBean>> getBalanceList(@Header(value = "Authorization") String token, @Query("card_no") String merchant_id, @Query("limit") String limit, @Query("page") String page);


    //✔️V4小程序 获取积分可兑换的优惠券
    @PATCH("vip/redeem")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<ShopQuanBean>> getJiFenExchange(@Header(value = "Authorization") String token, @Query("cursor") String cursor, @Query("merchant_id") String merchant_id);

    //✔️V4小程序 获取优惠券二维码
    @GET("coupon/show")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<CancelFocusShopBean.QuanQrCode>> getQuanQrCode(@Header(value = "Authorization") String token, @Query("id") String id);

    //✔️V4小程序 检查 优惠券二维码是否被使用
    @GET("coupon/pay")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<CancelFocusShopBean.QuanQrCode>> getPayQrCode(@Header(value = "Authorization") String token, @Query("id") String id);

    //✔️V4小程序 获取所有优惠券
    @PATCH("get/coupon")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<ShopQuanBean>> getQuan(@Header(value = "Authorization") String token, @Query("cursor") String cursor);

    //✔️V4小程序 获取所有优惠券的商家
    @PATCH("get/merchant")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<ShopListBean>> getQuanShop(@Header(value = "Authorization") String token, @Query("cursor") String cursor);

    //✔️V4小程序 获取商家未领取的优惠券
    @PATCH("coupon/merchant")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<ShopQuanBean>> getShopYouHuiQuanList(@Header(value = "Authorization") String token, @Query("merchant_id") String merchant_id, @Query("cursor") String cursor);

    //✔️V4小程序 获取商家已经领取的优惠券
    @PATCH("/coupon/merchant/user")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<ShopQuanBean>> getMyYouHuiQuanList(@Header(value = "Authorization") String token, @Query("limit") String limit, @Query("cursor") String cursor);


    //✔️V4小程序 获取商家未领取的优惠券详情
    @GET("coupon/get")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<GetYouHuiQuanBean>> getYouHuiQuan(@Header(value = "Authorization") String token, @Query("merchant_id") String merchant_id, @Query("id") String id);

    //✔️V4小程序 拉黑用户
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @POST("user/blacklist")
    Flowable<Response<FocusResultsBean.AddBlackBean>> addBlack(@Header(value = "Authorization") String token, @Body MultipartBody multipartBody);

    //✔️V4小程序 取消拉黑
    @DELETE("user/blacklist")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<FocusResultsBean.CancelBlackBean>> cancelBlack(@Header(value = "Authorization") String token, @Query("uid") String uid);

    //✔️V4小程序 收藏聊天消息
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @POST("collect/im")
    Flowable<Response<CancelFocusShopBean>> collectIM(@Header(value = "Authorization") String token, @Body MultipartBody multipartBody);

    //✔️V4小程序 收藏的聊天消息列表
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    @PATCH("collect/im")
    Flowable<Response<CollectImListBean>> collectIMList(@Header(value = "Authorization") String token, @Query("cursor") String cursor);

    //✔️V4小程序 删除收藏的聊天消息
    @DELETE("collect/im")
    @Headers({"Accept:application/x.bsuwMerchant.v1+json"})
    Flowable<Response<CancelFocusShopBean>> deleteCollectIM(@Header(value = "Authorization") String token, @Query("time_id") String time_id);



}
