/*
 * Input-panel action that opens a contract list page in WebActivity, passing the current account
 * as the user_id query parameter in the "url" extra.
 */
package com.quanonor.bsuw.home.im.action;

import android.content.Intent;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.WebActivity;

/**
 * 合约
 */
public class HeYueAction extends BaseAction {

    public HeYueAction() {
        super(R.mipmap.heyue_action, R.string.input_panel_heyue);
    }

    @Override
    public void onClick() {
        Intent intent=new Intent(getActivity(), WebActivity.class);
        intent.putExtra("url","http://contract.example/list.html?user_id="+getAccount());
        getActivity().startActivity(intent);

    }


}
