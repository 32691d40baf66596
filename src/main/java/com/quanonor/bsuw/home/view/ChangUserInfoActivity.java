/*
 * Edits one profile field; the intent supplies its key, a display label (type), the current value
 * and a chat account. init picks the input type, hint and length limit from key. A text watcher
 * strips anything but letters, digits and CJK ideographs, and toggles the button by whether the
 * text is empty. On click, username and the default case post a ChangeUserInfoEventBean on
 * EventBus and close, leaving the update to its subscriber. The remake case instead sets the
 * friend alias through the NIMClient FriendService and closes only on success.
 */
package com.quanonor.bsuw.home.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.bean.ChangeUserInfoEventBean;
import com.quanonor.bsuw.home.presenter.PublishPresenter;
import com.quanonor.bsuw.util.StringisNum;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class ChangUserInfoActivity extends BaseActivity<IBaseView, PublishPresenter> implements IBaseView<Response> {
    private TextView mTitle;
    private EditText mEdChangeUserinfo;
    private Button mBtnChangeUserinfo;
    /**
     * Must be non-null, because init and the click handler call key.equals on it.
     */
    private String key;
    /**
     * Shown after the edit prefix in the title.
     */
    private String type;
    private TextView tvHint;
    /**
     * Chat account whose friend alias is changed when key is remake.
     */
    private String account;


    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .init();
        mTitle = findViewById(R.id.title);
        mBtnChangeUserinfo = findViewById(R.id.btn_change_userinfo);
        mEdChangeUserinfo = findViewById(R.id.ed_change_userinfo);
        tvHint = findViewById(R.id.tv_hint);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Cleared first; init sets the real title once the extras are read.
        mTitle.setText("");
        init();
        setListener();
    }

    private void init() {
        key = getIntent().getStringExtra("key");
        type = getIntent().getStringExtra("type");
        String content = getIntent().getStringExtra("content");
        // Needs a non-null content extra, or replace throws. All spaces are removed before
        // prefilling, so "a b c" becomes "abc".
        String content2 = content.replace(" ", "");//过滤空格
        account = getIntent().getStringExtra("account");//云信账号

        if (!TextUtils.isEmpty(content2)) {
            mEdChangeUserinfo.setText(content2);
        }

        mTitle.setText("修改" + type);
        // An empty starting value leaves the button disabled until the text watcher sees input.
        if (TextUtils.isEmpty(mEdChangeUserinfo.getText())) {
            mBtnChangeUserinfo.setEnabled(false);
            mBtnChangeUserinfo.setBackgroundResource(R.drawable.change_userinfo_unselected);
        }
        // Each branch sets its own filter array, replacing any earlier one. age allows up to 3
        // digits, username and remake 12 characters, company and industry 20, and any other key
        // 10.
        if (key.equals("age")) {
            mEdChangeUserinfo.setInputType(InputType.TYPE_CLASS_NUMBER);
            mEdChangeUserinfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            // The key listener limits accepted keys to the ten digits, on top of the number input
            // type.
            mEdChangeUserinfo.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        } else if (key.equals("username") || key.equals("remake")) {
            mEdChangeUserinfo.setHint("2-12个汉字，支持中、英文和数字");
            mEdChangeUserinfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        } else if (key.equals("company") || key.equals("industry")) {
            tvHint.setText("可输入2-20个汉字，支持中、英文和数字");
            mEdChangeUserinfo.setHint("2-20个汉字，支持中、英文和数字");
            mEdChangeUserinfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        } else {
            mEdChangeUserinfo.setHint("");
            mEdChangeUserinfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }

    }

    private void setListener() {

        mBtnChangeUserinfo.setOnClickListener(
                v -> {
                    // Checks emptiness again at click time instead of relying only on the button
                    // state.
                    if (!TextUtils.isEmpty(mEdChangeUserinfo.getText().toString())) {
                        if (key.equals("username")) {
                            // A username that StringisNum.isNumber reports as numeric is refused
                            // with a toast, and the screen stays open.
                            if (StringisNum.isNumber(mEdChangeUserinfo.getText().toString())) {
                                Toast.makeText(ChangUserInfoActivity.this, "昵称不能使用纯数字", Toast.LENGTH_SHORT).show();
                            } else {
                                // The new value and key go out as an event, and finish follows at
                                // once without waiting for any save.
                                EventBus.getDefault().post(new ChangeUserInfoEventBean(mEdChangeUserinfo.getText().toString(), key));
                                finish();
                            }
                        } else if (key.equals("remake")) {
                            // Only the ALIAS field is updated, for the friend named by account.
                            Map<FriendFieldEnum, Object> map = new HashMap<>();
                            map.put(FriendFieldEnum.ALIAS, mEdChangeUserinfo.getText().toString());
                            NIMClient.getService(FriendService.class).updateFriendFields(account, map).setCallback(new RequestCallback<Void>() {
                                @Override
                                public void onSuccess(Void param) {
                                    ChangUserInfoActivity.this.ShowToast("修改成功");
                                    // The screen closes only here. After onFailed or onException
                                    // it stays open with the typed text intact.
                                    finish();
                                }

                                @Override
                                public void onFailed(int code) {
                                    ChangUserInfoActivity.this.ShowToast("修改失败，请稍后再试");
                                }

                                @Override
                                public void onException(Throwable exception) {
                                    ChangUserInfoActivity.this.ShowToast("修改失败，请稍后再试");
                                }
                            });
                        } else {
                            EventBus.getDefault().post(new ChangeUserInfoEventBean(mEdChangeUserinfo.getText().toString(), key));
                            finish();
                        }

                    } else {
                        Toast.makeText(ChangUserInfoActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        mEdChangeUserinfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is filtered, not just the inserted range. For example,
                // "ab c!" filters to "abc", which differs, so the field is reset to "abc".
                String string = mEdChangeUserinfo.getText().toString();
                String str = stringFilter(string);
                if (!string.equals(str)) {
                    // setText fires this watcher again with text that is already clean, so the
                    // inner pass leaves it unchanged and the recursion ends there.
                    mEdChangeUserinfo.setText(str);
                    //设置新的光标所在位置
                    mEdChangeUserinfo.setSelection(str.length());
                    ShowToast("不允许输入空格和特殊符号哦");
                }
                // The button state follows the unfiltered text read at the start of this call.
                if (TextUtils.isEmpty(string)) {
                    mBtnChangeUserinfo.setEnabled(false);
                    mBtnChangeUserinfo.setBackgroundResource(R.drawable.change_userinfo_unselected);
                } else {
                    mBtnChangeUserinfo.setEnabled(true);
                    mBtnChangeUserinfo.setBackgroundResource(R.drawable.change_userinfo_selected);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_chang_user_info2;
    }

    @Override
    public void onLoadSuccess(Response response) {

    }

    @Override
    public void onLoadFail(String msg) {

    }

    @Override
    public void onBack(View view) {
        // Closes without posting an event, so nothing is changed.
        finish();
    }

    /**
     * Removes every character outside ASCII letters, digits and the CJK range U+4E00 to U+9FA5,
     * then trims; for example "a b_c中" gives "abc中". The pattern is a fixed literal.
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // 只允许字母、数字和汉字
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        String s = m.replaceAll("").trim();
        return s;
    }

    /**
     * 禁止输入空格的编辑框
     * @param editText
     */
    public static void setEditTextInhibitInputSpace(EditText editText){
        InputFilter filter=new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Only an inserted chunk equal to exactly one space is dropped; a null return
                // keeps the input, so a pasted string that contains spaces still goes through.
                if(source.equals(" "))
                    return "";
                return null;
            }
        };
        // setFilters replaces every filter on the field, including any length limit set earlier.
        editText.setFilters(new InputFilter[]{filter});
    }

    /**
     * 限制聊天输入框表情符号等特殊输入符号
     * @param editText
     */
    public static void setEditTextInhibitInputSpeChat(EditText editText){
        // ASCII and full-width punctuation to reject; a chunk containing any one of them is
        // discarded whole.
        String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        InputFilter filter=new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The pattern is compiled again on every filter call, which means each keystroke
                // or paste.
                Pattern pattern=Pattern.compile(regEx);
                Matcher matcher=pattern.matcher(source.toString());
                if(matcher.find())
                    return "";
                return null;
            }
        };
        // As above, this replaces the field's existing filters, including any length limit.
        editText.setFilters(new InputFilter[]{filter});
    }

}
