/*
 * Lets the user pick one of three text scales, previews it on two sample texts, and saves it only
 * after a restart is confirmed. initData reads the stored scale, derives an unscaled base size
 * from the preview and highlights the matching option; onClick rescales the preview from that
 * base. The confirm dialog writes the scale to SharedPreferences and MMKV, then relaunches the app
 * and kills the current process so the new scale applies from a fresh start.
 */
package com.quanonor.bsuw.V3home.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.util.DisplayUtil;
import com.tencent.mmkv.MMKV;

public class FontSizeActivity extends BaseActivity implements IBaseView, View.OnClickListener {

    private ImageView ivSmall;
    private ImageView ivMedium;
    private ImageView ivLarge;
    private TextView tvPreviewTitle;
    private TextView tvPreview;
    private TextView tvComplete;
    private SharedPreferences sharedPreferences;
    /**
     * Scale currently chosen on screen; it starts as the stored value and is what the confirm step
     * persists, so a choice left unconfirmed is lost.
     */
    public float textScale;
    /**
     * Preview text size divided by the stored scale, used as the base every option multiplies.
     */
    private float textSizePx;
    public float getTextScale;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_font_size;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        ivSmall = (ImageView) findViewById(R.id.iv_small);
        ivMedium = (ImageView) findViewById(R.id.iv_medium);
        ivLarge = (ImageView) findViewById(R.id.iv_large);
        tvPreviewTitle = (TextView) findViewById(R.id.tv_preview_title);
        tvPreview = (TextView) findViewById(R.id.tv_preview);
        tvComplete = (TextView) findViewById(R.id.tv_complete);
        ivSmall.setOnClickListener(this);
        ivMedium.setOnClickListener(this);
        ivLarge.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        sharedPreferences = getSharedPreferences("AppSet", MODE_PRIVATE);
        // Falls back to 1.0 when nothing is stored, which matches none of the three options, so no
        // circle is highlighted.
        textScale = sharedPreferences.getFloat("FontSize", 1.0f);
        // Example: a preview at 42px with a stored scale of 1.4 gives a base of 30px, so picking
        // 1.2 later yields 36px rather than compounding on 42px.
        textSizePx = tvPreview.getTextSize() / textScale;
        // All circles are cleared first so that only the branch below can mark one as selected.
        resetIv();
        if (textScale == 1.2f)
            ivSmall.setImageResource(R.drawable.main_corners360);
        else if (textScale == 1.3f)
            ivMedium.setImageResource(R.drawable.main_corners360);
        else if (textScale == 1.4f)
            ivLarge.setImageResource(R.drawable.main_corners360);

        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExDialog(FontSizeActivity.this, "更改字体大小需要重启应用,您确定修改吗?", null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The scale is written to both stores, and commit() runs
                                // synchronously, so it is saved before the process is killed
                                // below.
                                SharedPreferences.Editor spe = sharedPreferences.edit();
                                spe.putFloat("FontSize", textScale);
                                MMKV.defaultMMKV().encode("textsize",textScale);
                                spe.commit();
                                // Relaunches the app's launcher activity with CLEAR_TOP, then ends
                                // this process so the next start reads the new scale.
                                Intent intent = getPackageManager()
                                        .getLaunchIntentForPackage(getPackageName());
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                        , new String[]{"取消", "确定"});
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Every circle is reset, then the tapped one is highlighted.
        resetIv();
        switch (v.getId()) {
            case R.id.iv_small:
                textScale = 1.2f;
                // The pixel size is turned into sp with DisplayUtil.px2sp because
                // setTextSize(float) interprets its argument as sp; the title gets the same size
                // as the body.
                tvPreview.setTextSize(DisplayUtil.px2sp(FontSizeActivity.this, textSizePx * textScale));
                tvPreviewTitle.setTextSize(DisplayUtil.px2sp(FontSizeActivity.this, textSizePx * textScale));
                ivSmall.setImageResource(R.drawable.main_corners360);
                break;
            case R.id.iv_medium:
                textScale = 1.3f;
                tvPreview.setTextSize(DisplayUtil.px2sp(FontSizeActivity.this, textSizePx * textScale));
                tvPreviewTitle.setTextSize(DisplayUtil.px2sp(FontSizeActivity.this, textSizePx * textScale));
                ivMedium.setImageResource(R.drawable.main_corners360);
                break;
            case R.id.iv_large:
                textScale = 1.4f;
                tvPreview.setTextSize(DisplayUtil.px2sp(FontSizeActivity.this, textSizePx * textScale));
                tvPreviewTitle.setTextSize(DisplayUtil.px2sp(FontSizeActivity.this, textSizePx * textScale));
                ivLarge.setImageResource(R.drawable.main_corners360);
                break;
        }
    }

    /**
     * Sets all three option circles to the unselected drawable.
     */
    private void resetIv() {
        ivSmall.setImageResource(R.drawable.ddd_corners360);
        ivMedium.setImageResource(R.drawable.ddd_corners360);
        ivLarge.setImageResource(R.drawable.ddd_corners360);
    }

    @Override
    public void onLoadSuccess(Object bean) {

    }

    @Override
    public void onLoadFail(String msg) {

    }
}
