package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.api.MyApi;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * 选择所在城市：保存后把城市放在 "city" 里返回
 */
public class CityListActivity extends TitleBarBaseActivity {
    private String[] cities;

    @Override
    public int setContentContainer() {
        return R.layout.activity_city_list;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("所在城市");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cities = getResources().getStringArray(R.array.city_list);
        ListView cityLv = findViewById(R.id.city_lv);
        cityLv.setAdapter(new ArrayAdapter<>(this, R.layout.item_city, cities));
        cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                userUpdate(cities[position]);
            }
        });
    }

    private void userUpdate(final String city) {
        showProgressDialog();
        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("attribute", "city");
        params.put("content", city);
        params.put("time", System.currentTimeMillis() + "");
        NetUtil.getInstance().sendGet(this, MyApi.userupdate, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dissmissProgress();
                try {
                    if (response.getInt("status") == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("city", city);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaile(String error) {
                super.onFaile(error);
                dissmissProgress();
            }
        });
    }
}
