/*
 * Binds a user's replies, held as MyReplyModel entries, into list rows whose views are reused
 * through a ViewHolder tag. Each row shows a circular avatar loaded through NetUtil, the user name
 * and a relative time. The time is made by first formatting created_at with DateUtil.getStrTime
 * and then passing that string to DateUtil.friendlyTime. The row also shows the reply comment and
 * the content it belongs to.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.util.DateUtil;
import com.android.longzhiye.lib.view.MyListView;
import com.android.longzhiye.lib.view.imageview.MyImageView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.MyReplyModel;

import java.util.List;

public class MyReplyPostAdapter extends BaseAdapter {

    private Context context;
    List<MyReplyModel> lists;

    public MyReplyPostAdapter(Context context, List<MyReplyModel> lists){
        this.context = context;
        this.lists = lists;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so nothing is drawn.
        return lists==null?0:lists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the model from the same list that getCount sizes.
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView==null){
            // Child views are looked up once per inflated row and cached as the row tag; recycled
            // rows reuse them.
            convertView = View.inflate(context, R.layout.activity_my_reply_post,null);

            viewHolder = new ViewHolder();

            viewHolder.userAvaterImg = convertView.findViewById(R.id.user_avater_img);
            viewHolder.userNameTv = convertView.findViewById(R.id.userName_tv);
            viewHolder.timeTv = convertView.findViewById(R.id.time_tv);
            viewHolder.discussImg = convertView.findViewById(R.id.discuss_img);
            viewHolder.discussTitle = convertView.findViewById(R.id.discuss_title);
            viewHolder.str_name = convertView.findViewById(R.id.str_name);
            viewHolder.mylv = convertView.findViewById(R.id.mylv);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }

        MyReplyModel replyModel = lists.get(position);
        // The avatar is made circular before NetUtil fills it from the reply's img value.
        viewHolder.userAvaterImg.setCircular().build();
        NetUtil.getInstance().loadImage(replyModel.img, viewHolder.userAvaterImg);
        viewHolder.userNameTv.setText(replyModel.username);

        // Two steps: created_at is first turned into a date string, and friendlyTime then turns
        // that string into the shown relative text.
        String time = DateUtil.getStrTime(replyModel.created_at);
        viewHolder.timeTv.setText(DateUtil.friendlyTime(time));

        // The comment goes to the discussTitle view and the content to the str_name view.
        viewHolder.discussTitle.setText(replyModel.comment);
        viewHolder.str_name.setText(replyModel.content);

        return convertView;
    }

    protected class ViewHolder{
        private MyImageView userAvaterImg;
        private TextView userNameTv;
        private TextView timeTv;
        private ImageView discussImg;
        private TextView discussTitle;
        private TextView str_name;
        private MyListView mylv;
    }
}
