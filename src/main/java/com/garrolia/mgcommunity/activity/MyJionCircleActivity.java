/*
 * Shows the circles the current user has joined in a pull-to-refresh list that loads 10 rows per
 * page. loadFirst resets page to 1, and a head refresh goes through it. A foot refresh calls
 * loadNext, which requests whatever page the previous successful load left behind. usergrouplist
 * replaces the list and adapter for page 1, appends for later pages and advances page after each
 * page it shows. Tapping a row, or the adapter's join callback, opens CircleMainActivity with that
 * circle's id.
 */
package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.pulltorefreshview.MyOnRefreshListener;
import com.android.longzhiye.lib.pulltorefreshview.MySwipeRefreshLayout;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.view.MyListView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.adapter.AllCircleAdapter;
import com.garrolia.mgcommunity.model.MyCircleModel;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.util.ViewUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

public class MyJionCircleActivity extends TitleBarBaseActivity {

    private MyListView lv;
    private int page = 1;
    /**
     * Number of circles requested per page.
     */
    private int pageSiz = 10;
    private MySwipeRefreshLayout refreshLv;
    private AllCircleAdapter allCircleAdapter;
    /**
     * Replaced on page 1 and appended to on later pages; both click handlers index into it by
     * position.
     */
    private ArrayList<MyCircleModel> myCircleModels;

    @Override
    public int setContentContainer() {
        return R.layout.common_pulltorefresh_listview;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("我的圈子");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        loadFirst();
    }

    private void initView() {
        lv = findViewById(R.id.lv);
        refreshLv = findViewById(R.id.refreshLv);
        // allCircleAdapter has not been created at this point; usergrouplist sets the list's
        // adapter once page 1 arrives.
        lv.setAdapter(allCircleAdapter);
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
     * 加载第一页
     */
    private void loadFirst() {
        // Resetting to 1 makes the response take the replace branch, so a head refresh rebuilds
        // the list from scratch.
        page = 1;
        usergrouplist();
    }

    /**
     * 加载下一页
     */
    private void loadNext() {
        // page was already advanced by the last successful load, so this asks for the following
        // page.
        usergrouplist();
    }

    /**
     * 获取我加入的圈子
     */
    private void usergrouplist() {
        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("page", "" + page);
        paramsMap.put("pageSize", "" + pageSiz);
        paramsMap.put("userId", UserSp.getInstance().getUserId(this));
        // The time in milliseconds is part of the parameters covered by the sign.
        paramsMap.put("time", "" + System.currentTimeMillis());
        final String sign = NetUtil.sort(paramsMap);
        String url = MyApi.usergrouplist;
        NetUtil.getInstance().sendGet(this, url, paramsMap, sign, new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response.getInt("status") == 1) {
                        JSONArray jsonArray = response.getJSONArray("msg");
                        if (jsonArray != null) {
                            ArrayList<MyCircleModel> data = (ArrayList<MyCircleModel>) JSONUtil.jsonToBeanList(jsonArray.toString(), MyCircleModel.class);
                            // Page 1 replaces the data and builds a new adapter, stops the head
                            // spinner and moves page to 2.
                            if (page == 1) {
                                myCircleModels = data;
                                allCircleAdapter = new AllCircleAdapter(MyJionCircleActivity.this, myCircleModels);
                                lv.setAdapter(allCircleAdapter);
                                refreshLv.setRefreshing(false);
                                page++;
                            } else {
                                // An empty later page shows a toast and leaves page unchanged, so
                                // the next foot refresh asks for the same page again. Example:
                                // after pages 1 and 2 have loaded, page is 3.
                                if (data == null || data.size() == 0) {
                                    ViewUtil.showToast(R.string.no_data);
                                } else {
                                    myCircleModels.addAll(data);
                                    allCircleAdapter.notifyDataSetChanged();
                                    page++;
                                }
                                // Stops the load-more indicator whether or not new rows arrived.
                                refreshLv.setLoadMore(false);
                            }
                            // The listeners are set again after each response because page 1 swaps
                            // in a new adapter.
                            allCircleAdapter.setMyOnItemClickListener(new AllCircleAdapter.MyOnItemClickListener() {
                                @Override
                                public void jion(View v, int position) {
                                    Intent intent = new Intent(MyJionCircleActivity.this, CircleMainActivity.class);
                                    intent.putExtra("circleId", myCircleModels.get(position).id);
                                    startActivity(intent);
                                }
                            });
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(MyJionCircleActivity.this, CircleMainActivity.class);
                                    intent.putExtra("circleId", myCircleModels.get(position).id);
                                    startActivity(intent);
                                }
                            });
                        }

                    } else {
                        // A status other than 1, a JSON error and a failed request all stop both
                        // indicators so the layout does not stay in a loading state.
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
}
