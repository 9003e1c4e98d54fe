/*
 * Lists the replies sent to the current user in a pull-to-refresh list, ten per page. A head
 * refresh resets page to 1, and a foot refresh requests the current page; both go through
 * replymsgs. Its callback replaces the list for page 1 or appends for later pages, advancing page
 * after page 1 and after any non-empty later page. The page counter is shared between requests and
 * callbacks, so a response whose page no longer matches is dropped. Tapping an entry opens the
 * post or vote detail screen for its reply_id.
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
import com.garrolia.mgcommunity.adapter.SystemMsgAdapter;
import com.garrolia.mgcommunity.model.SystemMsgModel;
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

public class SystemMsgActivity extends TitleBarBaseActivity {

    private MySwipeRefreshLayout refreshLv;
    private MyListView lv;
    private SystemMsgAdapter systemMsgAdapter;
    /**
     * Backs the adapter. It is changed in place and followed by notifyDataSetChanged, so the
     * adapter keeps the same list instance.
     */
    private ArrayList<SystemMsgModel> lists = new ArrayList<SystemMsgModel>();
    /**
     * Next page to request: 1 before the first load, then one past the last page shown.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    public int setContentContainer() {
        return R.layout.common_pulltorefresh_listview;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("回复我的");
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
        refreshLv = findViewById(R.id.refreshLv);
        lv = findViewById(R.id.lv);
        systemMsgAdapter = new SystemMsgAdapter(this, lists);
        lv.setAdapter(systemMsgAdapter);
    }

    private void loadFirst() {
        // Resetting to 1 makes the callback replace rather than append, and makes any older
        // in-flight page response be dropped.
        page = 1;
        replymsgs();
    }

    private void loadNext() {
        // Requests page as it stands, which after a successful load already points past the last
        // page shown.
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

    private void replymsgs() {
        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("time", System.currentTimeMillis() / 1000 + "");
        // Captured so the callback can tell whether page changed while this request was in flight.
        final int requestPage = page;
        NetUtil.getInstance().sendGet(this, MyApi.replymsgs, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // Drops stale responses. For example, two head refreshes both send page 1; the
                // first reply bumps page to 2, so the second reply sees 1 != 2 and is ignored.
                if (requestPage != page) {
                    refreshLv.setLoadMore(false);
                    return;
                }
                try {
                    if (response.getInt("status") == 1) {
                        JSONArray jsonArray = response.getJSONArray("msg");
                        if (jsonArray != null) {
                            List<SystemMsgModel> data  = JSONUtil.jsonToBeanList(jsonArray.toString(), SystemMsgModel.class);
                            // page can still be 1 here only for the current first-page request,
                            // because stale responses returned above.
                            if (page == 1) {
                                lists.clear();
                                lists.addAll(data);
                                systemMsgAdapter.notifyDataSetChanged();
                                refreshLv.setRefreshing(false);
                                // After the first page, page is 2, so the next foot refresh asks
                                // for page 2.
                                page++;
                                // Item click handlers are installed here after the first page
                                // arrives, and again on each head refresh.
                                systemMsgAdapter.setMyOnItemClickListener(new SystemMsgAdapter.MyOnItemClickListener() {
                                    @Override
                                    public void jion(View v, int position) {
                                        // postType null or "0" opens the circle post detail, and
                                        // any other value opens the vote detail, both with
                                        // reply_id as postId. The ListView listener below applies
                                        // the same rule.
                                        if (lists.get(position).postType == null) {
                                            Intent intent = new Intent(SystemMsgActivity.this, CirclePostDetailActivity.class);
                                            intent.putExtra("postId", lists.get(position).reply_id);
                                            startActivity(intent);
                                        } else if (lists.get(position).postType.equals("0")) {
                                            Intent intent = new Intent(SystemMsgActivity.this, CirclePostDetailActivity.class);
                                            intent.putExtra("postId", lists.get(position).reply_id);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(SystemMsgActivity.this, VoteDetailActivity.class);
                                            intent.putExtra("postId", lists.get(position).reply_id);
                                            startActivity(intent);
                                        }
                                    }
                                });
                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        if (lists.get(position).postType == null || lists.get(position).postType.equals("0")) {
                                            Intent intent = new Intent(SystemMsgActivity.this, CirclePostDetailActivity.class);
                                            intent.putExtra("postId", lists.get(position).reply_id);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(SystemMsgActivity.this, VoteDetailActivity.class);
                                            intent.putExtra("postId", lists.get(position).reply_id);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            } else {
                                // An empty later page shows a toast and keeps page unchanged, so
                                // the next foot refresh retries the same page. A non-empty one is
                                // appended: page 3 with 10 new items appends them and sets page to
                                // 4.
                                if (data == null || data.size() == 0) {
                                    ViewUtil.showToast(R.string.no_data);
                                } else {
                                    lists.addAll(data);
                                    systemMsgAdapter.notifyDataSetChanged();
                                    page ++;
                                }
                                // The load-more indicator is stopped on both outcomes; the refresh
                                // indicator is stopped only on the first-page path.
                                refreshLv.setLoadMore(false);
                            }
                        }
                    } else {
                        // A status other than 1, a JSON error or a request failure each stop both
                        // indicators and leave the list and page unchanged.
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
