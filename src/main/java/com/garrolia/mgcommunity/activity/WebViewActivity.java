/*
 * Shows a web page in a WebView with JavaScript on; the URL and title come from the launching
 * intent. The intent's type extra picks the footer. Type 1 shows the price and a button that sends
 * an exchange request for the given id. Type 3 shows the price with that button greyed out and
 * disabled. A successful exchange copies the returned code to the clipboard, disables the button
 * and shows the code in a dialog, and Back steps through the page history before leaving.
 */
package com.garrolia.mgcommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.view.dialog.CustomDialog;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.util.StringUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

/**
 * 优惠券专区
 */
public class WebViewActivity extends TitleBarBaseActivity {

    /**
     * Extra keys for the page URL and title. The other extras (type, money, id) are read by
     * literal key in initData.
     */
    public static final String REQUEST_NAME_URL = "url";
    public static final String REQUEST_NAME_TITLE = "title";
    private WebView webView;
    private String url;
    private int type;
    private String money;
    private String id;
    private LinearLayout web_bottom_ll;
    private TextView web_record;
    private TextView web_money;
    /**
     * Code returned by the last successful exchange. The dialog's copy button reads it when
     * tapped.
     */
    String code;
    private CustomDialog customDialog;

    @Override
    public int setContentContainer() {
        return R.layout.activity_web_view_utils;
    }

    public boolean initTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first, because initView reads type, money and id and initWebView loads
        // url.
        initData();
        initView();
        initWebView();
    }

    private void initData() {
        // With no extras at all, the activity shows an error toast and calls finish.
        if (getIntent().getExtras() == null) {
            Toast.makeText(WebViewActivity.this, R.string.data_error, Toast.LENGTH_LONG).show();
            finish();
        } else {
            Bundle bundle = getIntent().getExtras();
            url = bundle.getString(REQUEST_NAME_URL);
            // getInt gives 0 when type is absent, and 0 matches neither footer case below.
            type = bundle.getInt("type");
            money = bundle.getString("money");
            id = bundle.getString("id");
            setTitleText(bundle.getString(REQUEST_NAME_TITLE));
        }
    }

    private void initView() {
        webView = findViewById(R.id.web_view);
        web_bottom_ll = findViewById(R.id.web_bottom_ll);
        web_money = findViewById(R.id.web_money);
        web_record = findViewById(R.id.web_record);
        // Type 1 gives an active footer, where tapping the record text starts the exchange for
        // this id.
        if (type == 1) {
            web_bottom_ll.setVisibility(View.VISIBLE);
            web_money.setText("兑换她币:" + money);
            web_record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exchangegoods(id);
                }
            });
        } else if (type == 3) {
            web_bottom_ll.setVisibility(View.VISIBLE);
            web_record.setClickable(false);
            web_record.setEnabled(false);
            web_money.setText("兑换她币:" + money);
            web_record.setTextColor(getResources().getColor(R.color.white));
            web_record.setBackgroundResource(R.drawable.shape_gray_c);

        }

    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // A plain WebViewClient makes links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and only leaves the activity once no earlier page
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 兑换优惠券（生成兑换码)
     *
     * @param goodsId 优惠券ID
     */
    private void exchangegoods(String goodsId) {
        showProgressDialog();
        // A TreeMap keeps its keys sorted (goodsId, time, userId), so the map and NetUtil.sort
        // both see one fixed order.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("goodsId", goodsId);
        // Time is sent in whole seconds, e.g. 12345678 ms becomes "12345".
        params.put("time", "" + System.currentTimeMillis() / 1000);
        NetUtil.getInstance().sendGet(this, MyApi.exchangegoods, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // The progress dialog is closed on both the success and the failure path.
                dissmissProgress();
                try {
                    // Only status 1 is handled. On any other status the button stays enabled and
                    // nothing is shown.
                    if (response.getInt("status") == 1) {
                        // The code arrives in the msg field and is copied at once, before the
                        // dialog opens.
                        code = response.getString("msg");
                        StringUtil.clipboardCopy(code, WebViewActivity.this);
                        web_record.setBackgroundResource(R.drawable.shape_gray_c);
                        web_record.setFocusable(false);
                        web_record.setEnabled(false);

                        customDialog = new CustomDialog(WebViewActivity.this, 1);
                        View view = customDialog.getDialogView();
                        TextView tvDialogTtile = view.findViewById(R.id.tv_dialog_title);
                        Button btn_right = view.findViewById(R.id.btn_right);
                        View dialog_line = view.findViewById(R.id.dialog_line);
                        // Hides the right button and its divider line, leaving only the left
                        // button in the dialog.
                        dialog_line.setVisibility(View.GONE);
                        btn_right.setVisibility(View.GONE);
                        tvDialogTtile.setVisibility(View.VISIBLE);
                        customDialog.setTitle("兑换成功");
                        customDialog.setContextText("券码：" + code + "\n" + "请在下单页面的优惠框中粘贴该券码");
                        customDialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss();
                            }
                        });
                        // A second setLeftButton call, this time with the copy label and a
                        // listener that closes the dialog and copies the code again.
                        customDialog.setLeftButton(R.string.copy, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss();
                                StringUtil.clipboardCopy(code, WebViewActivity.this);
                            }
                        });
                        customDialog.show();

                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, since the progress dialog was already
                    // closed above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaile(String error) {
                super.onFaile(error);
                dissmissProgress();
            }
        });
    }
}
