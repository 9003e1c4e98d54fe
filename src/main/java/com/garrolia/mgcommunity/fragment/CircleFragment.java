/*
 * Shows every circle as a paged list inside a pull-to-refresh layout and opens a circle's main
 * screen when a row or its join button is tapped. A head pull resets paging and reloads page 1. A
 * foot pull asks for the current page. grouplist sends one GET for the page in the shared page
 * field and handles the reply itself. On page 1 it rebuilds the adapter and click listeners, and
 * on later pages it appends rows. It advances page only after a non-empty page has been shown.
 */
package com.garrolia.mgcommunity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.longzhiye.lib.fragment.titlebar.TitleBarBaseFragment;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.pulltorefreshview.MyOnRefreshListener;
import com.android.longzhiye.lib.pulltorefreshview.MySwipeRefreshLayout;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.view.MyListView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.activity.CircleMainActivity;
import com.garrolia.mgcommunity.adapter.AllCircleAdapter;
import com.garrolia.mgcommunity.model.MyCircleModel;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.util.ViewUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

public class CircleFragment extends TitleBarBaseFragment {

    private MyListView mylv;
    private MySwipeRefreshLayout refreshLv;
    /**
     * Number of the next page to request; 1 means the list will be rebuilt rather than appended
     * to.
     */
    private int page=1;
    private int pageSize=10;

    private AllCircleAdapter allCircleAdapter;
    /**
     * Rows backing the adapter and both click listeners, which read the circle id by list
     * position, so it must stay in step with what the list shows.
     */
    ArrayList<MyCircleModel> allCircleModels;

    @Override
    public int setContentContainer() {
        return R.layout.fragment_circle;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("全部圈子");
        return true;
    }
    /**
     * 初始化视图
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,container,savedInstanceState);
        initView(view);
        initListener();
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.titlebar_btn_left).setVisibility(View.GONE);;
        mylv = view.findViewById(R.id.mylv);
        refreshLv = view.findViewById(R.id.refreshLv);
        // The first page is requested before initListener runs; the refresh listener is only
        // needed for later user pulls.
        loadFirst();
    }

    private void loadFirst() {
        // Resetting to 1 makes the next reply take the rebuild path and also marks any in-flight
        // later-page request as stale.
        page=1;
        grouplist();
    }
    private void loadNext() {
        // Uses page as already advanced by the last successful load, so a failed or empty page is
        // asked for again on the next foot pull.
        grouplist();
    }


    private void initListener(){
        refreshLv.setMyOnRefreshListener(new MyOnRefreshListener(){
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

    private void grouplist(){
        // A TreeMap keeps the parameters in key order; the same map is passed to NetUtil.sort as
        // well. Here time is in milliseconds and circles are ordered by user_num, largest first.
        Map<String , String> params = new TreeMap<>();
        params.put("page",page+"");
        params.put("pageSize",pageSize+"");
        params.put("orderBy","user_num");
        params.put("label","");
        params.put("sort","DESC");
        params.put("userId","");
        params.put("recommend","all");
        params.put("time",System.currentTimeMillis()+"");
        // Captured so the reply can tell whether page moved while the request was in flight; for
        // example, a foot pull sends page 2, then a head pull sets page to 1.
        final int sentPage = page;
        NetUtil.getInstance().sendGet(getActivity() , MyApi.grouplist, params, NetUtil.sort(params), new HttpResponseHandlerImpl(){
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // The reply can arrive after the fragment has left its activity, and the adapter
                // and intents below need a context.
                if (getActivity() == null) {
                    return;
                }
                // A later page that was asked for before a pull reset page to 1 is dropped.
                if (sentPage != page) {
                    refreshLv.setLoadMore(false);
                    return;
                }
                try {
                    int status = response.getInt("status");
                    if(status==1){
                        JSONArray jsonArray = response.getJSONArray("msg");
                        if(jsonArray!=null){
                            ArrayList<MyCircleModel> data=(ArrayList<MyCircleModel>)JSONUtil.jsonToBeanList(jsonArray.toString(), MyCircleModel.class);
                            if(page==1) {
                                // Page 1 replaces the whole list with a new adapter and stops the
                                // head spinner. It then bumps page to 2, so the next foot pull
                                // fetches the second page.
                                allCircleModels = data;
                                allCircleAdapter = new AllCircleAdapter(getActivity(), allCircleModels);
                                mylv.setAdapter(allCircleAdapter);
                                allCircleAdapter.notifyDataSetChanged();
                                refreshLv.setRefreshing(false);
                                page++;

                                //点击加入group/circle
                                allCircleAdapter.setMyOnItemClickListener(new AllCircleAdapter.MyOnItemClickListener() {
                                    @Override
                                    public void jion(View v, int position) {
                                        Intent intent= new Intent(getActivity(),CircleMainActivity.class);
                                        intent.putExtra("circleId",allCircleModels.get(position).id);
                                        startActivity(intent);
                                    }
                                });
                                //item点击
                                mylv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent intent= new Intent(getActivity(),CircleMainActivity.class);
                                        intent.putExtra("circleId",allCircleModels.get(position).id);
                                        startActivity(intent);
                                    }
                                });
                            }else{
                                // A later page with rows is appended and page moves on. An empty
                                // page shows a no-data toast and leaves page unchanged.
                                if(data.size()!=0&&data!=null){
                                    allCircleModels.addAll(data);
                                    allCircleAdapter.notifyDataSetChanged();
                                    page++;
                                }else {
                                    ViewUtil.showToast(R.string.no_data);
                                }
                                // The foot indicator is stopped whether or not rows arrived.
                                refreshLv.setLoadMore(false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that can't be parsed stops both indicators so neither spinner is
                    // left running.
                    refreshLv.setRefreshing(false);
                    refreshLv.setLoadMore(false);
                }
            }

            @Override
            public void onFaile(final String error) {
                super.onFaile(error);
                refreshLv.setRefreshing(false);
                refreshLv.setLoadMore(false);

            }


        });
    }
}
