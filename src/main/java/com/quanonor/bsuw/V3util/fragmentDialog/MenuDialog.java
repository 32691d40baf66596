/*
 * Shows a cancelable dialog with a title and one tappable row per button name, and passes the
 * tapped row's name to a listener. The constructor stores the names and title in the fragment
 * arguments. onActivityCreated reads them back, inflates one row per name and tags each row with
 * its index. onClick uses that tag to look the name up again.
 */
package com.quanonor.bsuw.V3util.fragmentDialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3util.AbsDialogFragment;
import com.quanonor.bsuw.V3util.ScreenSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuDialog extends AbsDialogFragment implements View.OnClickListener {

    private String title;
    private LinearLayout itemsRootView;
    private List<String> btnNames;
    private MenuDialogOnButtonClickListener clickListener;

    public MenuDialog() {
    }

    public MenuDialog(List<String> btnNames, String title, MenuDialogOnButtonClickListener clickListener) {
        this.btnNames = btnNames;
        this.title = title;
        this.clickListener = clickListener;
        Bundle args = new Bundle();
        // putStringArrayList takes an ArrayList, so the list is copied; the listener is not put in
        // the arguments, so an instance made with the empty constructor has none and taps report
        // nothing.
        args.putStringArrayList("btnNames", new ArrayList<>(btnNames));
        args.putString("title", title);
        setArguments(args);
    }

    @Override
    protected void setWindowAttributes(Window window) {
        int screenWidth = ScreenSizeUtils.getInstance(mContext).getScreenWidth();

        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 86% of the screen, truncated: a 1080-pixel screen gives (int) 928.8 = 928;
        // the height wraps the content.
        window.setLayout((int) (screenWidth * 0.86), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.drawable.friend_info_card_bg_circle);

    }

    @Override
    protected boolean canCancel() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.menu_dialog;
    }

    @Override
    protected int getDialogStyle() {
        return 0;
    }

    @Override
    protected int getAnimStyle() {
        return 0;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Expects the arguments set by the three-argument constructor; these values replace the
        // fields, so the rows follow the stored arguments.
        btnNames = getArguments().getStringArrayList("btnNames");
        title = getArguments().getString("title");

        itemsRootView = (LinearLayout) mRootView.findViewById(R.id.menu_dialog_items_root);

        TextView tvTitle = (TextView) mRootView.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        View inItemView;
        for (int m = 0; m < btnNames.size(); m++) {
            inItemView = View.inflate(mContext, R.layout.menu_dialog_item, null);
            TextView menuButton = (TextView) inItemView.findViewById(R.id.menu_button);

            menuButton.setText(btnNames.get(m));

            // The tag is the row's index, so the third row carries 2 and onClick resolves it with
            // btnNames.get(2).
            inItemView.setTag(m);
            inItemView.setOnClickListener(this);

            itemsRootView.addView(inItemView);
        }
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        String name = btnNames.get(position);
        if (clickListener != null) {
            clickListener.onButtonClick(name);
        }
    }

    public interface MenuDialogOnButtonClickListener {
        void onButtonClick(String name);
    }

}
