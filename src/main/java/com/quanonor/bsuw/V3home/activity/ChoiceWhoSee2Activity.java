/*
 * Lets the user choose whom a post is shown to or hidden from, or whom to mention, and hands the
 * choice back to the caller as three id lists. onChoice records the tapped row in ChoiceType and
 * opens a ChoiceFriendDialog seeded with that row's earlier picks. The picks come back as a
 * ChoiceFriendEvent over EventBus, and onEventThread files them under ChoiceType. Each incoming
 * event first clears all id lists and texts, so after it only one of atList, whiteList and
 * blackList holds ids. Publishing returns the three lists through setResult and closes the screen.
 */
package com.quanonor.bsuw.V3home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.eventBean.ChoiceFriendEvent;
import com.quanonor.bsuw.V3util.fragmentDialog.ChoiceFriendDialog;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChoiceWhoSee2Activity extends BaseActivity implements IBaseView {
    private TextView tvAt, tvCanSee, tvNoSee, tvPublish;
    private ImageView ivOpen, ivAt, ivCanSee, ivNoSee;

    /**
     * Bean lists for each row; the reset helpers never clear them, so a reopened dialog is seeded
     * with that row's last picks.
     */
    private List<ChoiceFriendEvent.Bean> canSeeList;   //可见人
    private List<ChoiceFriendEvent.Bean> noSeeList;    //不可见人
    private List<ChoiceFriendEvent.Bean> remindList;   //@人
    /**
     * Set by onChoice to "CanSee", "At" or "NoSee" before a dialog opens, and read by
     * onEventThread to decide which row the returned picks belong to.
     */
    private String ChoiceType;  //操作类型

    /**
     * Comma-joined display names built while the picks are copied; each name gets a leading comma,
     * and substring(1) drops the first one before display.
     */
    private StringBuffer mSubAtlist, mSubWhitelist;
    /**
     * Ids returned to the caller under the extras "atList", "whiteList" and "blackList".
     */
    private List<Integer> atList, whiteList, blackList;


    @Override
    public int getViewLayoutId() {
        return R.layout.activity_choice_who_see2;
    }

    @Override
    public void initView() {
        // Dark status-bar icons on a white bar, with the content kept below the bar.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        ((TextView) findViewById(R.id.tv_title)).setText("对谁可见");

        ivOpen = findViewById(R.id.iv_open);
        ivAt = findViewById(R.id.iv_at);
        ivCanSee = findViewById(R.id.iv_can_see);
        ivNoSee = findViewById(R.id.iv_no_see);

        tvCanSee = findViewById(R.id.tv_can_see);
        tvAt = findViewById(R.id.tv_at);
        tvNoSee = findViewById(R.id.tv_no_see);
        tvPublish = findViewById(R.id.tv_publish);
    }


    @Override
    public void initData(Bundle bundle) {
        initChoice();

        // The ArrayList casts hold because initChoice creates these lists as ArrayList and they
        // are only cleared and appended to afterwards, never replaced.
        tvPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putIntegerArrayListExtra("atList", (ArrayList<Integer>) atList);
                intent.putIntegerArrayListExtra("whiteList", (ArrayList<Integer>) whiteList);
                intent.putIntegerArrayListExtra("blackList", (ArrayList<Integer>) blackList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });


    }


    //初始化选择数据
    private void initChoice() {
        canSeeList = new ArrayList<>();
        noSeeList = new ArrayList<>();
        remindList = new ArrayList<>();

        mSubWhitelist = new StringBuffer();
        mSubAtlist = new StringBuffer();

        whiteList = new ArrayList<>();
        blackList = new ArrayList<>();
        atList = new ArrayList<>();
        // Pairs with the unregister in onDestroy; without it no ChoiceFriendEvent posted on the
        // default bus would reach onEventThread.
        EventBus.getDefault().register(ChoiceWhoSee2Activity.this);
    }


    //选人
    public void onChoice(View view) {
        // Each picker row sets ChoiceType before its dialog opens, so the event that follows is
        // filed under that row; the dialog receives the row's previous picks under the key
        // "Choice".
        switch (view.getId()) {
            case R.id.rl_can_see:
                ChoiceType = "CanSee";
                ChoiceFriendDialog dialog = new ChoiceFriendDialog();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("Choice", (ArrayList<? extends Parcelable>) canSeeList);
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), "CanSee");
                break;

            case R.id.rl_at:
                ChoiceType = "At";
                ChoiceFriendDialog dialog2 = new ChoiceFriendDialog();
                Bundle bundle2 = new Bundle();
                bundle2.putParcelableArrayList("Choice", (ArrayList<? extends Parcelable>) remindList);
                dialog2.setArguments(bundle2);
                dialog2.show(getSupportFragmentManager(), "At");
                break;

            case R.id.rl_no_see:
                ChoiceType = "NoSee";
                ChoiceFriendDialog dialog3 = new ChoiceFriendDialog();
                Bundle bundle3 = new Bundle();
                bundle3.putParcelableArrayList("Choice", (ArrayList<? extends Parcelable>) noSeeList);
                dialog3.setArguments(bundle3);
                dialog3.show(getSupportFragmentManager(), "NoSee");
                break;

            // Choosing open to all empties every id list and text and ticks only the open box, so
            // publishing then returns three empty lists.
            case R.id.rl_open:
                AllChoiceListClear();
                AllChoiceFalse();
                ivOpen.setImageResource(R.mipmap.choice_box_true);
                break;
        }
    }

    //EventBus监听  回调数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventThread(ChoiceFriendEvent event) {
        // Both reset helpers run before the new picks are copied, so picking for one row discards
        // any picks made for another row.
        if (event != null) {
            AllChoiceFalse();
            AllChoiceListClear();
            if (ChoiceType.equals("At")) {
                ivAt.setImageResource(R.mipmap.choice_box_true);
                remindList = event.getList();
                // Example: picks with ids 3 and 8 named A and B give atList [3, 8] and mSubAtlist
                // ",A,B", shown as "A,B".
                for (int i = 0; i < remindList.size(); i++) {
                    atList.add(remindList.get(i).getId());
                    mSubAtlist.append("," + remindList.get(i).getName());
                }
                tvAt.setText(mSubAtlist.substring(1));
            } else if (ChoiceType.equals("CanSee")) {
                ivCanSee.setImageResource(R.mipmap.choice_box_true);
                canSeeList = event.getList();
                for (int i = 0; i < canSeeList.size(); i++) {
                    whiteList.add(canSeeList.get(i).getId());
                    mSubWhitelist.append("," + canSeeList.get(i).getName());
                }
                tvCanSee.setText(mSubWhitelist.substring(1));
            } else if (ChoiceType.equals("NoSee")) {
                ivNoSee.setImageResource(R.mipmap.choice_box_true);
                noSeeList = event.getList();
                for (int i = 0; i < noSeeList.size(); i++) {
                    blackList.add(noSeeList.get(i).getId());
                    mSubWhitelist.append("," + noSeeList.get(i).getName());
                }
                tvNoSee.setText(mSubWhitelist.substring(1));
            }
        }
    }


    //清空上次选择数据
    private void AllChoiceListClear() {
        // Resets ids, name buffers and row texts, but leaves the bean lists that seed the dialogs.
        atList.clear();
        whiteList.clear();
        blackList.clear();
        mSubAtlist.setLength(0);
        mSubWhitelist.setLength(0);
        tvAt.setText("");
        tvNoSee.setText("");
        tvCanSee.setText("");
    }

    //状态恢复初始化
    private void AllChoiceFalse() {
        // Unticks all four boxes, including open; callers tick the chosen box afterwards.
        ivOpen.setImageResource(R.mipmap.choice_box_false);
        ivAt.setImageResource(R.mipmap.choice_box_false);
        ivCanSee.setImageResource(R.mipmap.choice_box_false);
        ivNoSee.setImageResource(R.mipmap.choice_box_false);
    }

    /**
     * This activity makes no presenter request, so these callbacks do nothing.
     */
    @Override
    public void onLoadSuccess(Object o) {

    }

    @Override
    public void onLoadFail(String msg) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps EventBus from holding and calling into the destroyed activity.
        EventBus.getDefault().unregister(ChoiceWhoSee2Activity.this);
    }

}
