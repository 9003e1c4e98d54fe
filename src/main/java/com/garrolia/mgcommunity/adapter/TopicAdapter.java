/*
 * Feeds topics to a RecyclerView, one row each showing the title wrapped in '#', the post count,
 * the participant count and the content text. Each holder finds its four TextViews once, when it
 * is created. Binding stores the position in the row's tag, and a tap passes that position to the
 * listener set through `setMyInfoOnItemClickListener`. That listener type narrows the library's
 * `MyOnItemClickListener` to the same `onItemClick` signature.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.longzhiye.lib.view.recyclerview.MyOnItemClickListener;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.TopicModel;

import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.MyViewHolder> {

    private Context context;
    private List<TopicModel> topicModels;

    public TopicAdapter(Context context, List<TopicModel> topicModels) {
        this.context = context;
        this.topicModels = topicModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_topic, null));
    }

    @Override
    public void onBindViewHolder(TopicAdapter.MyViewHolder holder, int position) {


        // The tag is refreshed on each bind because holders are reused for other positions. The
        // handler reads the tag when the row is tapped.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (myInfoOnItemClickListener != null) {
                    myInfoOnItemClickListener.onItemClick(v, (int) v.getTag());
                }
            }
        });

        // For example, a title of "Travel" with post_num 12 and user_num 3 shows "#Travel#",
        // "12篇内容" and "3人参加".
        holder.topicTitle.setText("#" + topicModels.get(position).title + "#");
        holder.contetNum.setText(topicModels.get(position).post_num + "篇内容");
        holder.topicJionNum.setText(topicModels.get(position).user_num + "人参加");
        holder.topicContent.setText(topicModels.get(position).content);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items.
        return topicModels == null ? 0 : topicModels.size();
    }


    /**
     * Static, so it holds no reference to the adapter. It caches the row's TextViews for reuse on
     * every bind.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView topicTitle, contetNum, topicJionNum, topicContent;

        public MyViewHolder(View itemView) {
            super(itemView);
            topicTitle = itemView.findViewById(R.id.topic_title);
            contetNum = itemView.findViewById(R.id.contet_num);
            topicJionNum = itemView.findViewById(R.id.topic_jion_num);
            topicContent = itemView.findViewById(R.id.topic_content);
        }
    }

    private MyInfoOnItemClickListener myInfoOnItemClickListener;

    public void setMyInfoOnItemClickListener(MyInfoOnItemClickListener myInfoOnItemClickListener) {
        this.myInfoOnItemClickListener = myInfoOnItemClickListener;

    }


    public  interface MyInfoOnItemClickListener extends MyOnItemClickListener {
        @Override
        void onItemClick(View v, int position);


    }

}
