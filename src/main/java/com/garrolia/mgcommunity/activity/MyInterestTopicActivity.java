/*
 * Lets the user choose interest tags and save them to their profile. onCreate reads the UserInfo
 * extra, then tagslist fetches one page of up to 100 tags, marks those already in
 * userInfo.interest as selected and shows them in a multi-select FlowTagLayout. On save, the
 * selected tags are collected from the isSelect flags in labelModels. An empty choice shows a
 * toast. A choice equal by tagid to the stored interests returns at once; any other choice is sent
 * through userUpdate, and the result is returned only after the server answers with status 1.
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
import com.android.longzhiye.lib.util.ValidateUtil;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.adapter.TagAdapter;
import com.garrolia.mgcommunity.model.UserInfo;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.util.ViewUtil;
import com.garrolia.mgcommunity.view.FlowTagLayout;
import com.garrolia.mgcommunity.view.OnTagSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

public class MyInterestTopicActivity extends TitleBarBaseActivity implements View.OnClickListener {
    private FlowTagLayout flowll;
    private UserInfo userInfo;
    private TextView save;
    TagAdapter tagAdapter;
    /**
     * Holds the selected subset last built by getdata; its models and their names go back to the
     * caller as the "data2" and "tagName" extras.
     */
    ArrayList<UserInfo.LabelModel> data2 = new ArrayList<>();
    /**
     * Backs tagAdapter; tagslist clears and refills this same list in place, so the adapter keeps
     * pointing at it.
     */
    ArrayList<UserInfo.LabelModel> labelModels = new ArrayList<>();
    int select = 0;
    private int page = 1;
    /**
     * With page fixed at 1 and a page size of 100, only one request is made and at most 100 tags
     * are shown.
     */
    private int pageSize = 100;
    private TextView topic_title_tv;


    @Override
    public int setContentContainer() {
        return R.layout.activity_my_interest_topic;
    }

    @Override
    public boolean initTitleBar() {

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first: initListener uses flowll and save, and tagslist passes
        // userInfo to setSelect.
        initView();
        initListener();
        tagslist();
    }


    private void initView() {

        // The caller must pass a UserInfo under "userInfo", because setSelect and compare both
        // read its interest list.
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        flowll = findViewById(R.id.flowll);
        save = findViewById(R.id.save);
        topic_title_tv=findViewById(R.id.topic_title_tv);
        setTitleText("感兴趣话题");

    }

    private void initListener() {
        save.setOnClickListener(this);
        flowll.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // Walks labelModels by index and expects the layout to hold one child per model in
                // the same order; only the child at index select gets white text.
                for (int i = 0; i < labelModels.size(); i++) {
                    UserInfo.LabelModel labelModel = labelModels.get(i);
                    TextView textView = (TextView) flowll.getChildAt(i).findViewById(R.id.item_tag_tv);
                    if (i == select) {
                        Log.e("position", select + "--------------------" + i);
                        textView.setTextColor(getResources().getColor(R.color.white));
                    }
                    else
                    {
                        Log.e("position", select + "------dss--------------" + i);
                    }
                }
                tagAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:

                // The selection is rebuilt from the current isSelect flags instead of relying on
                // the data2 left by the last tag click.
                data2 = getdata(labelModels);
                if (tagAdapter != null)
                    tagAdapter.notifyDataSetChanged();
                String tagid = listToString(data2);
                // listToString returns an empty string for an empty selection, so choosing no tag
                // lands here.
                if (ValidateUtil.strIsNull(tagid)) {
                    ViewUtil.showToast("请至少选择一个感兴趣的话题");
                } else {
                    // An unchanged tag set needs no request, so the screen closes straight away.
                    if (compare(data2, userInfo)) {
                        Intent intent = new Intent();
                        intent.putExtra("tagName", listToStr(data2));
                        intent.putExtra("data2", data2);
                        // The caller receives the same extras as after a
                        // successful update.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        userUpdate(tagid);
                    }
                }
                break;
        }
    }

    /**
     * 话题标签
     */
    private void tagslist() {

        // TreeMap keeps the parameters in key order before NetUtil.sort builds the sign
        // passed to sendGet.
        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("page", "" + page);
        paramsMap.put("pageSize", "" + pageSize);
        // The time parameter is in whole seconds here and is part of the signed parameters.
        paramsMap.put("time", "" + System.currentTimeMillis() / 1000);
        final String sign = NetUtil.sort(paramsMap);
        String url = MyApi.tagslist;
        NetUtil.getInstance().sendGet(this, url, paramsMap, sign, new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // Only status 1 fills the layout; any other status, or a failed request,
                    // leaves it empty.
                    if (response.getInt("status") == 1) {
                        JSONArray jsonArray = response.getJSONArray("msg");
                        if (jsonArray != null) {
                            ArrayList<UserInfo.LabelModel> data = (ArrayList<UserInfo.LabelModel>) JSONUtil.jsonToBeanList(jsonArray.toString(), UserInfo.LabelModel.class);
                            if (data != null) {
                                // Clearing first makes a reload replace the tags instead of
                                // appending to them.
                                labelModels.clear();
                                data = setSelect(data, userInfo);
                                labelModels.addAll(data);
                                // tagAdapter exists only after a successful tag load. The save
                                // handler calls notifyDataSetChanged on it once it exists.
                                tagAdapter = new TagAdapter(MyInterestTopicActivity.this, labelModels);
                                // multi-select mode
                                flowll.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_MULTI);
                                flowll.setAdapter(tagAdapter);
                                tagAdapter.notifyDataSetChanged();
                                tagAdapter.setMyOnItemClick(new TagAdapter.MyOnItemClick() {
                                    @Override
                                    public void change(View v, int position) {
                                        // Recomputes the selection after every tag click.
                                        data2 = getdata(labelModels);
                                        tagAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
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

    /**
     * 根据服务器选择设置默认选项
     */
    private ArrayList<UserInfo.LabelModel> setSelect(ArrayList<UserInfo.LabelModel> data, UserInfo userInfo) {
        // Sets isSelect on each tag whose tagid matches any stored interest and never clears a
        // flag. Example: interests with ids 3 and 7, tags 1, 3, 5, 7 gives tags 3 and 7 selected,
        // and 1 and 5 keep their parsed flag.
        for (int i = 0; i < data.size(); i++) {
            for (int j = 0; j < userInfo.interest.size(); j++) {
                if (userInfo.interest.get(j).tagid.equals(data.get(i).tagid)) {
                    data.get(i).isSelect = true;
                }
            }
        }
        return data;
    }

    /**
     * 添加话题标签
     */
    private void userUpdate(String tagId) {

        Map<String, String> paramsMap = new TreeMap<>();
        // Sends the user id from UserSp, the attribute "interest" and the comma-joined tag ids as
        // content; the time here is in milliseconds.
        paramsMap.put("userId", "" + UserSp.getInstance().getUserId(this));
        paramsMap.put("attribute", "interest");
        paramsMap.put("content", "" + tagId);
        paramsMap.put("time", "" + System.currentTimeMillis());
        final String sign = NetUtil.sort(paramsMap);
        String url = MyApi.userupdate;
        NetUtil.getInstance().sendGet(this, url, paramsMap, sign, new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // Only status 1 returns the result and closes the screen; otherwise the user
                    // stays on it.
                    if (response.getInt("status") == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("tagName", listToStr(data2));
                        intent.putExtra("data2", data2);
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
            }
        });
    }

    /**
     * Returns a new list holding the same model objects as the input, in the same order, keeping
     * only those with isSelect set.
     */
    private ArrayList<UserInfo.LabelModel> getdata(ArrayList<UserInfo.LabelModel> list) {
        ArrayList<UserInfo.LabelModel> data1 = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelect) {
                data1.add(list.get(i));
            }
        }
        return data1;
    }

    /**
     * Joins tagids with commas and no trailing comma: ids 3 and 7 give "3,7", and an empty list
     * gives "".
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
     * Same joining as listToString but with tagname; the result becomes the "tagName" extra.
     */
    private String listToStr(ArrayList<UserInfo.LabelModel> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                sb = sb.append(list.get(i).tagname);
            } else {
                sb = sb.append(list.get(i).tagname + ",");
            }
        }
        return sb.toString();
    }

    /**
     * True when both lists have the same size and every tagid in list appears somewhere in the
     * stored interests; order is ignored. Example: selected 7,3 against stored 3,7 gives true.
     */
    private boolean compare(ArrayList<UserInfo.LabelModel> list, UserInfo userInfo) {
        if (list.size() == userInfo.interest.size()) {
            for (int i = 0, leng = list.size(); i < leng; i++) {
                boolean found = false;
                for (int j = 0; j < userInfo.interest.size(); j++) {
                    if (list.get(i).tagid.equals(userInfo.interest.get(j).tagid)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

}
