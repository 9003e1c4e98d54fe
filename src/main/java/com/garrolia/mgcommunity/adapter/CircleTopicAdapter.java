/*
 * Binds the topics of a circle into a RecyclerView, each item showing a title, a post count, a
 * participant count and content text. MyViewHolder looks up its views and sets the fixed white and
 * gray backgrounds once, when it is created. onBindViewHolder then fills the text from the
 * TopicModel at the bound position. A click on an item reports the position stored on its tag to
 * the callback set through setMyCircleTopicOnItemClick.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.longzhiye.lib.view.recyclerview.MyOnItemClickListener;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.TopicModel;

import java.util.ArrayList;

public class CircleTopicAdapter extends RecyclerView.Adapter<CircleTopicAdapter.MyViewHolder>{
    private ArrayList<TopicModel> topicModels;
    private Context context;

    public CircleTopicAdapter(Context context, ArrayList<TopicModel> topicModels){
        this.context=context;
        this.topicModels=topicModels;
    }
    @Override
    public CircleTopicAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(View.inflate(context, R.layout.item_topic,null));
    }

    @Override
    public void onBindViewHolder(CircleTopicAdapter.MyViewHolder holder, final int position) {
        // Tagging on each bind keeps a recycled holder reporting its current position, not the
        // position it was first bound to.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myCircleTopicOnItemClick!=null){
                    myCircleTopicOnItemClick.onItemClick(v,(Integer)v.getTag());
                }
            }
        });
        holder.topicTitle.setText(topicModels.get(position).title);
        // Counts get fixed suffixes; for example, post_num 8 shows "8篇内容" and user_num 30 shows
        // "30人参加".
        holder.contetNum.setText(topicModels.get(position).post_num+"篇内容");
        holder.topicJionNum.setText(topicModels.get(position).user_num+"人参加");
        holder.topicContent.setText(topicModels.get(position).content);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items.
        return topicModels==null? 0 :topicModels.size();
    }

    public  static class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView topicTitle;
        private TextView contetNum;
        private TextView topicJionNum;
        private TextView topicContent;
        private View spacerView;
        private LinearLayout ll;
        public MyViewHolder(View itemView) {
            super(itemView);
            ll = itemView.findViewById(R.id.ll);
            topicTitle= itemView.findViewById(R.id.topic_title);
            contetNum= itemView.findViewById(R.id.contet_num);
            topicJionNum= itemView.findViewById(R.id.topic_jion_num);
            topicContent= itemView.findViewById(R.id.topic_content);
            spacerView = itemView.findViewById(R.id.item_view);
            // These backgrounds never change per item, so they are set here once instead of in
            // onBindViewHolder.
            ll.setBackgroundResource(R.color.white);
            spacerView.setBackgroundResource(R.color.gray_home);

        }
    }
    private MyCircleTopicOnItemClick myCircleTopicOnItemClick;
    public void setMyCircleTopicOnItemClick(MyCircleTopicOnItemClick myCircleTopicOnItemClick) {
        this.myCircleTopicOnItemClick=myCircleTopicOnItemClick;
    }
    /**
     * Narrows the library listener type to this adapter; pos is the bound position, an index into
     * the list passed to the constructor.
     */
    public interface  MyCircleTopicOnItemClick extends MyOnItemClickListener{
        @Override
        void onItemClick(View view, int pos);
    }
}
