/*
 * Shows a token amount passed in the intent, picks one of three tier images for it, and pairs
 * three tab rows with a three-page ViewPager of TokenExplainFragment. Tapping a row and swiping a
 * page both call resetChoice and then show one marker, which keeps the rows and pages in step with
 * a single marker visible. The presenter callbacks are left empty.
 */
package com.quanonor.bsuw.V3home.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.TabLayoutAdapter;
import com.quanonor.bsuw.V3home.fragment.TokenExplainFragment;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class TokenDetailActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response>, View.OnClickListener {
    @Override
    public void onLoadFail(String msg) {

    }

    @Override
    public void onLoadSuccess(Response data) {

    }
    /**
     * Amount read from the "token" extra; it is 0 when the extra is absent.
     */
    private int token;
    private TextView tvToken;
    private ImageView ivToken;
    private RelativeLayout rlBelow1;
    private RelativeLayout rlBelow2;
    private RelativeLayout rlAbove2;
    private ImageView subBelow1;
    private ImageView subBelow2;
    private ImageView subAbove2;
    private ViewPager vpToken;

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();

        ((TextView)findViewById(R.id.tv_title)).setText("Token");
        tvToken = findViewById(R.id.tv_token);
        ivToken = findViewById(R.id.iv_token);
        rlBelow1 = findViewById(R.id.rl_below_1000);
        subBelow1 = findViewById(R.id.sub_below_1000);
        rlBelow2 = findViewById(R.id.rl_below_2000);
        subBelow2 = findViewById(R.id.sub_below_2000);
        rlAbove2 = findViewById(R.id.rl_above_2000);
        subAbove2 = findViewById(R.id.sub_above_2000);
        vpToken = findViewById(R.id.vp_token);
        rlBelow1.setOnClickListener(this);
        rlBelow2.setOnClickListener(this);
        rlAbove2.setOnClickListener(this);
    }
    private TokenExplainFragment below1, below2, above2;
    @Override
    public void initData(Bundle savedInstanceState) {

        token = getIntent().getIntExtra("token", 0);
        Log.e("TAG", "onClick: "+token);
        tvToken.setText(""+token);
        // Each tier includes its upper bound: 1000 gives below_1000, 1500 gives below_2000, and
        // 2001 gives above_2000. Zero and negative amounts fall in the first tier.
        if (token <= 1000){
            ivToken.setImageResource(R.mipmap.token_below_1000);
        }else if (token <= 2000){
            ivToken.setImageResource(R.mipmap.token_below_2000);
        }else {
            ivToken.setImageResource(R.mipmap.token_above_2000);
        }

        // Fragments are built with 1 to 3 in the same order as the rows and switch cases, so page
        // indexes 0 to 2 line up with them.
        below1 = new TokenExplainFragment(1);
        below2 = new TokenExplainFragment(2);
        above2 = new TokenExplainFragment(3);
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        fragments.add(below1);
        fragments.add(below2);
        fragments.add(above2);
        // These titles go only to the adapter; the clickable rows are separate views from the
        // layout.
        titles.add("below1");
        titles.add("below2");
        titles.add("above2");
        TabLayoutAdapter adapter = new TabLayoutAdapter(getSupportFragmentManager(), 1, fragments, titles);
        vpToken.setAdapter(adapter);
        vpToken.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe hides every marker and then shows the one for the new page, the same
                // update that onClick makes for a tap.
                resetChoice();
                switch (position){
                    case 0:
                        subBelow1.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        subBelow2.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        subAbove2.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // A tap hides every marker, moves the pager to the matching page and shows that page's
        // marker. When the page actually changes, setCurrentItem also fires onPageSelected, which
        // repeats the same marker update.
        resetChoice();
        switch (v.getId()){
            case R.id.rl_below_1000:
                vpToken.setCurrentItem(0);
                subBelow1.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_below_2000:
                vpToken.setCurrentItem(1);
                subBelow2.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_above_2000:
                vpToken.setCurrentItem(2);
                subAbove2.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Hides all three markers; each caller then shows exactly one.
     */
    private void resetChoice() {
        subBelow1.setVisibility(View.GONE);
        subBelow2.setVisibility(View.GONE);
        subAbove2.setVisibility(View.GONE);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_token_detail;
    }
}
