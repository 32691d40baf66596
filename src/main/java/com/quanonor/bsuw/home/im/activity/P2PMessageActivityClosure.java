package com.quanonor.bsuw.home.im.activity;

import android.util.Log;
import android.view.View;

import com.quanonor.bsuw.V3model.TemporaryInfoBean;
import com.quanonor.bsuw.api.ApiSubscriber;

import retrofit2.Response;

class P2PMessageActivityClosure extends ApiSubscriber<Response<TemporaryInfoBean>> {

    private final P2PMessageActivity activity;

    P2PMessageActivityClosure(P2PMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(Response<TemporaryInfoBean> response) {

        Log.e("TAG", "TemporaryInfoBean..." + response);

        if (response != null) {
            activity.onLoadSuccess(response);
        }
        if (response != null && response.body() != null) {

            Log.e("TAG", "TemporaryInfoBean...friend..." + response.body().getFriend());

            if (response.body().getFriend() == 0) {
                activity.ll_close_chat.setVisibility(View.GONE);
            } else {
                activity.ll_close_chat.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        activity.onLoadFail(t.getMessage());
    }
}
