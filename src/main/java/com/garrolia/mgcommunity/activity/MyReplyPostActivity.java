/*
 * Lists the posts the signed-in user has replied to, paged from MyApi.usercommentlist into a
 * pull-to-refresh list. The adapter is built once over replyModels in initView. loadFirst resets
 * page to 1 and loadNext reuses the current page, and both call usercommentlist. Its handler
 * clears and refills replyModels for the first page or appends for later pages, advances page, and
 * stops the refresh indicators.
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
import com.garrolia.mgcommunity.adapter.MyReplyPostAdapter;
import com.garrolia.mgcommunity.model.MyReplyModel;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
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
 * 我回复的贴子页
 */
public class MyReplyPostActivity extends TitleBarBaseActivity {


    private MySwipeRefreshLayout refreshLv;
    private MyListView lv;
    private ArrayList<MyReplyModel> replyModels = new ArrayList<>();
    private MyReplyPostAdapter myReplyPostAdapter;

    @Override
    public int setContentContainer() {
        return R.layout.common_pulltorefresh_listview;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("回应的帖子");
        return true;
    }

    /**
     * Page to request next. It goes from 1 to 2 after the first page loads and rises again only
     * when a later page returns at least one item, so an empty later page is retried on the next
     * foot pull.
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
        refreshLv = findViewById(R.id.refreshLv);
        lv = findViewById(R.id.lv);
        // The adapter is given replyModels itself, so responses refill that list in place
        // rather than assigning a new one.
        myReplyPostAdapter = new MyReplyPostAdapter(this, replyModels);
        lv.setAdapter(myReplyPostAdapter);
    }


    private void loadFirst() {
        page = 1;
        usercommentlist();
    }

    private void loadNext() {
        usercommentlist();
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

        // This listener does nothing. A first-page response replaces it with the one that opens
        // post details.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * 获取我回复的帖子
     **/
    private void usercommentlist() {
        // The TreeMap keeps the keys in ascending order (page, pageSize, time, userId) for the map
        // passed to sendGet and to NetUtil.sort.
        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        // Unix time in whole seconds; the integer division drops the milliseconds.
        params.put("time", System.currentTimeMillis() / 1000 + "");
        // page may change before the reply arrives, since a head pull resets it to 1. This copy
        // records the page that was actually requested.
        final int sentPage = page;
        NetUtil.getInstance().sendGet(this, MyApi.usercommentlist, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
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
                            List<MyReplyModel> data = JSONUtil.jsonToBeanList(jsonArray.toString(), MyReplyModel.class);
                            // page equals the requested page here, because the guard above returns
                            // otherwise.
                            if (page == 1) {
                                replyModels.clear();
                                // A first page with no items clears the list and leaves it empty.
                                // This activity does not switch to a no-data view.
                                replyModels.addAll(data);
                                myReplyPostAdapter.notifyDataSetChanged();
                                refreshLv.setRefreshing(false);
                                page++;
                                // Set again on every first-page load. It reads replyModels at
                                // tap time, so it also covers items appended later.
                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // type must be non-null because equals is called on it.
                                        // Only "0" opens the single-post detail and every other
                                        // value opens the vote detail, each with the id under
                                        // "postId".
                                        if (replyModels.get(position).type.equals("0")) {  //type=0为单帖 1为投票帖
                                            Intent intent = new Intent(MyReplyPostActivity.this, CirclePostDetailActivity.class);
                                            intent.putExtra("postId", replyModels.get(position).id);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(MyReplyPostActivity.this, VoteDetailActivity.class);
                                            intent.putExtra("postId", replyModels.get(position).id);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            } else {
                                if (data.size() != 0 && data != null) {
                                    replyModels.addAll(data);
                                    myReplyPostAdapter.notifyDataSetChanged();
                                    page++;
                                } else {
                                    ViewUtil.showToast(R.string.no_data);
                                }
                                // Only the load-more indicator is ended here, since a page above 1
                                // is requested only from a foot pull through loadNext.
                                refreshLv.setLoadMore(false);
                            }

                        }

                    } else {
                        // A status other than 1, a JSON error or a network failure stops both
                        // indicators and leaves replyModels and page as they were.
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
