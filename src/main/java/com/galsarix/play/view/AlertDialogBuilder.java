/*
 * Collects dialog settings through chained setters and, when show() runs, builds an Android Dialog
 * from a fixed layout, picking the button layout from which listeners were set. The body is either
 * a custom view placed at the top of the root layout, with the message text hidden, or the message
 * string. Button text and color are applied only when set, and a color of 0 means keep the
 * layout's color. show() keeps the dialog it made so that isShowing() and dismiss() act on it,
 * while findViewById searches only the custom view.
 */
package com.galsarix.play.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gxb.huixiaoke.R;

public class AlertDialogBuilder {

	private Context mContext;

	private String message; //对话框的文本内容

	private String positiveBtnText; // 确定按钮的文本

	private View.OnClickListener positiveListener = null; // 确定按钮的事件

	private String negativeBtnText; // 取消按钮的文本

	/**
	 * A color of 0 means "not set": show() applies a color only when it is non-zero, so 0x00000000
	 * can never be applied through these setters.
	 */
	private int positiveBtnTextColor = 0; // 确定按钮的文本颜色

	private int negativeBtnTextColor = 0; // 取消按钮的文本颜色

	private View.OnClickListener negativeListener = null;  // 取消按钮的事件

	private String thirdBtnText; // 第三个按钮的文本

	private View contentView = null; // 对话框的内容视图

	private View.OnClickListener thirdListener = null; // 第三个按钮的事件

	/**
	 * Has no initializer, so it also starts at 0 and follows the same non-zero rule.
	 */
	private int thirdBtnTextColor; //第三个按钮的文本颜色

	/**
	 * Points at the dialog from the most recent show(), and isShowing() and dismiss() act on that
	 * dialog only.
	 */
	private Dialog thisDialog = null;

	private boolean cancelable = true; //是否可以点击空白取消

	public AlertDialogBuilder(Context mContext) {
		this.mContext = mContext;
	}

	public Dialog show() {

		// Each call builds a new Dialog, so setters called after show() take effect only on the
		// next show().
		Dialog dialog = new Dialog(mContext, R.style.DialogTheme);
		dialog.setContentView(R.layout.alertdialog_layout); // 必须放在首位，后面查找控件需要先加载布局

		if (contentView != null) // 有非默认实现的contentView需要自行加入，默认实现的直接显示在message里头
		{
			LinearLayout rootLy = (LinearLayout) dialog.findViewById(R.id.root);
			// Index 0 puts the custom view above the rest of the root layout; an Android view can
			// have only one parent, so the same contentView must not still be attached to another
			// dialog when this runs.
			rootLy.addView(contentView, 0);
			dialog.findViewById(R.id.message).setVisibility(View.GONE);
		} else if (message != null)
		{
			((TextView) dialog.findViewById(R.id.message)).setText(message);
		}


		/**
		 * 根据设置的监听判断显示哪种按钮布局
		 */
		if ((thirdListener != null) && (positiveListener != null)
				&& (negativeListener != null)) {
			// All three buttons appear only when all three listeners are set. For example,
			// positive and third listeners without a negative one fall through to the
			// single-button branch, and the third button is not shown.
			dialog.findViewById(R.id.threeBtnLayout)
					.setVisibility(View.VISIBLE);
			Button positiveButton = (Button) dialog
					.findViewById(R.id.positiveBtn_thirdlayout);
			if (positiveBtnText != null) {
				positiveButton.setText(positiveBtnText);
			}
			if (positiveBtnTextColor != 0) {
				positiveButton.setTextColor(positiveBtnTextColor);
			}
			positiveButton.setOnClickListener(positiveListener);


			Button negativeButton = (Button) dialog.findViewById(R.id.negativeBtn_thirdlayout);
			if (negativeBtnText != null) {
				negativeButton.setText(negativeBtnText);
			}
			if (negativeBtnTextColor != 0) {
				negativeButton.setTextColor(negativeBtnTextColor);
			}
			negativeButton.setOnClickListener(negativeListener);


			Button thirdButton = (Button) dialog.findViewById(R.id.thirdBtn_thirdlayout);

			if (thirdBtnText != null) {
				thirdButton.setText(thirdBtnText);
			}
			if (thirdBtnTextColor != 0) {
				thirdButton.setTextColor(thirdBtnTextColor);
			}
			thirdButton.setOnClickListener(thirdListener);

		} else if ((positiveListener != null) && (negativeListener != null)) {
			// Two buttons need both the positive and the negative listener, and their text and
			// color are applied the same way as in the three-button layout.
			dialog.findViewById(R.id.bothBtnLayout).setVisibility(View.VISIBLE);

			Button positiveButton = (Button) dialog
					.findViewById(R.id.positiveBtn);
			if (positiveBtnText != null) {
				positiveButton.setText(positiveBtnText);
			}
			if (positiveBtnTextColor != 0) {
				positiveButton.setTextColor(positiveBtnTextColor);
			}
			positiveButton.setOnClickListener(positiveListener);

			Button negativeButton = (Button) dialog
					.findViewById(R.id.negativeBtn);
			if (negativeBtnText != null) {
				negativeButton.setText(negativeBtnText);
			}
			if (negativeBtnTextColor != 0) {
				negativeButton.setTextColor(negativeBtnTextColor);
			}
			negativeButton.setOnClickListener(negativeListener);
		} else if (positiveListener != null) {
			// Only the positive listener decides this branch, so a negative listener set without a
			// positive one reaches the final else and no button appears.
			Button sigleBtn = (Button) dialog.findViewById(R.id.sigleBtn);
			sigleBtn.setVisibility(View.VISIBLE);

			if (positiveBtnText != null) {
				sigleBtn.setText(positiveBtnText);
			}
			if (positiveBtnTextColor != 0) {
				sigleBtn.setTextColor(positiveBtnTextColor);
			}
			sigleBtn.setOnClickListener(positiveListener);
		} else {
			// No listener matched, so no button is shown and the divider above the buttons is
			// hidden too.
			dialog.findViewById(R.id.divider_line)
					.setVisibility(View.GONE);
		}

		// cancelable starts as true, so a tap outside closes the dialog unless
		// setCancelable(false) was called.
		dialog.setCancelable(cancelable); //设置点击空白是否可以取消该Dialog

		// Assigned before the dialog is shown, so isShowing() and dismiss() reach this dialog from
		// the moment it appears.
		thisDialog = dialog;
		dialog.show();

		return dialog;
	}


	public AlertDialogBuilder setPositiveBtnText(String text) {
		this.positiveBtnText = text;
		return this;
	}

	public AlertDialogBuilder setPositiveListener(
			View.OnClickListener listener) {
		this.positiveListener = listener;
		return this;
	}

	/**
	 * 设置消极按钮显示的文本
	 *
	 * @param text
	 * @return
	 */
	public AlertDialogBuilder setNegativeBtnText(String text) {
		this.negativeBtnText = text;
		return this;
	}

	/**
	 * 设置消极按钮显示的点击监听事件
	 *
	 * @param listener
	 * @return
	 */
	public AlertDialogBuilder setNegativeListener(
			View.OnClickListener listener) {
		this.negativeListener = listener;
		return this;
	}

	public AlertDialogBuilder setThirdBtnText(String thirdBtnText) {
		this.thirdBtnText = thirdBtnText;
		return this;
	}

	public AlertDialogBuilder setThirdListener(View.OnClickListener thirdListener) {
		this.thirdListener = thirdListener;
		return this;
	}

	public AlertDialogBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	/**
	 * 设置积极按钮的文本颜色
	 *
	 * @param positiveTextColor
	 * @return
	 */
	public AlertDialogBuilder setPositiveBtnTextColor(int positiveTextColor) {
		this.positiveBtnTextColor = positiveTextColor;
		return this;
	}

	/**
	 * 设置消极按钮的文本颜色
	 *
	 * @param negativeTextColor
	 * @return
	 */
	public AlertDialogBuilder setNegativeBtnTextColor(int negativeTextColor) {
		this.negativeBtnTextColor = negativeTextColor;
		return this;
	}

	/**
	 * 设置第三个按钮的文本颜色
	 *
	 * @param thirdBtnTextColor
	 * @return
	 */
	public AlertDialogBuilder setThirdBtnTextColor(int thirdBtnTextColor) {
		this.thirdBtnTextColor = thirdBtnTextColor;
		return this;
	}

	/**
	 * 设置dialog的布局资源ID
	 *
	 * @param resId
	 * @return
	 */
	public AlertDialogBuilder setContentView(int resId) {
		// Replaces any earlier content view; because it is inflated with a null parent, the
		// layout_ attributes on the resource's root view are not applied.
		contentView = LayoutInflater.from(mContext).inflate(resId, null);
		return this;
	}

	/**
	 * 设置dialog的布局View
	 *
	 * @param contentView
	 * @return
	 */
	public AlertDialogBuilder setContentView(View contentView) {
		this.contentView = contentView;
		return this;
	}


	/**
	 * 设置dialog 的内容文本
	 * @param mMessage
	 * @return
	 */
	public AlertDialogBuilder setContentView(String mMessage) {
		// Despite its name this sets only the message text, and show() uses it only when no
		// content view has been set.
		message = mMessage;
		return this;
	}



	public final View findViewById(int id) {
		// Returns null for a negative id or before any content view is set; the message and
		// buttons live in the dialog's own layout, so they can't be found here.
		if ((id < 0) || (contentView == null))
			return null;
		return contentView.findViewById(id); // 只在自定义的contentView中查找
	}

	public boolean isShowing() {
		return (thisDialog != null) && (thisDialog.isShowing());
	}


	/**
	 * 移除Dialog
	 */
	public void dismiss() {
		// Does nothing if show() was never called or the dialog is already closed, so it can be
		// called more than once.
		if ((thisDialog == null) || (!thisDialog.isShowing()))
			return;
		thisDialog.dismiss(); // 已经show了的dialog必须手工移除
	}


}
