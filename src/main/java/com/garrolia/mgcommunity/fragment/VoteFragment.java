/*
 * Shows a pull-to-refresh list of vote posts, ordered either newest first or by vote count, and
 * opens VoteDetailActivity with the tapped post's id. The ordering type comes from the argument
 * bundle that the one-argument constructor fills, so it is restored when the platform re-creates
 * the fragment through the empty constructor. onCreate starts the first page request, and
 * onCreateView later builds the list and its adapter. On success, page 1 replaces votelists and
 * gets a new adapter, while later pages are appended to it. The page field holds the next page to
 * request and advances only after a page has been applied.
 */
package com.garrolia.mgcommunity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.longzhiye.lib.fragment.BaseFragment;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.pulltorefreshview.MyOnRefreshListener;
import com.android.longzhiye.lib.pulltorefreshview.MySwipeRefreshLayout;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.view.MyListView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.activity.VoteDetailActivity;
import com.garrolia.mgcommunity.adapter.FindNewVoteAdapter;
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

// 投票 fragment
public class VoteFragment extends BaseFragment {

    private MySwipeRefreshLayout refreshLv;
    private MyListView lv;
    private FindNewVoteAdapter findNewVoteAdapter;
    private ArrayList<RecommendModel> votelists = new ArrayList<>();
    /**
     * Number of the next page to request; loadFirst resets it to 1 and each applied page adds one.
     */
    private int page = 1;
    private int pageSize = 10;

    /**
     * Zero orders by created_at; any other value orders by vote_count.
     */
    int type;  // 类型  0 最新 1 最热

    /**
     * The framework uses this empty constructor when it re-creates the fragment; type is then read
     * back from the arguments in onCreate.
     */
    public VoteFragment() {

    }
    @SuppressLint("ValidFragment")
    public VoteFragment(int type) {
        this.type = type;
        Bundle args = new Bundle();
        // Kept in the arguments so the value survives re-creation, unlike the plain field set just
        // above.
        args.putInt("type", type);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_pulltorefresh_listview, null);
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, type keeps its default of 0, which means newest first.
            type = getArguments().getInt("type");
        }
        // The first load is started at creation, before onCreateView has built the list views.
        loadFirst();
    }

    private void loadFirst() {
        page = 1;
        if (type == 0) {
            votelist("created_at");
        } else {
            votelist("vote_count");
        }
    }

    /**
     * page is not changed here; it relies on the previous successful load having advanced it, for
     * example to 2 after page 1.
     */
    private void loadNext() {
        if (type == 0) {
            votelist("created_at");
        } else {
            votelist("vote_count");
        }
    }



    private void initView(View view) {
        refreshLv = view.findViewById(R.id.refreshLv);
        lv = view.findViewById(R.id.lv);
        // The first adapter wraps the list, which starts empty; the first page response replaces
        // this adapter.
        findNewVoteAdapter = new FindNewVoteAdapter(getActivity(), votelists);
        lv.setAdapter(findNewVoteAdapter);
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


    //获取投票列表
    private void votelist (String orderBy){
        Map<String, String> params = new TreeMap<>();
        // The other filters are fixed: groupId and topicId are empty, and digest, replyNum and
        // stick are "0".
        params.put("groupId", "");
        params.put("topicId", "");
        params.put("digest", "0");
        params.put("userId", UserSp.getInstance().getUserId(getActivity()));
        params.put("replyNum", "0");
        params.put("stick", "0");
        params.put("page", "" + page);
        params.put("pageSize","" + pageSize);
        params.put("orderBy", orderBy);  // 按照降序排序的字段
        params.put("sort", "DESC");
        params.put("time", "" + System.currentTimeMillis()/1000);
        NetUtil.getInstance().sendGet(getActivity(), MyApi.votelist, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (getActivity() == null) {
                    return;
                }
                try {
                    if(response.getInt("status") == 1){
                        JSONArray jsonArray = response.getJSONArray("msg");
                        if(jsonArray != null){
                            ArrayList<RecommendModel> data = (ArrayList<RecommendModel>) JSONUtil.jsonToBeanList(jsonArray.toString(), RecommendModel.class);
                            if (page == 1) {
                                // Page 1 replaces the whole list, so a new adapter is created over
                                // the new list instead of notifying the old one.
                                votelists = data;
                                findNewVoteAdapter = new FindNewVoteAdapter(getActivity(), votelists);
                                lv.setAdapter(findNewVoteAdapter);
                                refreshLv.setRefreshing(false);
                                // After the first page, page becomes 2, so the next footer pull
                                // asks for page 2.
                                page++;
                            } else {
                                // An empty later page shows a toast and leaves page as it is, so
                                // the next pull asks for the same page again.
                                if (data.size() != 0 && data != null) {
                                    votelists.addAll(data);
                                    findNewVoteAdapter.notifyDataSetChanged();
                                    page++;
                                } else {
                                    ViewUtil.showToast(R.string.no_data);
                                }
                                // The load-more indicator stops whether or not the page added any
                                // rows.
                                refreshLv.setLoadMore(false);
                            }
                            // The click listener is set again on every applied response; it reads
                            // votelists when the item is tapped, so each position maps into the
                            // current list.
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent voteIntent = new Intent(getActivity(), VoteDetailActivity.class);
                                    voteIntent.putExtra("postId", votelists.get(position).id);
                                    startActivity(voteIntent);
                                }
                            });
                        }
                    } else {
                        // A status other than 1 stops both indicators and leaves the list and page
                        // unchanged.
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
                // A failed request only stops the indicators; page stays the same, so the same
                // page is requested on the next pull.
                refreshLv.setRefreshing(false);
                refreshLv.setLoadMore(false);
            }
        });
    }
}
