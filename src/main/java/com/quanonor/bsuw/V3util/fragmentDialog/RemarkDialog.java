/*
 * Shows a dialog 85% of the screen wide for editing a friend's alias. The friend id and current
 * alias come from the arguments, and the confirm button sends the edited text as a JSON object
 * with one alias field, with a Bearer header built from the cached access token. A 204 closes the
 * dialog and shows a success toast, a 401 goes to TokenOverdue, and a failed call shows a failure
 * toast.
 */
package com.quanonor.bsuw.V3util.fragmentDialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.V3util.AbsDialogFragment;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.util.CacheUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

public class RemarkDialog extends AbsDialogFragment {

    /**
     * The current alias from the arguments; it is copied into etRemark only when it is non-empty.
     */
    private String Alias;
    private int friend_id;
    private EditText etRemark;
    private Button btnSure;
    public LoginTokenBean userToken;

    @Override
    protected boolean canCancel() {
        return false;
    }

    @Override
    protected int getAnimStyle() {
        return R.style.BottomDialog_Animation;
    }

    @Override
    protected int getDialogStyle() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.remark_dialog_dialog;
    }

    @Override
    protected void setWindowAttributes(Window window) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        // 85% of the screen width with the height following the content; for example, a 1080 px
        // wide screen gives 918 px.
        window.setLayout((int) (width * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);

        window.setBackgroundDrawableResource(R.drawable.white_corners20);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        etRemark = (EditText) mRootView.findViewById(R.id.et_remark);
        btnSure = (Button) mRootView.findViewById(R.id.btn_sure);

        Bundle arguments = getArguments();
        // Without arguments no listener is attached, so the confirm button does nothing.
        if (arguments == null) {
            return;
        }
        friend_id = arguments.getInt("friend_id");
        Alias = arguments.getString("alias");
        if (!TextUtils.isEmpty(Alias)) {
            etRemark.setText(Alias);
        }
        userToken = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        setListener();
    }

    /**
     * 修改备注
     *
     * @param content body
     */
    private void ModifyRemake(RequestBody content) {
        ApiFactoryV3.getwApi().ModifyRemake
                (friend_id, "Bearer " + userToken.getAccess_token(), content)
                .compose(ApiUtils.getScheduler()).subscribe(response -> {
            onLoadSuccess(response);
        }, throwable -> {
            Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
        });
    }

    private void onLoadSuccess(Response response) {
        // Only 204 counts as success. 404 and any codes not listed leave the dialog open with no
        // message.
        if (response.code() == 204) {
            dismiss();
            Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
        } else if (response.code() == 404) {
        } else if (response.code() == 401) {
            TokenOverdue(getActivity());
        }
    }

    private void setListener(){
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is wrapped in upContent so that Gson writes an object with a single
                // alias key, e.g. {"alias":"abc"}; an empty field sends an empty string.
                Gson gson = new Gson();
                upContent content = new upContent();
                content.setAlias(etRemark.getText().toString());
                RequestBody build = RequestBody.create(MediaType.parse("application/json")
                        , gson.toJson(content));
                ModifyRemake(build);
            }
        });
    }

    /**
     * Request body model; Gson uses the name of its one field as the JSON key.
     */
    public class upContent{
        private String alias;

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }
    }
}
