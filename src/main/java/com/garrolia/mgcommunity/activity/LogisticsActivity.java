/*
 * Shows the logistics tracking entries of one exchange record in a list. onCreate builds an
 * adapter over logisticsModels, attaches it, and then requests the entries once, using the
 * "bonusId" extra of the launching Intent. The success handler replaces the list contents,
 * notifies the adapter, and shows the no-data text when the server returns an empty array. The
 * progress dialog opened before the request is closed on both success and failure.
 */
package com.garrolia.mgcommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.view.MyListView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.api.MyApi;
import com.garrolia.mgcommunity.model.LogisticsModel;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 物流信息：兑换记录的物流跟踪，最新的在最上面
 */
public class LogisticsActivity extends TitleBarBaseActivity {
    private MyListView logisticsLv;
    private TextView noDataTv;
    /**
     * The adapter and the request callback share this list. The callback fills it in place, so the
     * adapter keeps reading the same object.
     */
    private ArrayList<LogisticsModel> logisticsModels = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    public int setContentContainer() {
        return R.layout.activity_logistics;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("物流信息");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logisticsLv = findViewById(R.id.logistics_lv);
        noDataTv = findViewById(R.id.no_data_tv);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return logisticsModels.size();
            }

            @Override
            public Object getItem(int position) {
                return logisticsModels.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // A row is inflated only when no recycled view is passed in. Both text views
                    // are looked up again on every call because there is no holder.
                    convertView = View.inflate(LogisticsActivity.this, R.layout.item_logistics, null);
                }
                LogisticsModel model = logisticsModels.get(position);
                ((TextView) convertView.findViewById(R.id.logistics_context_tv)).setText(model.context);
                ((TextView) convertView.findViewById(R.id.logistics_time_tv)).setText(model.time);
                return convertView;
            }
        };
        logisticsLv.setAdapter(adapter);
        // The list stays empty until the response arrives.
        logistics(getIntent().getStringExtra("bonusId"));
    }

    private void logistics(String bonusId) {
        showProgressDialog();
        // The TreeMap keeps the parameters in key order: bonusId, time, userId.
        Map<String, String> params = new TreeMap<>();
        params.put("bonusId", bonusId + "");
        params.put("userId", UserSp.getInstance().getUserId(this));
        // This is the current time in whole seconds; for example, 12345678 ms becomes "12345".
        params.put("time", System.currentTimeMillis() / 1000 + "");
        NetUtil.getInstance().sendGet(this, MyApi.logistics, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // The dialog is closed before parsing, so it goes away even when the JSON lacks
                // the expected fields.
                dissmissProgress();
                try {
                    // Only status 1 changes the list. Any other status, or a JSONException, leaves
                    // the old rows and the no-data text as they were.
                    if (response.getInt("status") == 1) {
                        List<LogisticsModel> data = JSONUtil.jsonToBeanList(response.getJSONArray("msg").toString(), LogisticsModel.class);
                        // Clearing before addAll makes a reload replace the rows instead of
                        // appending to them.
                        logisticsModels.clear();
                        logisticsModels.addAll(data);
                        adapter.notifyDataSetChanged();
                        // An empty "msg" array shows the no-data text, and one or more entries
                        // hide it.
                        noDataTv.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaile(String error) {
                super.onFaile(error);
                // On failure only the dialog is closed, and the list keeps whatever it showed.
                dissmissProgress();
            }
        });
    }
}
