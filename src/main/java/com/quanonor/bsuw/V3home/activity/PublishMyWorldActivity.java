/*
 * Hosts one of two publishing fragments in fl_publish_type, chosen by the class_id extra: "order"
 * shows the long-text fragment and any other value shows the short-text one. The two static start
 * methods build the launching intent, and initData copies its extras into public fields before
 * showing the fragment and setting the title. The header publish button hands the action to
 * whichever fragment is showing. onLoadSuccess and onLoadFail have empty bodies.
 */
package com.quanonor.bsuw.V3home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.fragment.DynamicTypeFragment;
import com.quanonor.bsuw.V3home.fragment.LongTextType2Fragment;
import com.quanonor.bsuw.V3home.presenter.ArticlePresenter;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;

import retrofit2.Response;

/**
 * 发布长文或短文
 */
public class PublishMyWorldActivity extends BaseActivity<IBaseView, ArticlePresenter> implements IBaseView<Response> {

    private RelativeLayout rlPublish;

    //发布类型，"order" 为长文
    public String class_id;
    //是否是草稿
    public boolean isReadDraft;
    //是否是综合任务
    public boolean isTask;
    //任务流程id
    public int stage_id;
    //长文Fragment
    private LongTextType2Fragment longTextTypeFragment;
    //短文Fragment
    private DynamicTypeFragment dynamicTypeFragment;
    //发布类型标题
    private TextView tvPublishType;


    /**
     * Only class_id and isReadDraft are put, so initData reads isTask as false and stage_id as 0.
     */
    public static void actionStart(Context context, String class_id, boolean isReadDraft) {
        Intent intent = new Intent(context, PublishMyWorldActivity.class);
        intent.putExtra("class_id", class_id);
        intent.putExtra("isReadDraft", isReadDraft);

        context.startActivity(intent);

    }

    /**
     * 综合任务流程发布
     * @param context
     * @param class_id
     * @param isTask
     * @param stage_id
     */
    public static void actionIntegrateStart(Context context, String class_id, boolean isTask,int stage_id) {
        // isReadDraft is not put here, so initData reads it as false.
        Intent intent = new Intent(context, PublishMyWorldActivity.class);
        intent.putExtra("class_id", class_id);
        intent.putExtra("isTask", isTask);
        intent.putExtra("stage_id",stage_id);
        context.startActivity(intent);

    }


    @Override
    public int getViewLayoutId() {
        return R.layout.activity_publish_my_world;
    }

    @Override
    public void initView() {
        //定义状态栏
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .keyboardEnable(true)
                .init();
        rlPublish = (RelativeLayout) findViewById(R.id.rl_publish);
        tvPublishType = (TextView) findViewById(R.id.tv_publish_type);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        class_id = getIntent().getStringExtra("class_id");
        isReadDraft = getIntent().getBooleanExtra("isReadDraft",false);
        isTask = getIntent().getBooleanExtra("isTask",false);//是否是综合任务
        // class_id must be present, because equals is called on it right after this line. Both
        // start methods put it.
        stage_id = getIntent().getIntExtra("stage_id",0);//综合任务流程id
        //默认是动态
        if (class_id.equals("order")) {
            showFragment(2);
            tvPublishType.setText("发布长文");
        } else {
            showFragment(1);
            tvPublishType.setText("发布短文");
        }

        // 监听
        setListener();
    }

    /**
     * 设置监听
     */
    private void setListener() {
        rlPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果当前是短文状态
                if (dynamicTypeFragment != null && dynamicTypeFragment.isVisible()) {
                    // When the short-text fragment exists and is visible, the click runs its
                    // PublishCheck. In every other case the long-text fragment's Publish is
                    // called, which needs that fragment to be non-null.
                    dynamicTypeFragment.PublishCheck();
                } else {
                    longTextTypeFragment.Publish();
                }
            }
        });
    }

    /**
     * 根据fragment的类型的显示
     *
     * @param type 1 短文，2 长文
     */
    private void showFragment(int type) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (dynamicTypeFragment == null) {
            // Looking fragments up by tag picks up instances the FragmentManager restored after
            // the activity was recreated, so the add below does not put a second copy into the
            // container.
            dynamicTypeFragment = (DynamicTypeFragment) getSupportFragmentManager().findFragmentByTag("DynamicTypeFragment");
        }
        if (longTextTypeFragment == null) {
            longTextTypeFragment = (LongTextType2Fragment) getSupportFragmentManager().findFragmentByTag("LongTextType2Fragment");
        }

        //隐藏
        hideFragment(fragmentTransaction);

        // After both known fragments are hidden, the chosen type is added on first use or simply
        // shown again. Any type other than 1 or 2 leaves both hidden but still commits.
        switch (type) {

            case 1:
                if (dynamicTypeFragment == null) {
                    dynamicTypeFragment = new DynamicTypeFragment();
                    fragmentTransaction.add(R.id.fl_publish_type, dynamicTypeFragment, "DynamicTypeFragment");
                } else {
                    fragmentTransaction.show(dynamicTypeFragment);
                }
                break;

            case 2:

                if (longTextTypeFragment == null) {
                    longTextTypeFragment = new LongTextType2Fragment();
                    fragmentTransaction.add(R.id.fl_publish_type, longTextTypeFragment, "LongTextType2Fragment");
                } else {
                    fragmentTransaction.show(longTextTypeFragment);
                }
                break;
        }

        fragmentTransaction.commit();
    }

    // 隐藏所有Fragment
    private void hideFragment(FragmentTransaction fragmentTransaction) {
        // Each fragment is hidden only if it exists, so the first call, when neither fragment
        // exists, adds no operations.
        if (dynamicTypeFragment != null) {
            fragmentTransaction.hide(dynamicTypeFragment);
        }

        if (longTextTypeFragment != null) {
            fragmentTransaction.hide(longTextTypeFragment);
        }
    }


    @Override
    public void onLoadSuccess(Response response) {

    }

    @Override
    public void onLoadFail(String msg) {

    }
}
