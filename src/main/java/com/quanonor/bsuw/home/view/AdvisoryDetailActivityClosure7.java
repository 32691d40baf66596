package com.quanonor.bsuw.home.view;

import android.view.View;

class AdvisoryDetailActivityClosure7 implements View.OnClickListener {
    final AdvisoryDetailActivity activity;

    AdvisoryDetailActivityClosure7(AdvisoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showProgreesDialog("删除中...");
        activity.getPresenter().postDeleteBBS(activity.loginBean.getToken(), activity.orderId, activity.loginBean.getUser().getId());
    }
}
