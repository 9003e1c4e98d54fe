package com.android.longzhiye.lib.fragment.titlebar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.longzhiye.lib.R;
import com.android.longzhiye.lib.fragment.BaseFragment;

/**
 * 带标题栏的 Fragment，约定同 TitleBarBaseActivity
 */
public abstract class TitleBarBaseFragment extends BaseFragment {

	private TextView titleTv;

	public abstract int setContentContainer();

	public abstract boolean initTitleBar();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.title_bar_base, container, false);
		inflater.inflate(setContentContainer(), (ViewGroup) view.findViewById(R.id.title_bar_content));
		titleTv = view.findViewById(R.id.titlebar_title);
		if (!initTitleBar()) {
			view.findViewById(R.id.title_bar).setVisibility(View.GONE);
		}
		return view;
	}

	public void setTitleText(String title) {
		titleTv.setText(title);
	}
}
