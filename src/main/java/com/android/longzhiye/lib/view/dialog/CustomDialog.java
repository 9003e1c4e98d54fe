/*
 * Builds a full-window translucent dialog from one of two layouts and lets callers fill in its
 * title, message and two buttons. The constructor inflates the layout chosen by style, sets it as
 * the content and makes the right button close the dialog. Each setter then looks up its view in
 * that layout, so the chosen layout must contain the ids used.
 */
package com.android.longzhiye.lib.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.longzhiye.lib.R;

/**
 * 自定义提示对话框
 */
public class CustomDialog extends Dialog implements CustomDialogInterface
{

	/**
	 * Root of the inflated layout; every setter and getDialogView work on it.
	 */
	private View		dialogView;
	private int			type		= 1;

	public CustomDialog(Context context, int style)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Style 1 selects custom_dialog and style 2 selects custom_dialog1; no other value
		// inflates a layout.
		type = style;
		switch (type)
		{
		case 1:
			dialogView = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
			break;
		case 2:
			dialogView = LayoutInflater.from(context).inflate(R.layout.custom_dialog1, null);
			break;
		default:
			break;
		}
		setContentView(dialogView);
		// Default close action; setRightButton replaces this listener, so a caller's handler must
		// dismiss the dialog itself if that is needed.
		dialogView.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (CustomDialog.this.isShowing())
				{
					CustomDialog.this.dismiss();
				}
			}
		});
	}

	@Override
	public void setTitle(CharSequence title)
	{
		// A null title, like a zero resource id in the other overload, leaves the layout's
		// existing title unchanged.
		if (title != null)
		{
			TextView tvDialogTtile = dialogView.findViewById(R.id.tv_dialog_title);
			tvDialogTtile.setText(title);
		}
	}

	@Override
	public void setTitle(int titleId)
	{
		if (titleId != 0)
		{
			TextView tvDialogTtile = dialogView.findViewById(R.id.tv_dialog_title);
			tvDialogTtile.setText(titleId);
		}
	}

	@Override
	public void setTitleCenter()
	{
		((TextView) dialogView.findViewById(R.id.tv_dialog_title)).setGravity(Gravity.CENTER);
	}

	@Override
	public void setContextText(CharSequence context)
	{
		if (context != null)
		{
			TextView tvDialogContext = dialogView.findViewById(R.id.tv_dialog_content);
			// The message view is shown and the dividing line hidden only when text is given; a
			// null message changes neither.
			tvDialogContext.setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.dividing_line).setVisibility(View.GONE);
			tvDialogContext.setText(context);
		}
	}

	@Override
	public void setConfirmOnClick(View.OnClickListener onClickListener)
	{
		// Works on the left button, changing only its listener; its text stays as the layout
		// defines it.
		Button btnConfirm = dialogView.findViewById(R.id.btn_left);
		btnConfirm.setOnClickListener(onClickListener);
	}

	/**
	 * 设置左侧按钮的显示和点击事件
	 * 
	 * @param resourceId
	 * @param onClickListener
	 */
	@Override
	public void setLeftButton(int resourceId, View.OnClickListener onClickListener)
	{
		Button btnLeft = dialogView.findViewById(R.id.btn_left);
		btnLeft.setText(resourceId);
		btnLeft.setOnClickListener(onClickListener);
	}

	/**
	 * 设置左侧按钮的显示和点击事件 背景
	 * 
	 * @param resourceId
	 * @param backgroudId
	 * @param onClickListener
	 */
	@Override
	public void setLeftButton(int resourceId, int backgroudId, View.OnClickListener onClickListener)
	{
		Button btnLeft = dialogView.findViewById(R.id.btn_left);
		// The background is set here, then the text and listener through the two-argument
		// overload.
		btnLeft.setBackgroundResource(backgroudId);
		setLeftButton(resourceId, onClickListener);
	}

	/**
	 * 设置右侧按钮的显示和点击事件
	 * 
	 * @param stringId
	 * @param onClickListener
	 */
	@Override
	public void setRightButton(int stringId, View.OnClickListener onClickListener)
	{
		Button btnRight = dialogView.findViewById(R.id.btn_right);
		btnRight.setText(stringId);
		btnRight.setOnClickListener(onClickListener);
	}

	/**
	 * 设置右侧按钮的显示和点击事件 背景
	 * 
	 * @param resourceId
	 * @param backgroudId
	 * @param onClickListener
	 */
	@Override
	public void setRightButton(int resourceId, int backgroudId, View.OnClickListener onClickListener)
	{
		Button btnRight = dialogView.findViewById(R.id.btn_right);
		btnRight.setBackgroundResource(backgroudId);
		setRightButton(resourceId, onClickListener);
	}

	/**
	 * 获得对话框对应的View，可以扩展一些控件
	 * 
	 * @return
	 */
	public View getDialogView()
	{
		// Callers can look up extra views in the inflated layout through this.
		return this.dialogView;
	}
}
