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
import com.garrolia.mgcommunity.adapter.InterestTestAdapter;
import com.garrolia.mgcommunity.api.MyApi;
import com.garrolia.mgcommunity.model.TestModel;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 趣味小测试：测试列表，点击打开测试页面
 */
public class InterestTestActivity extends TitleBarBaseActivity {
    private MySwipeRefreshLayout refreshLv;
    private MyListView lv;
    private ArrayList<TestModel> testModels = new ArrayList<>();
    private InterestTestAdapter interestTestAdapter;
    private int page = 1;
    private int pageSize = 10;

    @Override
    public int setContentContainer() {
        return R.layout.common_pulltorefresh_listview;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("趣味小测试");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshLv = findViewById(R.id.refreshLv);
        lv = findViewById(R.id.lv);
        interestTestAdapter = new InterestTestAdapter(this, testModels);
        lv.setAdapter(interestTestAdapter);
        refreshLv.setMyOnRefreshListener(new MyOnRefreshListener() {
            @Override
            public void onHeadRefresh() {
                page = 1;
                tastetest();
            }

            @Override
            public void onFootRefresh() {
                tastetest();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(InterestTestActivity.this, WebViewUtilActivity.class);
                intent.putExtra("title", testModels.get(position).title);
                intent.putExtra("url", testModels.get(position).link);
                startActivity(intent);
            }
        });
        tastetest();
    }

    private void tastetest() {
        Map<String, String> params = new TreeMap<>();
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("time", System.currentTimeMillis() / 1000 + "");
        NetUtil.getInstance().sendGet(this, MyApi.tastetest, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response.getInt("status") == 1) {
                        JSONArray jsonArray = response.getJSONArray("msg");
                        List<TestModel> data = JSONUtil.jsonToBeanList(jsonArray.toString(), TestModel.class);
                        if (page == 1) {
                            testModels.clear();
                            testModels.addAll(data);
                            refreshLv.setRefreshing(false);
                            page++;
                        } else {
                            if (data.size() == 0) {
                                ViewUtil.showToast(R.string.no_data);
                            } else {
                                testModels.addAll(data);
                                page++;
                            }
                            refreshLv.setLoadMore(false);
                        }
                        interestTestAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
