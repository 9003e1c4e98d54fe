/*
 * Lets the user pick one of four marital states by tapping icons, then saves the choice and
 * returns it to the calling screen. The current choice lives in currentTab as a code from 100 to
 * 103; it starts from the "selectState" intent extra, or -1 when that extra is absent. Each tap
 * calls setSelect, which restores the old icon and highlights the new one. The save button sends
 * currentTab to the server, and on status 1 the activity sets a result holding a text label and
 * the code, then finishes.
 */
package com.garrolia.mgcommunity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

public class MyMarriageStateActivity extends TitleBarBaseActivity implements View.OnClickListener {
    private ImageView pregnancyImg;
    private TextView pregnancyTv;
    private ImageView preparedPregnancyImg;
    private TextView preparedPregnancyTv;
    private ImageView noArrangedImg;
    private TextView noArrangedTv;
    private ImageView birthImg;
    private TextView birthTv;
    /**
     * Codes used: 100 no plans, 101 preparing for pregnancy, 102 pregnant, 103 baby born; -1 or 0
     * mean nothing is selected.
     */
    public int currentTab = 0;
    private TextView next;
    private RelativeLayout welcomRl;

    @Override
    public int setContentContainer() {
        return R.layout.activity_my_marriage_state;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("婚姻状态");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
    }

    private void initView() {
        currentTab = getIntent().getIntExtra("selectState", -1);
        welcomRl = findViewById(R.id.welcom_rl);
        pregnancyImg = findViewById(R.id.pregnancy_img);
        pregnancyTv = findViewById(R.id.pregnancy_tv);
        preparedPregnancyImg = findViewById(R.id.prepared_pregnancy_img);
        preparedPregnancyTv = findViewById(R.id.prepared_pregnancy_tv);
        noArrangedImg = findViewById(R.id.no_arranged_img);
        noArrangedTv = findViewById(R.id.no_arranged_tv);
        birthImg = findViewById(R.id.birth_img);
        birthTv = findViewById(R.id.birth_tv);
        next = findViewById(R.id.next);
        next.setText("保存");
        // currentTab and selectId are equal here, so the first switch in setSelect resets the icon
        // and the second highlights it again; for -1 or 0 no icon is highlighted.
        setSelect(currentTab);
    }

    private void initListener() {

        pregnancyImg.setOnClickListener(this);
        preparedPregnancyImg.setOnClickListener(this);
        noArrangedImg.setOnClickListener(this);
        birthImg.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pregnancy_img:
                setSelect(102);
                Log.e("222", "pregnancy_img----------222-------");
                break;
            case R.id.prepared_pregnancy_img:
                setSelect(101);
                Log.e("11", "pregnancy_img-------1111----------");
                break;
            case R.id.no_arranged_img:
                setSelect(100);
                Log.e("0", "pregnancy_img---------000--------");
                break;
            case R.id.birth_img:
                setSelect(103);
                break;
            case R.id.next:
                // Sends whatever code is current, including -1 when nothing has been picked.
                userUpdateMaritalStatus(currentTab);
                break;
        }
    }

    /**
     * The first switch must run while currentTab still holds the old code, so the old icon goes
     * back to its normal image before the new one is highlighted. Example: with currentTab 100,
     * tapping the pregnancy icon restores guizhong, shows huaiyundianji and leaves currentTab at
     * 102. Codes outside 100 to 103 change no icon but are still stored.
     */
    public void setSelect(int selectId) {

        switch (currentTab) {
            case 100:
                noArrangedImg.setImageResource(R.mipmap.guizhong);
                break;
            case 101:
                preparedPregnancyImg.setImageResource(R.mipmap.beiyun);
                break;
            case 102:
                pregnancyImg.setImageResource(R.mipmap.huaiyun);
                break;
            case 103:
                birthImg.setImageResource(R.mipmap.baobao);
                break;
        }

        switch (selectId) {
            case 100:
                noArrangedImg.setImageResource(R.mipmap.guizhongdianji);
                break;
            case 101:
                preparedPregnancyImg.setImageResource(R.mipmap.beiyundianji);
                break;
            case 102:
                pregnancyImg.setImageResource(R.mipmap.huaiyundianji);
                break;
            case 103:
                birthImg.setImageResource(R.mipmap.baobaodianji);
                break;
        }
        currentTab = selectId;
    }

    //更新用户婚姻状态
    private void userUpdateMaritalStatus(int marital_status) {
        Map<String, String> params = new TreeMap<>();
        params.put("userId", "" + UserSp.getInstance().getUserId(this));
        params.put("attribute", "marital_status");
        // The chosen code is sent as text under attribute marital_status.
        params.put("content", "" + marital_status);
        // time is sent in seconds.
        params.put("time", "" + System.currentTimeMillis() / 1000);
        NetUtil.getInstance().sendGet(this, MyApi.userupdate, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response.getInt("status") == 1) {
                        Intent intent = new Intent();
                        // Turns the code into the label shown by the caller; -1 and 0 both map to
                        // "未设置" (not set), and any other unknown code leaves out the "state"
                        // extra.
                        switch (currentTab) {
                            case -1:
                            case 0:
                                intent.putExtra("state", "未设置");
                                break;
                            case 100:
                                intent.putExtra("state", "待字闺中");
                                break;
                            case 101:
                                intent.putExtra("state", "备孕中");
                                break;
                            case 102:
                                intent.putExtra("state", "怀孕中");
                                break;
                            case 103:
                                intent.putExtra("state", "宝宝已出生");
                                break;
                        }
                        // The numeric code is returned as well as the label.
                        intent.putExtra("currentTab", currentTab);
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaile(String error) {
                super.onFaile(error);
            }
        });
    }
}
