package com.quanonor.bsuw.home.view;

import android.view.View;

class MoreImgDetailsActivityClosure7 implements View.OnClickListener {
    final MoreImgDetailsActivity activity;

    MoreImgDetailsActivityClosure7(MoreImgDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showProgreesDialog("删除中...");
        activity.getPresenter().postDeleteBBS(activity.loginBean.getToken(), activity.order_id, activity.loginBean.getUser().getId());
    }
}
