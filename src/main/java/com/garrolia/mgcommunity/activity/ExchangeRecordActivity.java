/*
 * Shows the signed-in user's exchange records in a pull-to-refresh list, loaded ten per page from
 * the orderslist endpoint. onCreate builds the views, wires the listeners, then loads page one. A
 * head pull reloads page one and replaces the list, and a foot pull fetches the next page and
 * appends it. The adapter holds the same recordModels list that the response handler fills, so
 * each change is followed by notifyDataSetChanged. An item callback either copies a record's code
 * and opens its goods page in WebViewActivity through a signed URL, or opens LogisticsActivity for
 * that record's bonus_id.
 */
package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.pulltorefreshview.MyOnRefreshListener;
import com.android.longzhiye.lib.pulltorefreshview.MySwipeRefreshLayout;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.util.MyLog;
import com.android.longzhiye.lib.view.MyListView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.adapter.RecordAdapter;
import com.garrolia.mgcommunity.model.RecordModel;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.util.StringUtil;
import com.garrolia.mgcommunity.util.ViewUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

public class ExchangeRecordActivity extends TitleBarBaseActivity{
    private TextView record_tv;
    private MySwipeRefreshLayout refreshLv;
    private MyListView lv;
    private RecordAdapter recordAdapter;
    private ArrayList<RecordModel>recordModels=new ArrayList<>();
    /**
     * Next page to request, where 1 means a fresh load. It only advances after a page has been
     * received, so a failed or empty fetch retries the same page.
     */
    private int page=1;
    private int pageSize =10;
    private RelativeLayout record_null_rl;
    @Override
    public int setContentContainer() {
        return R.layout.activity_exchange_record;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("兑换记录");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // initView must run first, because this dereferences refreshLv and recordAdapter, which
        // would otherwise still be null.
        initListener();
        loadFirst();
    }

    private void initView(){
        record_tv=findViewById(R.id.record_tv);
        findViewById(R.id.titlebar_btn_right_second).setVisibility(View.VISIBLE);
        refreshLv=findViewById(R.id.swf);
        record_null_rl=findViewById(R.id.record_null_rl);
        lv=findViewById(R.id.lv);
        // The adapter is given recordModels itself, so orderslist fills that list with clear and
        // addAll rather than assigning a new list to the field.
        recordAdapter=new RecordAdapter(this,recordModels);
        lv.setAdapter(recordAdapter);
    }

    private void loadFirst(){
        page=1;
        orderslist();
    }

    private void loadNext(){
        orderslist();
    }

    private void initListener(){
        record_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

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

        recordAdapter.setRecordOnItemClick(new RecordAdapter.RecordOnItemClick() {
            @Override
            public void copyCode(View view, int position) {
                // Copies the record's bonus_sn to the clipboard, then opens its goods page with
                // type 0.
                StringUtil.clipboardCopy(recordModels.get(position).bonus_sn,ExchangeRecordActivity.this);
                cooperative(recordModels.get(position).link,recordModels.get(position).money_price,recordModels.get(position).goods_id,0);
            }

            @Override
            public void lockMsg(View view, int position) {
                Intent intent=new Intent(ExchangeRecordActivity.this,LogisticsActivity.class);
                intent.putExtra("bonusId",recordModels.get(position).bonus_id);
                startActivity(intent);
            }
        });
    }


    /**
     * Requests page `page` for the current user, with time in Unix seconds. NetUtil.sort(params)
     * is passed as the signature argument and is computed over the same sorted TreeMap.
     */
    private void orderslist() {
        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("time", System.currentTimeMillis()/1000 + "");
        NetUtil.getInstance().sendGet(this, MyApi.orderslist, params, NetUtil.sort(params),
                new HttpResponseHandlerImpl() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            int code = response.getInt("status");
                            if (code == 1) {
                                JSONArray jsonArray=response.getJSONArray("msg");
                                if(jsonArray!=null){
                                    List<RecordModel> data = JSONUtil.jsonToBeanList(jsonArray.toString(), RecordModel.class);
                                    // Page 1 (e.g. after a head pull) replaces the whole list,
                                    // stops the refresh spinner and moves page to 2.
                                    if (page == 1) {
                                        recordModels.clear();
                                        recordModels.addAll(data);
                                        recordAdapter.notifyDataSetChanged();
                                        refreshLv.setRefreshing(false);
                                        page = page + 1;
                                    } else {
                                        // Later pages are appended and page advances only when
                                        // items came back. An empty page shows the no-data toast
                                        // and leaves page unchanged, so the next foot pull asks
                                        // for it again. The load-more indicator is stopped either
                                        // way.
                                        if (data.size() != 0 && data != null) {
                                            recordModels.addAll(data);
                                            recordAdapter.notifyDataSetChanged();
                                            page = page + 1;
                                        } else {
                                            ViewUtil.showToast(R.string.no_data);
                                        }
                                        refreshLv.setLoadMore(false);
                                    }
                                }
                            } else {
                                // Any status other than 1 stops both indicators without touching
                                // the list or page.
                                refreshLv.setRefreshing(false);
                                refreshLv.setLoadMore(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFaile(String error) {
                        super.onFaile(error);
                        // A network failure likewise stops both indicators and leaves the list and
                        // page as they were.
                        refreshLv.setRefreshing(false);
                        refreshLv.setLoadMore(false);
                    }
                });
    }

    /**
     * Builds the goods-detail URL from userId, username, the record link and a seconds timestamp,
     * and signs it with NetUtil.sort. It then hands the URL, a title, type, money and goods id to
     * WebViewActivity.
     */
    private void cooperative(String url,String money,String id,int type) {
        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("username", UserSp.getInstance().getUserName(this));
        params.put("url",url);
        params.put("time", System.currentTimeMillis()/1000 + "");
        String nameurl=sortParams(MyApi.cooperative,params,NetUtil.sort(params));
        Intent intent=new Intent(this,WebViewActivity.class);
        intent.putExtra("title","兑换商品详情");
        intent.putExtra("url",nameurl);
        intent.putExtra("type",type);
        intent.putExtra("money",money);
        intent.putExtra("id",id);
        startActivity(intent);
    }

    /**
     * Appends params to url as a query string. The TreeMap keeps keys sorted, so they appear in
     * the order they were signed. Each value is URL-encoded as UTF-8, and sign is added last
     * without encoding. A url without '?' gets '?', and one with a query already gets '&'.
     * Example: base "/p" with time, url, userId and username yields
     * "/p?time=…&url=…&userId=…&username=…&sign=…". With null params the url is returned as is.
     */
    private String sortParams(String url, Map<String, String> params, String sign) {

        StringBuilder sb = new StringBuilder();
        if (params != null) {
            if (!url.contains("?")) {
                url += "?";
            }else{
                if (!url.endsWith("?")) {
                    url += "&";
                }
            }

            Iterator<String> iterotor = params.keySet().iterator();
            while (iterotor.hasNext()) {
                String key = iterotor.next();
                try {
                    sb.append(key).append("=").append(URLEncoder.encode(params.get(key),"utf-8")).append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            sb.append("sign").append("=").append(sign);
            // Because sign is appended last with no separator after it, a trailing '&' is dropped
            // only when the sign value itself ends with one.
            if (sb.lastIndexOf("&") == sb.length() - 1) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        MyLog.d("MallActivity", url + sb.toString());
        return url + sb.toString();
    }
}
