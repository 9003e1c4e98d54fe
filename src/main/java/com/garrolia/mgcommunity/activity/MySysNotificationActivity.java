/*
 * Shows the signed-in user's system notifications in a pull-to-refresh list and loads them from
 * the server ten at a time. A head pull, or a broadcast with SYSTEM_MSG_BROADCAST_ACTION, restarts
 * from page 1. A foot pull asks for whatever page is stored in page. A successful page-1 reply
 * replaces the shared list, and a later reply is appended to it; both then advance page. The list
 * is the adapter's own data, so each change is followed by notifyDataSetChanged. A second
 * title-bar button fetches the community rules link and opens it in a web view.
 */
package com.garrolia.mgcommunity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.activity.webview.WebViewUtilActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.pulltorefreshview.MyOnRefreshListener;
import com.android.longzhiye.lib.pulltorefreshview.MySwipeRefreshLayout;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.view.MyListView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.adapter.MySysNotifiAdapter;
import com.garrolia.mgcommunity.model.MySysNotifiModel;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.util.ViewUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

/**
 * 我的 - 系统通知
 */
public class MySysNotificationActivity extends TitleBarBaseActivity {

    /**
     * This same instance is handed to the adapter in initView, so replies change it in place with
     * clear and addAll instead of assigning a new list.
     */
    private ArrayList<MySysNotifiModel> lists = new ArrayList<>();
    private MySysNotifiAdapter mySysNotifiAdapter;
    private BroadcastReceiver mBroadcastReceiver;
    public static final String SYSTEM_MSG_BROADCAST_ACTION = "com.garrolia.mgcommunity.activity.systemmsg.msg";
    /**
     * Holds the next page to request. It moves on only after a reply is shown, so a failed or
     * empty load asks for the same page again. For example, after the first load it is 2, and the
     * next foot pull requests page 2.
     */
    private int page = 1;
    private int pageSize = 10;
    private MySwipeRefreshLayout refreshLv;
    private MyListView lv;

    @Override
    public int setContentContainer() {
        return R.layout.common_pulltorefresh_listview;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("系统通知");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initListener();
        // initView and initListener must run first, because the reply handler uses refreshLv and
        // the adapter.
        loadFirst();
        // This registration is undone in onDestroy, so the receiver is live only while the
        // activity exists.
        initBR();
    }

    private void initView() {
        refreshLv = findViewById(R.id.refreshLv);
        lv = findViewById(R.id.lv);
        mySysNotifiAdapter = new MySysNotifiAdapter(this, lists);
        lv.setAdapter(mySysNotifiAdapter);

        setRightButtonSecondVisible(true);
        setRightButtonSecond(R.string.communityrule, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normslink();
            }
        });//社区规范
    }

    private void loadFirst() {
        // Resetting to 1 makes replymsgs request the first page, and it makes the reply take the
        // replace branch instead of the append branch.
        page = 1;
        replymsgs();
    }

    /**
     * page is not changed here, because the last successful reply already left it pointing at the
     * next page.
     */
    private void loadNext() {
        replymsgs();
    }

    private void initListener() {
        refreshLv.setMyOnRefreshListener(new MyOnRefreshListener() {
            @Override
            public void onHeadRefresh() {
                loadFirst();
            }

            @Override
            public void onFootRefresh() {
                loadNext();
            }
        });
    }

    /**
     * 系统通知
     */
    private void replymsgs() {
        // The TreeMap keeps the keys in ascending order, and the same map is also given to
        // NetUtil.sort, whose result is sent along with the parameters.
        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(MySysNotificationActivity.this));
        params.put("page", "" + page);
        params.put("pageSize", "" + pageSize);
        // The timestamp is in whole seconds, not milliseconds.
        params.put("time", "" + System.currentTimeMillis() / 1000);
        final int requestPage = page;
        NetUtil.getInstance().sendGet(this, MyApi.systemnotices, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // A refresh started after this request reset page, so this reply is for a page
                // that is no longer next: it is dropped and only the footer indicator stops.
                if (requestPage != page) {
                    refreshLv.setLoadMore(false);
                    return;
                }
                try {
                    if (response.getInt("status") == 1) {
                        JSONArray jsonArray = response.getJSONArray("msg");
                        if (jsonArray != null) {
                            List<MySysNotifiModel> data = JSONUtil.jsonToBeanList(jsonArray.toString(), MySysNotifiModel.class);
                            // The list is cleared before the refreshed first page is added, so a
                            // refresh never duplicates items. page then goes from 1 to 2.
                            if (page == 1) {
                                lists.clear();
                                lists.addAll(data);
                                mySysNotifiAdapter.notifyDataSetChanged();
                                refreshLv.setRefreshing(false);
                                page++;
                            } else {
                                // When a later page comes back empty, a toast is shown and page
                                // stays the same, so the next foot pull asks for that page again.
                                if (data.size() == 0 || data == null) {
                                    ViewUtil.showToast(R.string.no_data);
                                } else {
                                    lists.addAll(data);
                                    mySysNotifiAdapter.notifyDataSetChanged();
                                    page++;
                                }
                                refreshLv.setLoadMore(false);
                            }
                        }
                    } else {
                        // A status other than 1 only stops both indicators, and the list and page
                        // stay as they were.
                        refreshLv.setRefreshing(false);
                        refreshLv.setLoadMore(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    refreshLv.setRefreshing(false);
                    refreshLv.setLoadMore(false);
                }
            }

            @Override
            public void onFaile(String error) {
                super.onFaile(error);
                refreshLv.setRefreshing(false);
                refreshLv.setLoadMore(false);
            }
        });
    }

    /**
     * 初始化广播
     */
    private void initBR() {
        // The receiver calls loadFirst, so any broadcast with this action replaces the list with a
        // fresh first page.
        mBroadcastReceiver = new SystemBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SYSTEM_MSG_BROADCAST_ACTION);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    public class SystemBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFirst();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceiver in initBR. Android reports a leaked receiver if an
        // activity is destroyed while one is still registered.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 社区规范
     */
    private void normslink() {
        // This request carries only a timestamp and no user id.
        Map<String, String> params = new TreeMap<>();
        params.put("time", "" + System.currentTimeMillis() / 1000);
        NetUtil.getInstance().sendGet(this, MyApi.normslink, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response.getInt("status") == 1) {
                        // msg holds a URL-encoded link. It is decoded as UTF-8 before being
                        // passed, with a fixed title, to WebViewUtilActivity. If status is not 1,
                        // or the request fails, nothing is shown.
                        String encodedUrl = response.getString("msg");
                        try {
                            String url = URLDecoder.decode(encodedUrl, "utf-8");
                            Intent intent = new Intent(MySysNotificationActivity.this, WebViewUtilActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", "社区规范");
                            startActivity(intent);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaile(String error) {
                super.onFaile(error);
            }
        });
    }
}
