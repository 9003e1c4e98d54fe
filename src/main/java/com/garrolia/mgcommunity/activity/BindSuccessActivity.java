/*
 * Shows the phone number saved in UserSp for the current user, after a fixed label, on a screen
 * titled 手机号码.
 */
package com.garrolia.mgcommunity.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;

public class BindSuccessActivity extends TitleBarBaseActivity{
	private TextView bind_userphone;
	@Override
	public int setContentContainer() {
		return R.layout.activity_bind_success;
	}

	@Override
	public boolean initTitleBar() {
		setTitleText("手机号码");
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bind_userphone = findViewById(R.id.bind_userphone);
		// The number is read once in onCreate, so a later change in UserSp does not show until the
		// screen is created again.
		bind_userphone.setText("您已绑定手机号:"+UserSp.getInstance().getUserPhone(this));
	}
}
