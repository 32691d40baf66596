/*
 * Lets the user pick who can see a post: everyone, only themselves, a chosen set of friends, or
 * everyone except a chosen set. Picking a friend list starts ContactSelectActivity, and the chosen
 * friends come back as a ChoiceFriendEvent over EventBus, which is why the activity registers in
 * initData and unregisters in onDestroy. The selection is kept in onlyMe and two comma-prefixed id
 * buffers, and the finish button returns them to the caller as a RESULT_OK intent.
 */
package com.quanonor.bsuw.home.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.activity.ContactSelectActivity;
import com.quanonor.bsuw.home.model.eventBean.ChoiceFriendEvent;
import com.quanonor.bsuw.home.presenter.PublishPresenter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class OpenToWhoActivity extends BaseActivity<IBaseView,PublishPresenter> implements IBaseView<Response> {
    private RadioButton mRbPublishChoiceAll;
    private RadioButton mRbPublishChoiceMe;
    private Button mBtnFinish;
    /**
     * Starts true, so finishing without making any choice returns a private setting.
     */
    private boolean onlyMe = true;
    /**
     * Each id is stored with a leading comma, e.g. ids 5 and 9 give ",5,9"; at most one of the two
     * buffers holds ids at a time.
     */
    private StringBuffer mSubWhitelist;
    private StringBuffer mSubBlacklist;
//保存指定可见选择的好友信息
    private ChoiceFriendEvent choiceFriendEvent;
    /**
     * The last event received while choosing the excluded friends, kept so that selection can be
     * sent back when the list is reopened.
     */
    private ChoiceFriendEvent choiceBlacklistEvent;
    /**
     * Set to white or black when a friend list is opened; it tells the event handler which buffer
     * and which saved event the incoming selection belongs to.
     */
    private String ChoiceType;

    @Override
    public void initView() {
        mRbPublishChoiceAll = $(R.id.rb_publish_choice_all);
        mRbPublishChoiceMe = $(R.id.rb_publish_choice_me);
        mBtnFinish = $(R.id.btn_finish);
        mSubWhitelist = new StringBuffer();
        mSubBlacklist = new StringBuffer();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);

        //设置完成键监听，点击将权限返回发布界面
        mBtnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("onlyMe", onlyMe);
                // substring(1) drops the leading comma, so ",5,9" is returned as "5,9"; an empty
                // buffer returns an empty string.
                intent.putExtra("whitelist", mSubWhitelist.length() > 0 ? mSubWhitelist.substring(1) : "");
                intent.putExtra("blacklist", mSubBlacklist.length() > 0 ? mSubBlacklist.substring(1) : "");
                OpenToWhoActivity.this.setResult(Activity.RESULT_OK, intent);
                OpenToWhoActivity.this.finish();
            }
        });
    }

    public void onVisible(View view) {
        // Chosen by the id of the tapped row; the public and private rows reset both id buffers,
        // so no friend list survives a switch.
        switch (view.getId()) {
            case R.id.rl_publish_choice_all://公开
                onlyMe = false;
                mRbPublishChoiceAll.setChecked(true);
                mRbPublishChoiceMe.setChecked(false);
                mSubWhitelist.setLength(0);
                mSubBlacklist.setLength(0);
                break;
            case R.id.rl_publish_choice_me://私密
                onlyMe = true;
                mRbPublishChoiceMe.setChecked(true);
                mRbPublishChoiceAll.setChecked(false);
                mSubWhitelist.setLength(0);
                mSubBlacklist.setLength(0);
                break;
            case R.id.rl_publish_choice_appoint:
                onlyMe = false;
                ChoiceType = "white";
//     跳转到好友选择界面
                Intent openforMe = new Intent(this, ContactSelectActivity.class);
                openforMe.putExtra("type", 1);
                // A length above 1 means at least one id was appended, so the earlier selection is
                // passed back as the preselected choice.
                if (mSubWhitelist.length()>1) {
                    openforMe.putParcelableArrayListExtra("choice", (ArrayList<? extends Parcelable>) choiceFriendEvent.getList());
                }
                startActivity(openforMe);
                break;
            case R.id.rl_publish_choice_blacklist:
                onlyMe = false;
                ChoiceType = "black";
                Intent unOpenforMe = new Intent(this, ContactSelectActivity.class);
                unOpenforMe.putExtra("type", 1);
                if (mSubBlacklist.length()>1) {
                    unOpenforMe.putParcelableArrayListExtra("choice", (ArrayList<? extends Parcelable>) choiceBlacklistEvent.getList());
                }
                startActivity(unOpenforMe);
                break;

        }
    }

    /**
     * 接收好友选择结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChoiceFriendEvent choiceFriendEvent) {
        if (choiceFriendEvent != null) {
            // Both radio buttons and both buffers are cleared first, so the new list replaces any
            // earlier one and also empties the other list.
            mRbPublishChoiceAll.setChecked(false);
            mRbPublishChoiceMe.setChecked(false);
            mSubBlacklist.setLength(0);
            mSubWhitelist.setLength(0);
            if (ChoiceType.equals("white")) {
                this.choiceFriendEvent = choiceFriendEvent;
                for (ChoiceFriendEvent.bean bean : choiceFriendEvent.getList()) {
                    mSubWhitelist.append("," + bean.getId());
                }}
            else if(ChoiceType.equals("black")) {
                this.choiceBlacklistEvent = choiceFriendEvent;
                for (ChoiceFriendEvent.bean bean : choiceFriendEvent.getList()) {
                    mSubBlacklist.append("," + bean.getId());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super .onDestroy();
//反注册
        EventBus . getDefault () . unregister ( this );
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_open_to_who;
    }

    @Override
    public void onLoadSuccess(Response data) {

    }

    @Override
    public void onLoadFail(String data) {

    }
}
