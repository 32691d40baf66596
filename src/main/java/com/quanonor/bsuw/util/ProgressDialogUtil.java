/*
 * Keeps one loading dialog, shared by all callers, in the static field pd. shouPD creates and
 * shows it, dismissPD dismisses it, and the dismiss listener clears pd so the next shouPD builds a
 * fresh one. The dialog shows a message beside a spinning image, and setMessage updates the text
 * through a Handler. The flag from setDefaultCancelable is the default for later two-argument
 * shouPD calls and is applied at once to any dialog pd holds.
 */
package com.quanonor.bsuw.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanonor.bsuw.R;

public class ProgressDialogUtil {

	public static MyProgressDialog pd;

	private static boolean can=true;

	/**
	 * 是否可以手动取消 true 可以
	 * @param can1
	 */
	public static void setDefaultCancelable(Boolean can1){
		can=can1;
		if(pd!=null){
			pd.setCancelable(can1);
		}
	}
	public static void shouPD(Context context, String msg) {
		shouPD(context, msg, can);
	}
	
	
	

	/**
	 * context must be an Activity because of the cast below. A dialog already showing is left
	 * untouched, message included. If the Activity is finishing, the new dialog is dropped and
	 * nothing is shown.
	 */
	public static void shouPD(Context context, String msg, boolean can) {
		if (pd != null) {
			if (pd.isShowing()) {
				return;
			}
		}
		if (pd == null) {// 创建对话框
			pd = new MyProgressDialog(context, msg);
			// Runs the caller's listener first, then clears pd, so after any dismiss or cancel the
			// next shouPD creates a new dialog with the new message.
			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(myDismissListener!=null){
						myDismissListener.onDismiss(dialog);
					}
					pd.cancel();
					pd=null;
				}
			});
			if (!((Activity) context).isFinishing()) {
				pd.show();
			} else {
				pd = null;
				return;
			}
		}
		pd.setCancelable(can);// 设置该Dialog是否可用返回键关闭，或者说是否可以用返回键取消该Dialog
	}

	/**
	 * Unlike the three-argument form, this one checks neither whether the Activity is finishing
	 * nor whether a dialog is already showing, and it needs no Activity cast.
	 */
	public static void shouPD(Context context, String msg, boolean can, int style) {
		if (pd == null) {// 创建对话框
			pd = new MyProgressDialog(context, msg);
			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(myDismissListener!=null){
						myDismissListener.onDismiss(dialog);
					}
					pd.cancel();
					pd=null;				}
			});
			pd.show();
		}
		pd.setCancelable(can);// 设置该Dialog是否可用返回键关闭，或者说是否可以用返回键取消该Dialog
	}

	/**
	 * A single listener shared by every dialog pd holds; a later call replaces it.
	 */
	private static DialogInterface.OnDismissListener myDismissListener;
	public static void setOnDismissListener(DialogInterface.OnDismissListener listener){
		myDismissListener=listener;
	}
	
	
	public static void dismissPD() {// 销毁对话框
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	public static boolean isShowing() {// 对话框是否正在显示
		if (pd != null) {
			return pd.isShowing();
		}
		return false;
	}

	public static void setMessage(String message) {
		if (pd != null) {
			pd.setMessage(message);
		}
	}

	private static class MyProgressDialog extends Dialog {
		private static final int DIALOG_SET_MESSAGE = 0x00e00001;
		private TextView tv;
		private ImageView image;

		public MyProgressDialog(Context context, int theme) {
			super(context, theme);
		}

		String msg;

		public MyProgressDialog(Context context, String msg) {
			super(context, R.style.LoadDialog);
			this.msg = msg;
		}

		/**
		 * The new text is posted to mHandler rather than set directly. Before onCreate has run, tv
		 * is null and the message is dropped.
		 */
		public void setMessage(String message) {
			if (tv != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = DIALOG_SET_MESSAGE;
				msg.obj = message;
				mHandler.sendMessage(msg);
			}
		}

		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DIALOG_SET_MESSAGE:
					if (tv != null) {
						tv.setText((String) msg.obj);
					}
					break;
				}
			}
		};

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// 设置该弹出框的布局
			this.setContentView(R.layout.loding_dialog);
			image = (ImageView) findViewById(R.id.load);
			tv = (TextView) findViewById(R.id.tv_load_dialog);
			tv.setText(msg);
			// 显示时启动旋转动画
			setOnShowListener(new OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Animation anim = new RotateAnimation(0, 360,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);

					// Spins once per second around the image centre, forever and at constant
					// speed, starting again on each show.
					anim.setRepeatCount(Animation.INFINITE);
					anim.setDuration(1000);
					LinearInterpolator interpolator = new LinearInterpolator();
					anim.setInterpolator(interpolator);
					image.startAnimation(anim);
				}
			});

		}

		private void setScreenBrightness() {
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.dimAmount = 0.3f;
			window.setAttributes(params);
		}
	}
}
