/*
 * Shows a paged, pull-to-refresh list of topics fetched from the topiclist endpoint and opens
 * TopicDetailActivity for a tapped item. onCreate builds the views, and that step loads page 1 at
 * once. It then registers refresh listeners: a head refresh resets the page to 1, and a foot
 * refresh requests the current page value. The page counter moves forward only after an accepted
 * response, so it holds the next page to fetch. topicDetailModels is shared with the adapter, so
 * changing its contents and calling notifyDataSetChanged is what updates the screen.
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
import com.garrolia.mgcommunity.adapter.AllTopicAdapter;
import com.garrolia.mgcommunity.model.TopicModel;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

/**
 * 所有话题界面
 */
public class AllTopicActivity extends TitleBarBaseActivity {

    private MySwipeRefreshLayout refreshLv;
    private MyListView lv;
    private AllTopicAdapter allTopicAdapter;
    /**
     * Passed by reference to the adapter and changed in place, never reassigned, so the adapter
     * sees every change.
     */
    private ArrayList<TopicModel> topicDetailModels = new ArrayList<>();//话题集合

    /**
     * Next page to request. For example, after the first load it becomes 2, so a foot refresh then
     * asks for page 2.
     */
    private int page = 1;//页码
    private int pageSize = 10;//每页条目数

    @Override
    public int setContentContainer() {
        return R.layout.common_pulltorefresh_listview;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("所有话题");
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
        allTopicAdapter = new AllTopicAdapter(this, topicDetailModels);
        lv.setAdapter(allTopicAdapter);

        // The first request is sent only after the adapter is attached, so the response always has
        // a list to fill.
        loadFirst();
    }

    /**
     * 加载第一页
     */
    private void loadFirst() {
        // Resetting to 1 makes the response handler replace the list instead of adding to it.
        page = 1;
        topiclist();
    }

    /**
     * 加载下一页
     */
    private void loadNext() {
        // Leaves page as it is and relies on the previous accepted response having already
        // advanced it.
        topiclist();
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
    private void topiclist(){
        // The TreeMap keeps the parameters ordered by key; the same map is passed both as the
        // request parameters and to NetUtil.sort.
        Map<String, String> params = new TreeMap<>();
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("group_id", "");
        params.put("recommend", "all");
        params.put("orderBy", "created_at");
        params.put("sort", "DESC");
        params.put("time", System.currentTimeMillis() + "");
        NetUtil.getInstance().sendGet(this, MyApi.topiclist, params, NetUtil.sort(params),
                new HttpResponseHandlerImpl() {
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            JSONObject object = response;
                            // Only status 1 counts as success; any other status just stops both
                            // refresh indicators.
                            if (object.getInt("status") == 1) {
                                JSONArray jsonArray = object.getJSONArray("msg");
                                if (jsonArray != null) {
                                    List<TopicModel> data = JSONUtil.jsonToBeanList(jsonArray.toString(), TopicModel.class);
                                    // page is read when the response arrives, not when the request
                                    // was sent; page 1 replaces the contents and stops the head
                                    // indicator, even when it comes back empty.
                                    if (page == 1) {
                                        topicDetailModels.clear();
                                        topicDetailModels.addAll(data);
                                        allTopicAdapter.notifyDataSetChanged();
                                        refreshLv.setRefreshing(false);
                                        page++;
                                    } else {
                                        // An empty later page shows a toast and leaves page
                                        // unchanged, so the next foot refresh asks for the same
                                        // page again.
                                        if (data.size() == 0 || data == null) {
                                            ViewUtil.showToast(R.string.no_data);
                                        } else {
                                            topicDetailModels.addAll(data);
                                            allTopicAdapter.notifyDataSetChanged();
                                            page++;
                                        }
                                        refreshLv.setLoadMore(false);
                                    }
                                    // Reattached on every accepted response; it reads
                                    // topicDetailModels when clicked, so the position maps to the
                                    // current list.
                                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            Intent intent = new Intent(AllTopicActivity.this, TopicDetailActivity.class);
                                            // putExtra with a model object requires TopicModel to
                                            // be Serializable or Parcelable.
                                            intent.putExtra("topicModel",
                                                    topicDetailModels.get(position));
                                            startActivity(intent);
                                        }
                                    });
                                }
                            } else {
                                refreshLv.setRefreshing(false);
                                refreshLv.setLoadMore(false);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure clears both indicators so the list does not stay in
                            // a loading state.
                            refreshLv.setRefreshing(false);
                            refreshLv.setLoadMore(false);
                        }
                    }

                    @Override
                    public void onFaile(String error) {
                        super.onFaile(error);
                        // A network failure also clears both indicators; page is unchanged, so the
                        // same page can be retried.
                        refreshLv.setRefreshing(false);
                        refreshLv.setLoadMore(false);
                    }

                });
    }
}
