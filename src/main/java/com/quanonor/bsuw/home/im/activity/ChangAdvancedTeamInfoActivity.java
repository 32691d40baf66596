/*
 * Edits one team text field, picked by the "type" intent extra, and hands the result back by
 * posting a ChangeUserInfoEventBean on EventBus before finishing. For the announcement type it
 * uses a second editor in the notice layout, can be read-only, and wraps the text as announcement
 * JSON before posting. For the card-name type the head image is hidden and input is capped at 10
 * characters. Callers must pass "type" and may pass the current value as "content".
 */
package com.quanonor.bsuw.home.im.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.bean.ChangeUserInfoEventBean;
import com.quanonor.bsuw.home.im.util.AnnouncementHelper;
import com.quanonor.bsuw.view.im.CircleImageView;

import org.greenrobot.eventbus.EventBus;

public class ChangAdvancedTeamInfoActivity extends AppCompatActivity {

    private EditText mEdContent;
    private TextView mTitle;
    private String type;
    private CircleImageView civHead;
    private FrameLayout mTvTabBarRight;
    private LinearLayout llName;
    private LinearLayout llNotice;
    /**
     * Read only for the announcement type; when false, which is the default, the save button is
     * hidden and the editor disabled.
     */
    private boolean isChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_chang_user_info);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .init();
        // type is dereferenced without a null check below, so a missing extra throws.
        type = getIntent().getStringExtra("type");
        isChange = getIntent().getBooleanExtra("isChange", false);
        mTitle = findViewById(R.id.tv_title);
        mTvTabBarRight = findViewById(R.id.fl_right);
        civHead = findViewById(R.id.civ_head);
        llName = findViewById(R.id.ll_name);
        llNotice = findViewById(R.id.ll_notice);
        // Chooses which EditText becomes mEdContent; it must be set before init and setListener
        // use it.
        if (type.equals("区块公告")) {
            //区块公告
            mEdContent = findViewById(R.id.ed_content2);
            llName.setVisibility(View.GONE);
            llNotice.setVisibility(View.VISIBLE);
            if (!isChange) {
                mTvTabBarRight.setVisibility(View.GONE);
                mEdContent.setEnabled(false);
            }
        } else {
            mEdContent = findViewById(R.id.ed_content);
        }
        // init replaces this with "修改" plus the type, so type "区块名片" gives the title "修改区块名片".
        mTitle.setText("");
        init();
        setListener();
    }

    private void init() {
        String content = getIntent().getStringExtra("content");
        if (!TextUtils.isEmpty(content)) {
            mEdContent.setText(content);
        }
        mTitle.setText("修改"+type);
        if (type.equals("区块名片")) {
            civHead.setVisibility(View.INVISIBLE);
            // Limits the card name to 10 characters of input.
            mEdContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
    }

    private void setListener() {
        mTvTabBarRight.setOnClickListener(v -> {
            // Empty text is rejected with a toast and the screen stays open.
            if (!TextUtils.isEmpty(mEdContent.getText().toString())) {
                if (!type.equals("区块公告")) {
                    // The subscriber gets the raw text together with type, so it can tell which
                    // field changed.
                    EventBus.getDefault().post(new ChangeUserInfoEventBean(mEdContent.getText().toString(), type));
                } else {
                    //公告
                    String jsonStr = AnnouncementHelper.makeAnnounceJson("", "", mEdContent.getText().toString());
                    EventBus.getDefault().post(new ChangeUserInfoEventBean(jsonStr, type));
                }
                finish();
            } else {
                Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Has the public signature with a View parameter that an XML onClick handler needs.
     */
    public void onBack(View view) {
        finish();
    }
}
