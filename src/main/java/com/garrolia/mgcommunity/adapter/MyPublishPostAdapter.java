/*
 * Binds a user's published posts, held as RecommendModel entries, into list rows whose views are
 * reused through a ViewHolder tag. For each row it shows the group name as a tappable label, which
 * passes the position to the MyPushOnItemClick listener. It splits a formatted creation date into
 * day text and Chinese month text with getMonth, and fills in the like count, comment count and
 * content. A fresh ImgAdapter for the embedded grid is built from the post's picture and thumbnail
 * lists. A discussion icon appears unless the post type is "0".
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.longzhiye.lib.util.DateUtil;
import com.android.longzhiye.lib.view.MyGridView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.RecommendModel;
import com.garrolia.mgcommunity.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MyPublishPostAdapter extends BaseAdapter {


    /**
     * Checked only when the label is tapped; while null, taps on the group name do nothing.
     */
    private MyPushOnItemClick myPushOnItemClick;
    public interface MyPushOnItemClick{
        /**
         * 来自哪个圈
         */
        void from(View v, int position);
    }

    private Context context;
    List<RecommendModel> lists;

    public MyPublishPostAdapter(Context context, List<RecommendModel> lists){
        this.context = context;
        this.lists = lists;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows rather than an exception.
        return lists==null?0:lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // New rows inflate the layout and cache their child views; recycled rows fetch the cached
        // ViewHolder from the tag.
        if (convertView==null){
            convertView = View.inflate(context, R.layout.item_my_publish_post,null);

            viewHolder = new ViewHolder();
            viewHolder.discuss_img = convertView.findViewById(R.id.discuss_img);
            viewHolder.leftLl = convertView.findViewById(R.id.left_ll);
            viewHolder.timeDay = convertView.findViewById(R.id.time_day);
            viewHolder.tiemMonth = convertView.findViewById(R.id.tiem_month);
            viewHolder.postTitle = convertView.findViewById(R.id.post_title);
            viewHolder.mygv = convertView.findViewById(R.id.mygv);
            viewHolder.firstLl = convertView.findViewById(R.id.first_ll);
            viewHolder.fromTv = convertView.findViewById(R.id.from_tv);
            viewHolder.praiseNumTv = convertView.findViewById(R.id.praise_num_tv);
            viewHolder.commentNumTv = convertView.findViewById(R.id.comment_num_tv);
            viewHolder.line_view = convertView.findViewById(R.id.line_view);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }

        RecommendModel recommendModel = lists.get(position);


        // The tag carries the current position so the click reports the row this recycled view now
        // shows, not the one it was created for.
        viewHolder.fromTv.setTag(position);
        viewHolder.fromTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myPushOnItemClick!=null){
                    myPushOnItemClick.from(v,(int)v.getTag());
                }
            }
        });
        viewHolder.fromTv.setText(recommendModel.groupName);
        // The first part of the split is taken as the month and the second as the day. For a
        // string "03-15", the day shows "15" and the month parses to 3, giving 三 followed by 月. A
        // string with no '-' makes md[1] throw, and a non-numeric month part makes parseInt throw.
        String mdStr = DateUtil.getStrTimemonth(recommendModel.created_at);
        String[] md = mdStr.split("-");
        viewHolder.timeDay.setText(md[1]);
        String month = md[0];
        viewHolder.tiemMonth.setText(getMonth(Integer.parseInt(month))+"月");
        viewHolder.praiseNumTv.setText(recommendModel.like_num);
        viewHolder.commentNumTv.setText(recommendModel.comment_num);
        viewHolder.postTitle.setText(recommendModel.content);
        // Keeping the nested grid unfocusable lets the enclosing list row still take focus and row
        // clicks.
        viewHolder.mygv.setFocusable(false);
        // A new ImgAdapter is built on every bind so a recycled row never keeps the previous
        // post's images. The raw ArrayList casts throw ClassCastException if StringToList returns
        // another List type.
        List<String> picList = StringUtil.StringToList(recommendModel.pic_list);
        List<String> thumbList = StringUtil.StringToList(recommendModel.thumb_list);
        ImgAdapter imgAdapter = new ImgAdapter(context,(ArrayList) picList,(ArrayList)thumbList);
        viewHolder.mygv.setAdapter(imgAdapter);

        // equals is called on type, so a null type throws. Only exactly "0" hides the icon; any
        // other value shows it.
        if (recommendModel.type.equals("0")){
            viewHolder.discuss_img.setVisibility(View.GONE);
        }else{
            viewHolder.discuss_img.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public void setMyPushOnItemClick(MyPushOnItemClick myPushOnItemClick) {
        this.myPushOnItemClick = myPushOnItemClick;
    }

    /**
     * Turns 1 through 12 into the Chinese numerals written before 月. Any other value, such as 0 or
     * 13, returns an empty string, leaving just 月.
     */
    public String getMonth(int time){
        String month = "";
        switch (time){
            case 1:month = "一";break;
            case 2:month = "二";break;
            case 3:month = "三";break;
            case 4:month = "四";break;
            case 5:month = "五";break;
            case 6:month = "六";break;
            case 7:month = "七";break;
            case 8:month = "八";break;
            case 9:month = "九";break;
            case 10:month = "十";break;
            case 11:month = "十一";break;
            case 12:month = "十二";break;
        }
        return month;
    }

    protected class ViewHolder{
        private ImageView discuss_img;
        private LinearLayout leftLl;
        private TextView timeDay;
        private TextView tiemMonth;
        private TextView postTitle;
        private MyGridView mygv;
        private LinearLayout firstLl;
        private TextView fromTv;
        private TextView praiseNumTv;
        private TextView commentNumTv;
        private View line_view;
    }
}
