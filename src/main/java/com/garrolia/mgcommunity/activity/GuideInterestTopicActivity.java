/*
 * Second onboarding step: loads up to 100 interest tags and lets the user pick at least three
 * before continuing. initView reads the life-stage code passed from GuideActivity and starts
 * tagslist. The response builds a TagAdapter over labelModels in multi-check mode and sets a click
 * listener that recounts the selected tags after each tap. The save button text shows how many
 * more tags are needed. Once three or more are selected, save stores the comma-joined tag ids in
 * UserSp and opens MainActivity with them and the stage code.
 */
package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.util.JSONUtil;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.adapter.TagAdapter;
import com.garrolia.mgcommunity.model.UserInfo;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.view.FlowTagLayout;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

public class GuideInterestTopicActivity extends TitleBarBaseActivity implements View.OnClickListener {
    private FlowTagLayout flowll;
    private TextView save;
    TagAdapter tagAdapter;
    /**
     * Comma-joined ids of the selected tags. It is only rebuilt when three or more are selected,
     * so it can hold an older selection while fewer are chosen, but save is blocked then.
     */
    String tagid;
    private TextView topic_title_tv;
    //返回的值
    ArrayList<UserInfo.LabelModel> data = new ArrayList<>();
    ArrayList<UserInfo.LabelModel> list = new ArrayList<>();
    /**
     * Life-stage code from GuideActivity, or -1 if the extra is absent.
     */
    private int currentTab=-1;
    ArrayList<UserInfo.LabelModel> labelModels=new ArrayList<>();
    int select=0;
    private int page = 1;
    private int pageSize = 100;

    @Override
    public int setContentContainer() {
        return R.layout.activity_my_interest_topic;
    }

    @Override
    public boolean initTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
    }

    private void initView() {
        currentTab=getIntent().getIntExtra("currentTab",-1);
        flowll = findViewById(R.id.flowll);
        save = findViewById(R.id.save);
        topic_title_tv = findViewById(R.id.topic_title_tv);
        topic_title_tv.setVisibility(View.VISIBLE);
        // This initial prompt matches the zero-selected case in the click listener.
        save.setText("还差三项开启");
        tagslist();
    }

    private void initListener() {
        save.setOnClickListener(this);
    }

    /**
     * Filters the list down to items whose isSelect flag is set, keeping their order. An empty
     * input gives an empty list.
     */
    private ArrayList<UserInfo.LabelModel> getdata(ArrayList<UserInfo.LabelModel> list) {
        ArrayList<UserInfo.LabelModel> data = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelect==true) {
                data.add(list.get(i));
            }
        }
        return data;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // Proceeds only with three or more selected tags. Otherwise the tap does nothing,
                // and the button text already says how many are missing.
                if (data.size() >= 3) {
                    Intent intent=new Intent(this,MainActivity.class);
                    intent.putExtra("currentTab",currentTab);
                    intent.putExtra("tagid",tagid);
                    UserSp.getInstance().setTagId(this,tagid);
                    startActivity(intent);
                }
                break;
        }
    }
    /**
     * Joins tagid values with commas and no trailing comma: ids 4, 7 and 9 give "4,7,9", and a
     * single id gives just that id.
     */
    private String listToString(ArrayList<UserInfo.LabelModel> list) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < list.size(); i++) {

            if (i == list.size() - 1) {
                sb = sb.append(list.get(i).tagid);
            } else {
                sb = sb.append(list.get(i).tagid + ",");
            }
        }
        return sb.toString();
    }
    /**
     * Requests the first page with pageSize 100, so only tags that fit in one page are offered.
     * time is in Unix seconds, and NetUtil.sort(params) is passed as the signature.
     */
    private void tagslist() {
        Map<String, String> params = new TreeMap<>();
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("time", System.currentTimeMillis()/1000 + "");
        NetUtil.getInstance().sendGet(this, MyApi.tagslist, params, NetUtil.sort(params),
                new HttpResponseHandlerImpl() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            int code = response.getInt("status");
                            if (code == 1) {
                                JSONArray jsonArray = response.getJSONArray("msg");
                                if (jsonArray != null) {
                                    ArrayList<UserInfo.LabelModel> data = (ArrayList<UserInfo.LabelModel>) JSONUtil.jsonToBeanList(jsonArray.toString(), UserInfo.LabelModel.class);
                                    if(labelModels!=null){
                                        // labelModels is replaced by the parsed list. The click
                                        // listener below reads this field, so it sees the same
                                        // tags the adapter shows.
                                        labelModels=data;
                                        tagAdapter = new TagAdapter(GuideInterestTopicActivity.this,labelModels);
                                        flowll.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_MULTI);
                                        flowll.setAdapter(tagAdapter);
                                        tagAdapter.notifyDataSetChanged();
                                    }
                                }
                                    // Each tap rescans every tag rather than tracking the single
                                    // change, then maps the selected count to the button text.
                                    // Counts of 0, 1 and 2 ask for three, two and one more; 3 or
                                    // more build tagid and switch to the ready text.
                                    tagAdapter.setMyOnItemClick(new TagAdapter.MyOnItemClick() {
                                        @Override
                                        public void change(View v, int position) {
                                            data = getdata(labelModels);
                                            Log.e("position",position+"-----------");
                                            switch (data.size()) {
                                                case 0:
                                                    save.setText("还差三项开启");
                                                    break;
                                                case 1:
                                                    save.setText("还差两项开启");
                                                    break;
                                                case 2:
                                                    save.setText("还差一项开启");
                                                    break;
                                                default:
                                                    tagid=listToString(data);
                                                    save.setText("可以开启");
                                                    break;
                                            }
                                            tagAdapter.notifyDataSetChanged();
                                        }
                                    });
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
