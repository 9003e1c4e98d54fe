/*
 * Runs the shop screen: it fetches a paged goods list along with the user's balance, shows them in
 * a pull-to-refresh list, and lets the user exchange goods for a coupon code or open a goods
 * detail page. Each server call builds a TreeMap of parameters with a seconds-based "time" entry
 * and sends it through NetUtil, passing NetUtil.sort(params) as the extra argument. The fields
 * userMoney, mallModels and page are shared by the list load, the item-click handlers and the
 * exchange callback. loadFirst runs from onCreate, and the handlers that goodslist installs read
 * those shared fields when tapped.
 */
package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.activity.webview.WebViewUtilActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.pulltorefreshview.MyOnRefreshListener;
import com.android.longzhiye.lib.pulltorefreshview.MySwipeRefreshLayout;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.util.MyLog;
import com.android.longzhiye.lib.view.MyListView;
import com.android.longzhiye.lib.view.dialog.CustomDialog;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.adapter.MallAdapter;
import com.garrolia.mgcommunity.model.MallModel;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.util.StringUtil;
import com.garrolia.mgcommunity.util.ViewUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

public class MallActivity extends TitleBarBaseActivity implements View.OnClickListener {
    private TextView mallMoney,recordTv;
    private MyListView mylv;
    private ArrayList<MallModel> mallModels = new ArrayList<MallModel>();
    private MallAdapter mallAdapter;
    private MySwipeRefreshLayout refreshLv;
    /**
     * Balance shown in the header and used for every affordability check; it is reduced locally
     * after a successful exchange rather than reloaded.
     */
    private long userMoney;
    CustomDialog customDialog,customDialog1;
    private int curPosition = 0;
    /**
     * Coupon code from the last successful exchange, kept in a field so the dialog's copy button
     * can read it later.
     */
    String code;
    /**
     * Next page to request: loadFirst resets it to 1, and a successful load moves it forward.
     */
    private int page=1;
    private int pageSize=10;

    @Override
    public int setContentContainer() {
        return R.layout.activity_mall;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("她币商城");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        loadFirst();
    }

    private void initView(){
        refreshLv=findViewById(R.id.swf);
        mallMoney=findViewById(R.id.mall_money);
        recordTv=findViewById(R.id.record_tv);
        mylv=findViewById(R.id.mylv);
        // The second title-bar button opens the rules page fetched by shoprule.
        setRightButtonSecond(R.string.recordrule, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoprule();
            }
        });
    }

    /**
     * Asks the server for the rules page; on status 1 the "msg" value is URL-decoded with UTF-8
     * and opened as the url extra of WebViewUtilActivity.
     */
    public void shoprule(){
        final Map<String, String> params = new TreeMap<String, String>();
        // Current time in whole seconds: for example, 12345678 ms becomes "12345".
        params.put("time", System.currentTimeMillis() / 1000 + "");
        NetUtil.getInstance().sendGet(this, MyApi.shoprule, params, NetUtil.sort(params),new HttpResponseHandlerImpl(){
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response.getInt("status")==1){
                        String msg=response.getString("msg");
                        try {
                            String url = URLDecoder.decode(msg,"utf-8");
                            Intent intent = new Intent(MallActivity.this, WebViewUtilActivity.class);
                            intent.putExtra("title", "兑换规则");
                            intent.putExtra("url", url);
                            startActivity(intent);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();          }
            }

            @Override
            public void onFaile(String error) {
                super.onFaile(error);
            }
        });

    }

    /**
     * A head refresh starts over at page 1, so goodslist rebuilds the list instead of appending to
     * it.
     */
    private void loadFirst() {
        page = 1;
        goodslist();
    }

    /**
     * Leaves page as it is, so this request fetches whatever page the last successful load
     * advanced to.
     */
    private void loadNext() {
        goodslist();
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
        recordTv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.record_tv:
                Intent intent=new Intent(MallActivity.this,ExchangeRecordActivity.class);
                startActivity(intent);

                break;
        }

    }

    /**
     * Loads one page of goods along with the user's balance. Page 1 replaces the list, creates a
     * new adapter and installs the click handlers. Later pages are appended to the same list.
     */
    private void goodslist(){
        final Map<String, String> params = new TreeMap<String, String>();
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("time", System.currentTimeMillis() / 1000 + "");
        NetUtil.getInstance().sendGet(MallActivity.this, MyApi.goodslist, params, NetUtil.sort(params) ,new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response.getInt("status")==1){
                        JSONObject object=response.getJSONObject("msg");
                        if (object!=null){
                            // The header balance and the adapter's affordability display both come
                            // from this value on every load.
                            userMoney=object.getInt("userMoney");
                            mallMoney.setText(userMoney+"");
                            JSONArray array=object.getJSONArray("goods_list");
                            if (array!=null){
                                List<MallModel> mallModels1 = JSONUtil.jsonToBeanList(array.toString(), MallModel.class);
                                // On page 1 the list is cleared and refilled in place, and the
                                // adapter is recreated around it with the current balance.
                                if (page==1){
                                    mallModels.clear();
                                    mallModels.addAll(mallModels1);
                                    mallAdapter=new MallAdapter(MallActivity.this,mallModels,userMoney);
                                    mylv.setAdapter(mallAdapter);
                                    mallAdapter.setMallOnItemClick(new MallAdapter.MallOnItemClick() {
                                        @Override
                                        public void exchange(View v,final int position) {
                                            TextView tv = v.findViewById(R.id.task_get);
                                            curPosition = position;
                                            long price = Long.parseLong(mallModels.get(position).money_price);
                                            if (userMoney-price>=0){
                                                customDialog = new CustomDialog(MallActivity.this,1);
                                                ((TextView)customDialog.getDialogView().findViewById(R.id.tv_dialog_title)).setVisibility(View.GONE);
                                                customDialog.setContextText("使用"+mallModels.get(position).money_price+"她币兑换\n"+mallModels.get(position).name);
                                                customDialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        customDialog.dismiss();

                                                    }
                                                });
                                                customDialog.setRightButton(R.string.exchage, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        customDialog.dismiss();
                                                        // Dialogs are dismissed before the request starts;
                                                        // position is captured so the success callback can
                                                        // find the same item.
                                                        exchangegoods(mallModels.get(position).id,position);

                                                    }
                                                });
                                                customDialog.show();
                                            }else {
                                                ViewUtil.showToast("您的她币不足喔~");
                                            }

                                        }
                                    });
                                    mylv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                            long price = Long.parseLong(mallModels.get(position).money_price);
                                            if (userMoney-price>=0){
                                                cooperative(mallModels.get(position).link,mallModels.get(position).money_price,mallModels.get(position).id,1);
                                            }else {
                                                cooperative(mallModels.get(position).link,mallModels.get(position).money_price,mallModels.get(position).id,3);
                                            }

                                        }
                                    });
                                    refreshLv.setRefreshing(false);
                                    // After the first page, page becomes 2, so the next foot
                                    // refresh asks for page 2.
                                    page++;
                                }else {
                                    // page only advances when a later page returns items; after an
                                    // empty result, the next pull requests the same page again.
                                    if (mallModels1 != null && mallModels1.size() != 0) {
                                        mallModels.addAll(mallModels1);
                                        mallAdapter.notifyDataSetChanged();
                                        page++;
                                    } else {
                                        ViewUtil.showToast(R.string.no_data);
                                    }
                                    // The foot-refresh indicator is stopped whether or not items
                                    // arrived.
                                    refreshLv.setLoadMore(false);
                                }
                            }


                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();          }
            }

            @Override
            public void onFaile(String error) {
                super.onFaile(error);
                // On failure both indicators are stopped, because it is not known which pull
                // triggered the request.
                refreshLv.setRefreshing(false);
                refreshLv.setLoadMore(false);
            }
        });

    }

    /**
     * Exchanges the goods with the given id. On status 1 the server's "msg" is the coupon code,
     * and it is shown in a dialog with cancel and copy buttons.
     */
    private void exchangegoods(String id,final int position){
        final Map<String, String> params = new TreeMap<String, String>();
            params.put("userId", UserSp.getInstance().getUserId(this));
            params.put("goodsId", id);
            params.put("time", System.currentTimeMillis()/1000+"");
        NetUtil.getInstance().sendGet(MallActivity.this, MyApi.exchangegoods, params,NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response.getInt("status")==1){
                        code=response.getString("msg");
                        customDialog = new CustomDialog(MallActivity.this,1);
                        ((TextView)customDialog.getDialogView().findViewById(R.id.tv_dialog_title)).setVisibility(View.VISIBLE);
                        customDialog.setTitle("兑换成功");
                        long price = Long.parseLong(mallModels.get(position).money_price);
                        // The balance is only reduced when it still covers the price, so the local
                        // value never goes below zero here.
                        if (userMoney-price>=0){
                            mallMoney.setText((userMoney-=price)+"");
                            // The adapter receives the new balance so its per-item affordability
                            // matches the header.
                            mallAdapter.setUserMoney(userMoney);
                        }
                        customDialog.setContextText("券码："+code+"\n请在下单页面的优惠框中粘贴该券码");
                        customDialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss();

                            }
                        });
                        customDialog.setRightButton(R.string.copy, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss();
                                StringUtil.clipboardCopy(code,MallActivity.this);
                                // After copying the code, opens the detail page with type 0, the
                                // value used for the post-exchange path.
                                cooperative(mallModels.get(position).link,mallModels.get(position).money_price,mallModels.get(position).id,0);

                            }
                        });
                        customDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();          }
            }

            @Override
            public void onFaile(String error) {
                super.onFaile(error);
            }
        });
    }


    /**
     * Opens the goods detail page in WebViewActivity. Its URL is built by sortParams from the user
     * id, user name, the item link and the time. The type, price string and goods id are passed as
     * extras.
     */
    private void cooperative(String link,String money,String id,int type){
        final Map<String, String> params = new TreeMap<String, String>();
        params.put("userId",  UserSp.getInstance().getUserId(this));
        params.put("username",  UserSp.getInstance().getUserName(this));
        params.put("url",  link);
        params.put("time", System.currentTimeMillis()/1000+"");

        // The TreeMap keeps the keys sorted, so the query comes out as time, url, userId,
        // username, followed by sign.
        String nameurl = sortParams(MyApi.cooperative, params, NetUtil.sort(params));
        Intent intent = new Intent(MallActivity.this,WebViewActivity.class);
        intent.putExtra("title", "兑换商品详情");
        intent.putExtra("url", nameurl);
        intent.putExtra("type",type);
        intent.putExtra("money",money);
        intent.putExtra("id",id);
        startActivity(intent); //启动intent对象
    }
    private String sortParams(String url, Map<String, String> map, String newSign) {
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            if (!url.contains("?")) {
                url += "?";
            } else if (!url.endsWith("?")) {
                url += "&";
            }

            Set<String> keysSet = map.keySet();
            Iterator<String> iterotor = keysSet.iterator();

            while (iterotor.hasNext()) {
                String key = iterotor.next();
                try {
                    // 如果map中的参数包含了中文, 则直接在url中输入中文的话, 会乱码, 所以需要转义一下
                    sb.append(key).append("=").append(URLEncoder.encode(map.get(key), "utf-8")).append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // The sign value is written last, after all encoded parameters.
            sb.append("sign").append("=").append(newSign);
            if (sb.lastIndexOf("&") == sb.length() - 1) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        MyLog.d("MallActivity",url + sb.toString());
        return url + sb.toString();
    }
}
