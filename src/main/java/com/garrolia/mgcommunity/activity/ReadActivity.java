/*
 * Shows a paged list of reading articles with pull-to-refresh and load-more, and opens a tapped
 * article's link in a web view. Both refresh directions call readarticle, which sends the current
 * page; loadFirst resets page to 1 first. The success callback replaces the list on page 1 or
 * appends otherwise, advancing page only when rows were taken in. Every failure path, and every
 * response except a first-page reload, stops the load-more indicator, and failures also stop the
 * refresh indicator.
 */
package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.activity.webview.WebViewUtilActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.pulltorefreshview.MyOnRefreshListener;
import com.android.longzhiye.lib.pulltorefreshview.MySwipeRefreshLayout;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.view.MyListView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.adapter.ReadAdapter;
import com.garrolia.mgcommunity.model.TopicDetailModel;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.util.NetDataUtil;
import com.garrolia.mgcommunity.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

public class ReadActivity extends TitleBarBaseActivity {
    private MySwipeRefreshLayout refreshLv;
    private MyListView lv;
    private ArrayList<TopicDetailModel> topicDetailModels = new ArrayList<>();
    private ReadAdapter readAdapter;
    /**
     * Next page to request, counted from 1; after a successful first load it is 2.
     */
    private int page = 1;
    /**
     * Rows per request, sent as pageSize.
     */
    private int pageSize = 10;

    @Override
    public int setContentContainer() {
        return R.layout.common_pulltorefresh_listview;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("悦读");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
    }

    private void initView() {
        refreshLv = findViewById(R.id.refreshLv);
        lv = findViewById(R.id.lv);
        readAdapter = new ReadAdapter(this, topicDetailModels);
        lv.setAdapter(readAdapter);
        // The first page is requested before initListener attaches the refresh and item listeners.
        loadFirst();
    }

    private void loadFirst() {
        page = 1;
        readarticle();
    }

    /**
     * Uses page as left by the last success, so a load that fails or returns nothing is retried
     * with the same page.
     */
    private void loadNext() {
        readarticle();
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
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(ReadActivity.this, WebViewUtilActivity.class);
                intent.putExtra("title", topicDetailModels.get(position).title);
                intent.putExtra("url", topicDetailModels.get(position).link);
                startActivity(intent);
                // Reports a click with the fixed argument 3 after starting the web view.
                NetDataUtil.addclicks(ReadActivity.this, 3);
            }
        });
    }

    /**
     * GET with a TreeMap of page, pageSize and time in Unix seconds, passed in key order to
     * NetUtil.sort.
     */
    public void readarticle() {
        Map<String, String> params = new TreeMap<>();
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("time", System.currentTimeMillis() / 1000 + "");
        NetUtil.getInstance().sendGet(this, MyApi.readarticle, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response.getInt("status") == 1) {
                        JSONArray jsonArray = response.getJSONArray("msg");
                        if (jsonArray != null) {
                            List<TopicDetailModel> data = JSONUtil.jsonToBeanList(jsonArray.toString(), TopicDetailModel.class);
                            // Page 1 replaces the whole list, so a pull refresh drops earlier
                            // pages; page then goes to 2.
                            if (page == 1) {
                                topicDetailModels.clear();
                                topicDetailModels.addAll(data);
                                readAdapter.notifyDataSetChanged();
                                refreshLv.setRefreshing(false);
                                page++;
                            } else {
                                // An empty later page only shows the no-data toast; page stays put
                                // so the next load asks for it again.
                                if (data.size() == 0 || data == null) {
                                    ViewUtil.showToast(R.string.no_data);
                                } else {
                                    topicDetailModels.addAll(data);
                                    readAdapter.notifyDataSetChanged();
                                    page++;
                                }
                                refreshLv.setLoadMore(false);
                            }
                        }
                    } else {
                        // A non-1 status or an unreadable body stops both indicators without
                        // touching the list.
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
