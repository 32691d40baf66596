package com.quanonor.bsuw.home.view;

import android.view.View;

class BBSDetailActivityClosure7 implements View.OnClickListener {
    final BBSDetailActivity activity;

    BBSDetailActivityClosure7(BBSDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showProgreesDialog("删除中...");
        activity.getPresenter().postDeleteBBS(activity.loginBean.getToken(), activity.orderId, activity.loginBean.getUser().getId());
    }
}
