/*
 * Lists daily tasks, one row per `TaskModel`, with an icon, the task name, its reward text and
 * whether it has been claimed. Rows are recycled through a `ViewHolder` kept in the view's tag.
 * `setTaskModels` swaps the list reference but does not call `notifyDataSetChanged`, so the caller
 * must do that to redraw.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.view.imageview.MyImageView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.TaskModel;

import java.util.ArrayList;

public class TodayTaskAdapter extends BaseAdapter {

    private ArrayList<TaskModel> taskModels;
    private Context context;

    public TodayTaskAdapter(Context context, ArrayList<TaskModel> taskModels) {
        this.context = context;
        this.taskModels = taskModels;
    }


    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return taskModels == null ? 0 : taskModels.size();
    }

    @Override
    public Object getItem(int position) {
        return taskModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;


        // Child views are looked up only on first inflation. Recycled rows take them from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_task, null);
            holder = new ViewHolder();
            holder.myimg = convertView.findViewById(R.id.myimg);
            holder.taskName = convertView.findViewById(R.id.task_name);
            holder.taskMoney = convertView.findViewById(R.id.task_money);
            holder.taskGet = convertView.findViewById(R.id.task_get);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TaskModel taskModel = taskModels.get(position);
        NetUtil.getInstance().loadImage(taskModel.icon, holder.myimg);
        holder.taskName.setText(taskModel.name);
        // The two reward amounts are joined with their unit labels. For example, 5 and 10 give
        // "5她币 10积分".
        holder.taskMoney.setText(taskModel.awardgold + "她币 " + taskModel.gradegold + "积分");

        // Both branches set the color and the text because a recycled row keeps its old state. A
        // claimed task shows "已领取" in `discuss_content`, and an unclaimed one shows "未领取" in
        // `main_color`.
        if (taskModel.taskStatus) {
            holder.taskGet.setTextColor(context.getResources().getColor(R.color.discuss_content));
            holder.taskGet.setText("已领取");
        } else {
            holder.taskGet.setTextColor(context.getResources().getColor(R.color.main_color));
            holder.taskGet.setText("未领取");
        }


        return convertView;
    }

    public class ViewHolder {
        private MyImageView myimg;
        private TextView taskName, taskMoney, taskGet;

    }




    /**
     * Only the reference is replaced. `getCount` and `getView` read the new list on the next
     * redraw.
     */
    public void setTaskModels(ArrayList<TaskModel> taskModels){

        this.taskModels =taskModels;
    }


}
