/*
 * Shows a web page in a titled screen: onCreate reads the URL, the title and the optional type and
 * money extras from the launching intent, binds the views, then turns on JavaScript and loads the
 * URL inside this WebView. When type is 1, a bottom bar showing the money text is made visible.
 * Back presses step through the page history before leaving the screen.
 */
package com.android.longzhiye.lib.activity.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.longzhiye.lib.R;
import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;

/**
 * 一个通用的WebView界面
 * @ClassName WebViewUtilActivity
 */
public class WebViewUtilActivity extends TitleBarBaseActivity {

	public static final String REQUEST_NAME_URL = "url";
	public static final String REQUEST_NAME_TITLE = "title";
	private WebView webView;
	private String url;
	private int type;
	private String money;
	private LinearLayout web_bottom_ll;
	private TextView web_money;
	private TextView web_record;

	@Override
	public int setContentContainer() {
		return R.layout.activity_web_view_utils;
	}

	@Override
	public boolean initTitleBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();
		initView();
		initWebView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		if (null == getIntent().getExtras()) {
			Toast.makeText(this, R.string.data_error, Toast.LENGTH_LONG).show();
			finish();
		} else {
			Bundle bundle = getIntent().getExtras();
			url = bundle.getString(REQUEST_NAME_URL);
			// getInt returns 0 when the extra is absent, so the bottom bar stays hidden unless the
			// caller passes exactly 1.
			type=bundle.getInt("type");
			money=bundle.getString("money");
			setTitleText(bundle.getString(REQUEST_NAME_TITLE));
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {

		webView = findViewById(R.id.web_view);
		web_bottom_ll=findViewById(R.id.web_bottom_ll);
		web_money=findViewById(R.id.web_money);
		web_record=findViewById(R.id.web_record);
		
		if(type==1){
			web_bottom_ll.setVisibility(View.VISIBLE);
			web_money.setText(money);
			web_record.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				}
			});
		}
	}

	/**
	 * 初始化 webView
	 */
	private void initWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links loading in this view instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first; only when there is no earlier page does the activity
		// handle it normally.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
