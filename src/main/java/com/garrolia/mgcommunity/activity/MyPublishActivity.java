/*
 * Lists the posts the signed-in user has published, loaded page by page from MyApi.userpostlist
 * into a pull-to-refresh list. A head pull calls loadFirst, which resets page to 1, and a foot
 * pull calls loadNext, which asks for the current page. Both go through userpostlist, whose
 * response handler owns every list, adapter, paging and indicator update. The first page replaces
 * the list, builds a new adapter and wires item clicks, while later pages append to the same list.
 */
package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.pulltorefreshview.MyOnRefreshListener;
import com.android.longzhiye.lib.pulltorefreshview.MySwipeRefreshLayout;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.view.MyListView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.adapter.MyPublishPostAdapter;
import com.garrolia.mgcommunity.model.RecommendModel;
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

/**
 * 我发表的帖子
 */
public class MyPublishActivity extends TitleBarBaseActivity {

    private MySwipeRefreshLayout refreshLv;
    private MyListView lv;
    private ArrayList<RecommendModel> lists = new ArrayList<>();
    private MyPublishPostAdapter myPublishPostAdapter;
    private LinearLayout ll_no_data;


    private int status = 1;

    @Override
    public int setContentContainer() {
        return R.layout.common_pulltorefresh_listview;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("发表的帖子");
        return true;
    }

    /**
     * Next page number to request. It starts at 1 and rises by one only after a first-page success
     * or a later page that returned items, so after pages 1 and 2 load it is 3.
     */
    private int page = 1;
    private int pageSize = 10;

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
        ll_no_data = findViewById(R.id.ll_no_data);
    }


    private void loadFirst() {
        page = 1;
        userpostlist();
    }

    /**
     * Sends whatever page currently holds. Only the response handler advances it, so an empty
     * later page leaves page unchanged and the next foot pull asks for the same page again.
     */
    private void loadNext() {
        userpostlist();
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
     * 获取发表的贴
     */
    private void userpostlist() {
        // The TreeMap keeps the keys in ascending order (page, pageSize, replyNum, time, type,
        // userId), and the same map is passed to sendGet both as is and through NetUtil.sort.
        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("replyNum", "3");
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("type", "");
        // Unix time in whole seconds; the integer division drops the milliseconds.
        params.put("time", System.currentTimeMillis() / 1000 + "");
        final int sentPage = page;
        NetUtil.getInstance().sendGet(this, MyApi.userpostlist, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // A later page that was asked for before a pull reset page to 1 is dropped.
                if (sentPage != page) {
                    refreshLv.setLoadMore(false);
                    return;
                }
                try {
                    if (response.getInt("status") == 1) {
                        JSONArray jsonArray = response.getJSONArray("msg");
                        if (jsonArray != null) {
                            ArrayList<RecommendModel> data = (ArrayList<RecommendModel>) JSONUtil.jsonToBeanList(jsonArray.toString(), RecommendModel.class);
                            // page still equals the requested page here, because the guard above
                            // returns otherwise, so page == 1 means this is the first-page
                            // response.
                            if (page == 1) {
                                // An empty first page swaps the list area for the no-data view. A
                                // non-empty one hides the no-data view.
                                if (jsonArray.length() == 0) {
                                    refreshLv.setVisibility(View.GONE);
                                    ll_no_data.setVisibility(View.VISIBLE);
                                } else {
                                    ll_no_data.setVisibility(View.GONE);
                                }
                                lists.clear();
                                lists.addAll(data);
                                // The adapter is created only in this branch, so the append branch
                                // below relies on a first page having succeeded. That success is
                                // also the only way page grows past 1.
                                myPublishPostAdapter = new MyPublishPostAdapter(MyPublishActivity.this, lists);
                                lv.setAdapter(myPublishPostAdapter);
                                myPublishPostAdapter.notifyDataSetChanged();
                                page++;
                                refreshLv.setRefreshing(false);
                                //跳转圈子
                                myPublishPostAdapter.setMyPushOnItemClick(new MyPublishPostAdapter.MyPushOnItemClick() {
                                    @Override
                                    public void from(View v, int position) {
                                        Intent intent = new Intent(MyPublishActivity.this, CircleMainActivity.class);
                                        intent.putExtra("circleId", lists.get(position).group_id);
                                        startActivity(intent);
                                    }
                                });
                                //跳转详情
                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // type must be non-null because equals is called on it.
                                        // Both detail screens receive the post id under the same
                                        // "postId" key.
                                        if (lists.get(position).type.equals("0")) { //type=0为单帖
                                            Intent intent = new Intent(MyPublishActivity.this, CirclePostDetailActivity.class);
                                            intent.putExtra("postId", lists.get(position).id);
                                            startActivity(intent);
                                        } else { //其他为投票帖
                                            Intent intent = new Intent(MyPublishActivity.this, VoteDetailActivity.class);
                                            intent.putExtra("postId", lists.get(position).id);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            } else {
                                if (data != null && data.size() != 0) {
                                    lists.addAll(data);
                                    myPublishPostAdapter.notifyDataSetChanged();
                                    page++;
                                } else {
                                    ViewUtil.showToast(R.string.no_data);
                                }
                                // This branch ends only the load-more indicator. The head-refresh
                                // indicator is ended in the first-page branch, or where the
                                // request fails.
                                refreshLv.setLoadMore(false);
                            }

                        }
                    } else {
                        // A status other than 1, a parse error or a failed request all stop both
                        // indicators without touching the list, so the previous rows stay shown
                        // and page is unchanged.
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
