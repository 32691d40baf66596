/*
 * Runs an eight-slot prize draw: it loads the prize list and tile images, and lets the user start
 * a draw by tapping the frame. Tapping is allowed only when the draw is open and draws remain.
 * Tapping sends a draw request and disables the frame. When the award arrives, setWuID finds its
 * slot and sets a stop step two full rounds later. startCJ and showView then chain Handler
 * callbacks that move a highlight overlay one slot per step, with a growing delay. index, sudu and
 * stopIndex hold the spin state and are reset when it stops.
 */
package com.quanonor.bsuw.V3home.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.presenter.IntegratePresenter;
import com.quanonor.bsuw.V3model.IntegrateLotteryInfoBean;
import com.quanonor.bsuw.V3model.TokenTaskAwardBean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

@CreatePresenter(IntegratePresenter.class)
public class IntegrateLotteryActivity extends BaseActivity<IBaseView, IntegratePresenter> implements IBaseView<Response> {
    private ImageView iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv8;
    private ImageView ivCover1, ivCover2, ivCover3, ivCover4, ivCover5, ivCover6, ivCover7, ivCover8;
    private FrameLayout flLottery;
    /**
     * imgList and coverList list the tiles and their overlays in the same order, so prize i, tile
     * i and overlay i share one slot; spin steps map onto them with % 8.
     */
    private List<ImageView> imgList;
    private List<ImageView> coverList;
    /**
     * Stays null until the info response arrives, so taps before then are reported as "not open".
     */
    private IntegrateLotteryInfoBean lotteryInfoBean;
    /**
     * Holds the latest draw result; showView reads its text when the spin stops.
     */
    private TokenTaskAwardBean awardBean;

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarView(R.id.top_view)
                .init();
        iv1 = findViewById(R.id.iv_1);
        iv2 = findViewById(R.id.iv_2);
        iv3 = findViewById(R.id.iv_3);
        iv4 = findViewById(R.id.iv_4);
        iv5 = findViewById(R.id.iv_5);
        iv6 = findViewById(R.id.iv_6);
        iv7 = findViewById(R.id.iv_7);
        iv8 = findViewById(R.id.iv_8);
        ivCover1 = findViewById(R.id.iv_cover1);
        ivCover2 = findViewById(R.id.iv_cover2);
        ivCover3 = findViewById(R.id.iv_cover3);
        ivCover4 = findViewById(R.id.iv_cover4);
        ivCover5 = findViewById(R.id.iv_cover5);
        ivCover6 = findViewById(R.id.iv_cover6);
        ivCover7 = findViewById(R.id.iv_cover7);
        ivCover8 = findViewById(R.id.iv_cover8);
        flLottery = findViewById(R.id.fl_lottery);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        // Must run after initView's findViewById calls, or the lists would hold nulls.
        initList();
        setListener();
        // The auth header is the token type and the access token joined by a space.
        getPresenter().IntegrateLotteryInfo(userToken.getToken_type() + " " + userToken.getAccess_token());
    }

    private void setListener() {
        flLottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lotteryInfoBean == null || !lotteryInfoBean.getData().isLuckyDraw()) {
                    ShowToast("抽奖活动暂未开启");
                } else {
                    if (lotteryInfoBean.getData().getLeftover() <= 0) {
                        ShowToast("您剩余的抽奖次数不足");
                    } else {
                        getPresenter().IntegrateLottery(userToken.getToken_type() + " " + userToken.getAccess_token());
                        // Stays disabled until showView's final delayed callback re-enables it, so
                        // no second draw can start mid-spin.
                        flLottery.setEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    public void onLoadFail(String msg) {
    }

    @Override
    public void onLoadSuccess(Response response) {
        // A returned authorization header carries a new token; everything after its first seven
        // characters is kept and cached for later requests.
        if (response.headers().get("authorization") != null) {
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        if (response.code() == 200) {
            if (response.body() instanceof IntegrateLotteryInfoBean) {
                lotteryInfoBean = (IntegrateLotteryInfoBean) response.body();
                // Prize i is drawn into tile i, so the list must not exceed the eight tiles.
                for (int i = 0; i < lotteryInfoBean.getData().getList().size(); i++) {
                    ImageUtils.LoadImage(imgList.get(i), lotteryInfoBean.getData().getList().get(i).getUri());
                }
            } else if (response.body() instanceof TokenTaskAwardBean) {
                awardBean = (TokenTaskAwardBean) response.body();
                setWuID(awardBean.getData().getAward_id());
                // The remaining count is lowered locally, so the next tap's check sees it without
                // reloading the info.
                lotteryInfoBean.getData().setLeftover(lotteryInfoBean.getData().getLeftover() - 1);
            }
        } else {
            ErrorBean.ShowError(response, this);
        }
    }

    /**
     * Shared spin state; the final step resets it, so the next draw starts at slot 0 with a 100 ms
     * delay.
     */
    Handler handler = new Handler();
    int index = 0;//当前转到的位置
    int sudu = 100;//默认速度
    int stopIndex = 0;//停止的位置

    private void setWuID(int awardID) {
        int position = 0;
        // If several prizes share the award id, the last match wins; with no match the spin stops
        // on slot 0.
        for (int i = 0; i < lotteryInfoBean.getData().getList().size(); i++) {
            if (awardID == lotteryInfoBean.getData().getList().get(i).getAward_id()) {
                position = i;
            }
        }
        // Example: an award in slot 3 gives stopIndex 19, so steps 1..19 visit slots 1..7, 0..7,
        // 0..3 and end on 3 (19 % 8).
        position = 8 * 2 + position;//+16是为了先转两圈再停到中奖位置
        stopIndex = position;//设置stopIndex 的值为前台数据中奖动画的值
        // index starts at 0, so slot 0 is lit before the first step.
        coverList.get(0).setVisibility(View.VISIBLE);
        startCJ();
    }

    Runnable runnable;

    private void startCJ() {
        if (index > 6) {//从第七位开始减速
            // Example with stopIndex 19: 900/19 - 7 ≈ 40.37. The compound assignment truncates to
            // int, so the delay goes 100, 140, 180, and so on once index passes 6.
            float gewei = 900f / stopIndex - 7;
            sudu += gewei;//用总的转盘转的速度除以stopIndex 中奖的位置，结果就是每次减速增加的延迟毫秒数。
        }
        // Each run either moves one slot and reschedules through startCJ, which picks up the new
        // delay, or stops at stopIndex and clears the state.
        handler.postDelayed(runnable = new Runnable() {//每隔    sudu  执行一下
            @Override
            public void run() {
                if (index < stopIndex) {//当小于stopIndex代表还没转到中奖的位置
                    index++;
                    showView(index);//更新显示框的方法
                    startCJ();//重复执行节点
                } else {//否则代表应该停止了,此时index就是你想要停在哪个位置的下标
                    showView(index);//更新显示框的方法
                    handler.removeCallbacks(runnable);//取消任务
                    index = 0;
                    stopIndex = 0;
                    sudu = 100;//恢复默认
                }
            }
        }, sudu);//每隔之前的毫秒数执行一下
    }

    private void showView(int position) {
        // All overlays are hidden first, so only the current slot stays lit.
        for (int i = 0; i < coverList.size(); i++) {
            coverList.get(i).setVisibility(View.GONE);
        }
        // On the stop step, the slot stays lit for 800 ms. The callback then hides it, shows the
        // award text and re-enables the frame.
        if (position < stopIndex) {
            coverList.get(position % 8).setVisibility(View.VISIBLE);
        } else {
            coverList.get(position % 8).setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    coverList.get(position % 8).setVisibility(View.GONE);
                    ShowToast(awardBean.getData().getText());
                    flLottery.setEnabled(true);
                }
            }, 800);
        }
    }

    /**
     * List order links slot numbers to layout views; the spin's % 8 relies on it.
     */
    private void initList() {
        imgList = new ArrayList<>();
        imgList.add(iv1);
        imgList.add(iv2);
        imgList.add(iv3);
        imgList.add(iv4);
        imgList.add(iv5);
        imgList.add(iv6);
        imgList.add(iv7);
        imgList.add(iv8);

        coverList = new ArrayList<>();
        coverList.add(ivCover1);
        coverList.add(ivCover2);
        coverList.add(ivCover3);
        coverList.add(ivCover4);
        coverList.add(ivCover5);
        coverList.add(ivCover6);
        coverList.add(ivCover7);
        coverList.add(ivCover8);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_integrate_lottery;
    }
}
