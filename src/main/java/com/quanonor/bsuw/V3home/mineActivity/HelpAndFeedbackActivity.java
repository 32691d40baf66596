/*
 * Shows a help screen with two expandable question-and-answer lists and two links to other
 * screens. initView finds the views and sets the title; initData, which relies on those views
 * already being found, builds each list from fixed text and binds it through its own HelpAdapter
 * with a LinearLayoutManager. It also wires the feedback and report texts to start
 * FeedbackActivity and ReportRecordActivity. Each list holds Level0 question entries, each
 * carrying one Level1 answer as its sub-item, and nothing is fetched from the presenter to fill
 * them.
 */
package com.quanonor.bsuw.V3home.mineActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.ReportRecordActivity;
import com.quanonor.bsuw.V3home.adapter.HelpAdapter;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

@CreatePresenter(UserPresenter.class)
public class HelpAndFeedbackActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {
    private RecyclerView rvFAQ;
    private RecyclerView rvHelp;
    private TextView tvFeedback;
    private TextView tvReport;

    /**
     * Each list is paired with the adapter built over it, filled once in initData and not changed
     * afterwards by the shown code.
     */
    private List<MultiItemEntity> faqList;
    private HelpAdapter faqAdapter;
    private List<MultiItemEntity> helpList;
    private HelpAdapter helpAdapter;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_help_and_feedback;
    }

    @Override
    public void initView() {
        // A white status bar needs dark status-bar icons to stay readable, and fitsSystemWindows
        // keeps the content from being drawn beneath the bar.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true).statusBarColor(R.color.white)
                .init();
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText("帮助与反馈");
        rvFAQ = findViewById(R.id.rv_faq);
        rvHelp = findViewById(R.id.rv_help);
        tvFeedback = findViewById(R.id.tv_feedback);
        tvReport = findViewById(R.id.tv_report);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // rvFAQ is bound to the common-problem list and rvHelp to the usage list, so swapping the
        // two builder calls would swap which section shows which questions.
        faqList = getCommonList();
        faqAdapter = new HelpAdapter(faqList);
        rvFAQ.setLayoutManager(new LinearLayoutManager(this));
        rvFAQ.setAdapter(faqAdapter);

        helpList = getHelpList();
        helpAdapter = new HelpAdapter(helpList);
        rvHelp.setLayoutManager(new LinearLayoutManager(this));
        rvHelp.setAdapter(helpAdapter);


        // Both handlers only start another screen and pass no extras, so those screens get nothing
        // from this one.
        tvFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(HelpAndFeedbackActivity.this, FeedbackActivity.class);
                startActivity(i);
            }
        });


        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(HelpAndFeedbackActivity.this, ReportRecordActivity.class);
                startActivity(i);
            }
        });
    }


    /**
     * Builds three top-level questions, each holding exactly one answer. Only the Level0 entries
     * go into the returned list, so the answers are reached through their question's sub-items
     * rather than appearing as flat rows.
     */
    private List<MultiItemEntity> getHelpList() {
        List<MultiItemEntity> res = new ArrayList<>();
        Level0 level0 = new Level0("1.怎么提升Token值");
        level0.addSubItem(new Level1("1.通提添加Token值高的人脉以及社交质量等\n2.发布更多更好的文章。"));
        Level0 level12 = new Level0("2.怎么提升自己的人脉");
        level12.addSubItem(new Level1("1.提升自己的Token值\n2.通过名片转发等来提升自己的人脉。"));
        Level0 level13 = new Level0("3.怎么添加人脉");
        level13.addSubItem(new Level1("通过手机号搜索或人脉导航等进行添加"));
        res.add(level0);
        res.add(level12);
        res.add(level13);
        return res;
    }


    /**
     * Same shape as getHelpList: three questions with one answer each. The \n breaks inside the
     * answers stay in the text as line breaks.
     */
    private List<MultiItemEntity> getCommonList() {
        List<MultiItemEntity> res = new ArrayList<>();
        Level0 level0 = new Level0("1.接收不到短信验证码");
        level0.addSubItem(new Level1("如果您收不到验证码\n" +
                "建议您先按照如下几点方式自行排查一下:\n" +
                "1.是否恰巧欠费停机导致收不到;\n" +
                "2.是否处于信号不好的环境;\n" +
                "3.短信箱是否已经满;\n" +
                "4.是否有拦截软件;\n" +
                "5.尝试重启手机，或者把手机卡换一个手机;\n" +
                "6.短时间内是否有多次操作接收验证码。"));
        Level0 level11 = new Level0("2.如何修改密码");
        level11.addSubItem(new Level1("登录示例应用后，您可以在【设置】-【账号与安全】-【登录密码】中修改密码，" +
                "或者您在登录过程中通过忘记密码来重新设置密码。"));
        Level0 level12 = new Level0("3.如何更换绑定手机号");
        level12.addSubItem(new Level1("登录示例应用后，为了保护您的账号安全，暂时无法更换绑定手机号，如您因手机号更换无法使用账户，" +
                "请您填写意见反馈或拨打客服电话进行沟通，解决您的问题。"));
        res.add(level0);
        res.add(level11);
        res.add(level12);
        return res;
    }

    @Override
    public void onLoadSuccess(Response data) {

    }

    @Override
    public void onLoadFail(String errCode) {

    }


    /**
     * Answer entry: a leaf reporting item type 1, stored only as a sub-item of a Level0.
     */
    public class Level1 implements MultiItemEntity {
        String key;

        public Level1(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        @Override
        public int getItemType() {
            return 1;
        }
    }

    /**
     * Question entry: AbstractExpandableItem holds its answers as sub-items. Item type 0 tells it
     * apart from Level1's 1 in the same list, and level 0 marks it as the top of the expansion
     * hierarchy.
     */
    public class Level0 extends AbstractExpandableItem<Level1> implements MultiItemEntity {
        String key;

        public Level0(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public int getLevel() {
            return 0;
        }
    }


}
