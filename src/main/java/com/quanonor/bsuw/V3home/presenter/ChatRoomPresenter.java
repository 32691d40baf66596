/*
 * Fetches chat-room data for the attached view: the online count for one room, the details of one
 * room, and the list of rooms, each as a raw Retrofit Response. Each method shows loading on the
 * view and passes its arguments unchanged to ApiFactoryV3. It then applies ApiUtils.getScheduler()
 * and subscribes with an ApiSubscriber that forwards replies to onLoadSuccess and error messages
 * to onLoadFail. The only thing the three methods share is the view held by BasePresenter.
 */
package com.quanonor.bsuw.V3home.presenter;

import com.quanonor.bsuw.V3model.ChatRoomListBean;
import com.quanonor.bsuw.V3model.ChatRoomListInfoBean;
import com.quanonor.bsuw.V3model.ChatRoomOnlineBean;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiSubscriber;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BasePresenter;
import com.quanonor.bsuw.base.IBaseView;

import retrofit2.Response;

public class ChatRoomPresenter extends BasePresenter<IBaseView> {

    /*获取聊天室用户在线数量*/
    public void getChatRoomUserOnline(String token, String limitId, String userID) {
        // A view must be attached, since onLoading is called on getView() without a null check;
        // limitId and userID reach the service in this order after the token.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .getChatRoomUserOnline(token, limitId, userID)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<ChatRoomOnlineBean>>() {
                    @Override
                    public void onNext(Response<ChatRoomOnlineBean> chatRoomOnlineBeanResponse) {
                        // A null response, or a view detached before the reply arrives, causes the
                        // result to be dropped without notice.
                        if (chatRoomOnlineBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(chatRoomOnlineBeanResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the message text is passed on, and it is null for exceptions
                        // created without one.
                        if (getView() != null) {
                            getView().onLoadFail(e.getMessage());
                        }
                    }
                });
    }

    /*获取单个环信聊天室信息*/
    public void getChatRoomListInfo(String token, String limitId) {
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .getChatRoomListInfo(token, limitId)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<ChatRoomListInfoBean>>() {
                    @Override
                    public void onNext(Response<ChatRoomListInfoBean> chatRoomListInfoBeanResponse) {
                        if (chatRoomListInfoBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(chatRoomListInfoBeanResponse);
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

    /*获取环信聊天室列表*/
    public void getChatRoomList(String token) {
        // Needs only the token; the whole list comes back as one ChatRoomListBean response.
        getView().onLoading();
        ApiFactoryV3.getwApi()
                .getChatRoomList(token)
                .compose(ApiUtils.getScheduler())
                .subscribe(new ApiSubscriber<Response<ChatRoomListBean>>() {
                    @Override
                    public void onNext(Response<ChatRoomListBean> chatRoomListBeanResponse) {
                        if (chatRoomListBeanResponse != null && getView() != null) {
                            getView().onLoadSuccess(chatRoomListBeanResponse);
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
