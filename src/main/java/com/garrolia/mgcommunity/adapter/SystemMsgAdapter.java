/*
 * Shows system messages in a list, one row per message, with the sender's avatar and name, a
 * relative time with an action phrase, and the message text. `getView` reuses row views through a
 * `ViewHolder` stored as the row's tag. The numeric `type` field chooses the phrase and whether
 * the praise icon shows. A tap on `lockTv` passes that row's position to the listener given to
 * `setMyOnItemClickListener`. The click handler reads the listener field when the tap happens, so
 * the listener can be set before or after rows are bound.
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
import com.android.longzhiye.lib.view.imageview.MyImageView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.SystemMsgModel;

import java.util.ArrayList;

public class SystemMsgAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference. `getCount` treats null as an empty list, but `getItem` and `getView`
     * index it directly.
     */
    private ArrayList<SystemMsgModel> lists;
    private MyOnItemClickListener myOnItemClickListener;


    public SystemMsgAdapter(Context context, ArrayList<SystemMsgModel> lists) {
        this.context = context;
        this.lists = lists;

    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the ListView never asks for a view.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Child views are looked up only when a row is first inflated. Recycled rows get them back
        // from the holder saved with `setTag`.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_system_msg, null);
            holder = new ViewHolder();
            holder.userAvaterImg = convertView.findViewById(R.id.user_avater_img);
            holder.userNameTv = convertView.findViewById(R.id.userName_tv);
            holder.timeTv = convertView.findViewById(R.id.time_tv);
            holder.discussTitle = convertView.findViewById(R.id.discuss_title);
            holder.lockTv = convertView.findViewById(R.id.lock_tv);
            holder.praise_img = convertView.findViewById(R.id.praise_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The tag is reset on every bind because a recycled row may have shown another position.
        // The click handler reads the tag when tapped, not a captured value.
        holder.lockTv.setTag(position);
        holder.lockTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (myOnItemClickListener != null)
                    myOnItemClickListener.jion(v, (int) v.getTag());
            }
        });

        SystemMsgModel systemMsgModel = lists.get(position);
        holder.userAvaterImg.setCircular().build();
        NetUtil.getInstance().loadImage(systemMsgModel.img, holder.userAvaterImg);
        holder.userNameTv.setText(systemMsgModel.username);
        // The timestamp is formatted once here, and every branch below reuses it.
        String time = DateUtil.getStrTime(systemMsgModel.created_at);
        // `parseInt` throws `NumberFormatException` if `type` is null or not a decimal integer.
        int type =Integer.parseInt(systemMsgModel.type);
        // Type 0 means a reply to your comment, 1 a reply to your post, 2 a like on your comment
        // and 3 a like on your post. Any other value shows the time alone. Every branch sets the
        // praise icon's visibility because a recycled row keeps the previous one. For example,
        // type "2" parses to 2, which adds the comment-like phrase and shows the icon.
        switch (type){
            case 0:
                holder.timeTv.setText(DateUtil.friendlyTime(time)+"回复你的评论");
                holder.praise_img.setVisibility(View.GONE);
                break;
            case 1:
                holder.praise_img.setVisibility(View.GONE);
                holder.timeTv.setText(DateUtil.friendlyTime(time)+"回复你的帖子");
                break;
            case 2:
                holder.timeTv.setText(DateUtil.friendlyTime(time)+"对你的评论点赞");
                holder.praise_img.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.timeTv.setText(DateUtil.friendlyTime(time)+"对你帖子点赞");
                holder.praise_img.setVisibility(View.VISIBLE);
                break;
            default:
                holder.timeTv.setText(DateUtil.friendlyTime(time));
                holder.praise_img.setVisibility(View.GONE);
                break;
        }
        holder.discussTitle.setText(systemMsgModel.message);
        return convertView;
    }

    /**
     * Caches one row's child views so `findViewById` runs only once per inflated row.
     */
    public class ViewHolder {
        private MyImageView userAvaterImg;
        private TextView userNameTv;
        private TextView timeTv;
        private TextView lockTv, discussTitle;
        private ImageView praise_img;
    }

    /**
     * `jion` receives the tapped `lockTv` view and the position of its row.
     */
    public interface MyOnItemClickListener {
        void jion(View v, int postion);
    }

    public void setMyOnItemClickListener(MyOnItemClickListener myOnItemClickListener) {
        this.myOnItemClickListener = myOnItemClickListener;
    }

}
