/*
 * Shows the user's tasks in one list with two tabs. On creation it requests the task list once for
 * the logged-in user and splits the reply by each task's type into newTasks and todayTasks. It
 * then points the shared TodayTaskAdapter at newTasks. Tapping a tab recolours both labels, moves
 * the underline and swaps the adapter's backing list. The int field type records which list is
 * showing, so a repeat tap on the active tab changes no data.
 */
package com.garrolia.mgcommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.view.MyListView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.adapter.TodayTaskAdapter;
import com.garrolia.mgcommunity.model.TaskModel;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

/**
 * 今日任务
 */
public class TodayTaskActivity extends TitleBarBaseActivity implements View.OnClickListener{
    private TextView new_task,today_task;
    private MyListView mylv;
    private ArrayList<TaskModel> taskModels=new ArrayList<>();
    private TodayTaskAdapter todayTaskAdapter;
    private View line_new_task,line_today_task;
    /**
     * Filled only by sortByType. The adapter is handed one of these two lists directly, so rows
     * added to it show up once notifyDataSetChanged runs.
     */
    ArrayList<TaskModel> newTasks = new ArrayList<>();
    ArrayList<TaskModel> todayTasks = new ArrayList<>();
    Map<Integer, ArrayList<TaskModel>> map = new HashMap<>();
    /**
     * Tracks the list on display: 2 means newTasks and 1 means todayTasks. It starts at 1 while
     * the adapter already holds the empty newTasks. Before the load finishes, a tap on the today
     * tab therefore swaps nothing, and a tap on the new tab just sets newTasks again.
     */
    int type=1;
    @Override
    public int setContentContainer() {
        return R.layout.activity_today_task;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("今日任务");
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first. initListener attaches to the views it finds, and the tasklist
        // callback uses the adapter it creates.
        initView();
        initListener();
        tasklist();
    }

    private void initView() {
        new_task=findViewById(R.id.new_task);
        line_new_task=findViewById(R.id.line_new_task);
        today_task=findViewById(R.id.today_task);
        line_today_task=findViewById(R.id.line_today_task);
        mylv=findViewById(R.id.mylv);
        // The adapter starts on the still-empty newTasks list, which sortByType fills once the
        // reply arrives.
        todayTaskAdapter=new TodayTaskAdapter(TodayTaskActivity.this,newTasks);
        mylv.setAdapter(todayTaskAdapter);
    }

    private void initListener() {
        new_task.setOnClickListener(this);
        today_task.setOnClickListener(this);
        mylv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.new_task:
                new_task.setTextColor(getResources().getColor(R.color.main_color));
                today_task.setTextColor(getResources().getColor(R.color.discuss_content));
                line_new_task.setVisibility(View.VISIBLE);
                line_today_task.setVisibility(View.GONE);
                // Swaps only when today's tasks are showing (type 1), then marks new tasks as
                // shown.
                if(type==1){
                    todayTaskAdapter.setTaskModels(newTasks);
                    todayTaskAdapter.notifyDataSetChanged();
                    type=2;
                }

                break;
            case R.id.today_task:
                today_task.setTextColor(getResources().getColor(R.color.main_color));
                new_task.setTextColor(getResources().getColor(R.color.discuss_content));
                line_new_task.setVisibility(View.GONE);
                line_today_task.setVisibility(View.VISIBLE);
                // Swaps only when new tasks are showing (type 2), then marks today's tasks as
                // shown.
                if(type==2){
                    todayTaskAdapter.setTaskModels(todayTasks);
                    todayTaskAdapter.notifyDataSetChanged();
                    type=1;
                }
                break;
        }

    }

    /**
     * 任务列表
     */
    private void tasklist() {
        // The dialog is dismissed in both onSuccess and onFaile, but not when a JSONException is
        // caught before the dismiss.
        showProgressDialog();
        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(this));
        // time is in whole seconds, so 12345678 ms becomes "12345".
        params.put("time", ""+System.currentTimeMillis()/1000);
        // The TreeMap keeps keys in sorted order (time before userId). That map and NetUtil.sort
        // of it go with the request.
        NetUtil.getInstance().sendGet(this, MyApi.tasklist, params, NetUtil.sort(params),
                new HttpResponseHandlerImpl() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        dissmissProgress();
                        try {
                            // A status other than 1 leaves both lists empty and the adapter on the
                            // empty newTasks.
                            if (response.getInt("status") == 1) {
                                JSONArray jsonArray = response.getJSONArray("msg");
                                if (jsonArray != null) {
                                    ArrayList<TaskModel> data=(ArrayList<TaskModel>) JSONUtil.jsonToBeanList(jsonArray.toString(),TaskModel.class);
                                    if(data!=null){
                                        // After the split, the new-task list is shown and type
                                        // becomes 2, so a tap on the today tab can switch lists.
                                        sortByType(data);
                                        todayTaskAdapter.setTaskModels(newTasks);
                                        todayTaskAdapter.notifyDataSetChanged();
                                        type=2;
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
                        dissmissProgress();
                    }
                });
    }

    /**
     * 按类型拆分任务：type 为 "1" 的放入 newTasks，其余放入 todayTasks
     * @param temp
     */
    private void sortByType(ArrayList<TaskModel> temp) {
        // Each task goes into exactly one list, keeping reply order. The lists are appended to,
        // not cleared. type must be non-null because equals is called on it.
        for(int i=0;i<temp.size();i++){
            if(temp.get(i).type.equals("1")){
                newTasks.add(temp.get(i));
            }else {
                todayTasks.add(temp.get(i));
            }

        }

    }


}
