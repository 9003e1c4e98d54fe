package com.android.longzhiye.lib.activity;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类：持有一个进度对话框，显示和关闭都可以重复调用
 */
public class BaseActivity extends FragmentActivity {

	private ProgressDialog progressDialog;

	public void showProgressDialog() {
		showProgressDialog("正在拼命加载中,请稍候");
	}

	public void showProgressDialog(String msg) {
		if (isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(msg);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dissmissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		dissmissProgress();
		super.onDestroy();
	}
}
