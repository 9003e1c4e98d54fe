package com.android.longzhiye.lib.view.dialog;

import android.view.View;

/**
 * In CustomDialog, setConfirmOnClick and both setLeftButton forms act on the same button, so the
 * last listener set is the one used; the right button closes the dialog until a listener is given.
 */
public interface CustomDialogInterface
{

	/**
	 * 设置对话框的标题
	 * 
	 * @param title
	 */
	public void setTitle(CharSequence title);

	/**
	 * 设置对话框的标题
	 * 
	 * @param titleId
	 */
	public void setTitle(int titleId);

	/**
	 * 设置对话框的标题位置居中
	 */
	public void setTitleCenter();

	// 设置对话框文本内容
	public void setContextText(CharSequence context);

	// 设置确定按钮的显示和点击事件
	public void setConfirmOnClick(View.OnClickListener onClickListener);

	/**
	 * 设置左侧按钮的显示和点击事件
	 * 
	 * @param resourceId
	 * @param onClickListener
	 */
	public void setLeftButton(int resourceId, View.OnClickListener onClickListener);

	/**
	 * 设置左侧按钮的显示和点击事件 背景
	 * 
	 * @param resourceId
	 * @param backgroudId
	 * @param onClickListener
	 */
	public void setLeftButton(int resourceId, int backgroudId, View.OnClickListener onClickListener);

	/**
	 * 设置右侧按钮的显示和点击事件
	 * 
	 * @param resourceId
	 * @param onClickListener
	 */
	public void setRightButton(int resourceId, View.OnClickListener onClickListener);

	/**
	 * 设置右侧按钮的显示和点击事件 背景
	 * 
	 * @param resourceId
	 * @param backgroudId
	 * @param onClickListener
	 */
	public void setRightButton(int resourceId, int backgroudId, View.OnClickListener onClickListener);
}
