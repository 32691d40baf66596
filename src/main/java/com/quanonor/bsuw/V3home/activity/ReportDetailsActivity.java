/*
 * Shows the details of one report. initData reads the report id from the launching Intent and asks
 * UserPresenter for it, sending the stored token. onLoadSuccess then draws the progress icons and
 * the result panel from the status that comes back. onLoadSuccess writes into the view fields
 * bound in initView, so those fields stay null until initView has run. When a response carries an
 * authorization header, that value replaces the cached access token.
 */
package com.quanonor.bsuw.V3home.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.V3model.ReportDetailsBean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;

import retrofit2.Response;

@CreatePresenter(UserPresenter.class)
public class ReportDetailsActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {
    private ImageView ivReportPlan;
    private FrameLayout flHint;
    private RelativeLayout rlDetails;
    private TextView tvReportName;
    private TextView tvReportResult;
    private TextView tvReportPunish;
    private ImageView ivPlan1;
    private ImageView ivPlan2;
    private View vPlan;

    /**
     * Taken from the "report_id" Intent extra; getStringExtra gives null when the extra is absent.
     */
    private String report_id;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_report_details;
    }

    @Override
    public void initView() {
        // Gives a white status bar with dark icons, with content laid out below the system
        // windows.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        TextView title = findViewById(R.id.tv_title);
        title.setText("举报详情");
        ivReportPlan = findViewById(R.id.iv_report_plan);
        flHint = findViewById(R.id.fl_hint);
        rlDetails = findViewById(R.id.rl_details);
        tvReportName = findViewById(R.id.tv_report_name);
        tvReportResult = findViewById(R.id.tv_report_result);
        tvReportPunish = findViewById(R.id.tv_report_punish);
        ivPlan1 = findViewById(R.id.iv_plan1);
        ivPlan2 = findViewById(R.id.iv_plan2);
        vPlan = findViewById(R.id.v_plan);


    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // userToken is read on the next line, so the token setup has to come first.
        initToken();
        report_id = getIntent().getStringExtra("report_id");
        // The header value is the token type and access token joined by one space, for example
        // "Bearer abc123".
        getPresenter().ReportDetails(userToken.getToken_type() + " " + userToken.getAccess_token(), report_id);

    }

    @Override
    public void onLoadSuccess(Response response) {
        if (response.headers().get("authorization") != null) {
            // substring(7) drops the first seven characters of the header, so "Bearer xyz" becomes
            // "xyz". Saving it under "userToken" lets later requests use the refreshed token.
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        if (response.code() == 200){
            ReportDetailsBean reportDetailsBean= (ReportDetailsBean) response.body();
            // "wait" greys the connector and both step icons, and "understand" greys only the
            // second icon. "fail" and "ban" hide the hint, show the details panel and fill in the
            // username and the ban mark. Any other status leaves the layout's defaults in place.
            switch (reportDetailsBean.getData().getStatus()){
                case "wait":
                    ivReportPlan.setImageResource(R.mipmap.report_wait);
                    vPlan.setBackgroundColor(Color.parseColor("#CCCCCC"));
                    ivPlan1.setImageResource(R.mipmap.choice_blue_false);
                    ivPlan2.setImageResource(R.mipmap.choice_blue_false);
                    break;
                case "understand":
                    ivReportPlan.setImageResource(R.mipmap.report_understand);
                    ivPlan2.setImageResource(R.mipmap.choice_blue_false);
                    break;
                case "fail":
                    ivReportPlan.setImageResource(R.mipmap.report_fail);
                    flHint.setVisibility(View.GONE);
                    rlDetails.setVisibility(View.VISIBLE);
                    tvReportName.setText(reportDetailsBean.getData().getIllegal_username());
                    tvReportResult.setText("举报失败");
                    tvReportPunish.setText(reportDetailsBean.getData().getBan().getData().getMark());
                    break;
                case "ban":
                    ivReportPlan.setImageResource(R.mipmap.report_ban);
                    flHint.setVisibility(View.GONE);
                    rlDetails.setVisibility(View.VISIBLE);
                    tvReportName.setText(reportDetailsBean.getData().getIllegal_username());
                    tvReportResult.setText("已处罚");
                    tvReportPunish.setText(reportDetailsBean.getData().getBan().getData().getMark());
                    break;
            }
        }else {
            // Responses other than 200 are passed to ErrorBean.ShowError with this activity.
            ErrorBean.ShowError(response,this);
        }

    }

    /**
     * The failure message is ignored, so the screen keeps its initial layout.
     */
    @Override
    public void onLoadFail(String msg) {

    }
}
