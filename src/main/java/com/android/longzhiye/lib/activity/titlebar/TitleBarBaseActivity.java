package com.android.longzhiye.lib.activity.titlebar;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.longzhiye.lib.R;
import com.android.longzhiye.lib.activity.BaseActivity;

/**
 * 带标题栏的界面：子类在 setContentContainer() 返回内容布局，
 * 在 initTitleBar() 设置标题，返回 false 时隐藏标题栏（子类自己画头部）
 */
public abstract class TitleBarBaseActivity extends BaseActivity {

	private TextView titleTv;
	private ImageView rightFirstBtn;
	private TextView rightSecondBtn;

	public abstract int setContentContainer();

	public abstract boolean initTitleBar();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_bar_base);
		getLayoutInflater().inflate(setContentContainer(), (ViewGroup) findViewById(R.id.title_bar_content));
		titleTv = findViewById(R.id.titlebar_title);
		rightFirstBtn = findViewById(R.id.titlebar_btn_right_first);
		rightSecondBtn = findViewById(R.id.titlebar_btn_right_second);
		findViewById(R.id.titlebar_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (!initTitleBar()) {
			findViewById(R.id.title_bar).setVisibility(View.GONE);
		}
	}

	public void setTitleText(String title) {
		titleTv.setText(title);
	}

	public void setTitleText(int resId) {
		titleTv.setText(resId);
	}

	public void setRightButton(int drawableResId, View.OnClickListener listener) {
		rightFirstBtn.setImageResource(drawableResId);
		rightFirstBtn.setOnClickListener(listener);
		rightFirstBtn.setVisibility(View.VISIBLE);
	}

	public void setRightButtonSecond(int stringResId, View.OnClickListener listener) {
		rightSecondBtn.setText(stringResId);
		rightSecondBtn.setOnClickListener(listener);
		rightSecondBtn.setVisibility(View.VISIBLE);
	}

	public void setRightButtonSecondVisible(boolean visible) {
		rightSecondBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
