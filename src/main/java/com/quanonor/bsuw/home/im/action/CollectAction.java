/*
 * Input-panel action that opens the collected-items screen, passing this chat's account and
 * session type as the "account" and "SessionType" extras.
 */
package com.quanonor.bsuw.home.im.action;

import android.content.Intent;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.activity.CollectImActivity;

/**
 * 收藏
 */
public class CollectAction extends BaseAction {
    public CollectAction() {
        super(R.mipmap.collect_im, R.string.input_panel_collect);
    }


    @Override
    public void onClick() {
        Intent intent=new Intent(getActivity(), CollectImActivity.class);
        intent.putExtra("account",getAccount());
        intent.putExtra("SessionType",getSessionType());
        getActivity().startActivity(intent);

    }


}
