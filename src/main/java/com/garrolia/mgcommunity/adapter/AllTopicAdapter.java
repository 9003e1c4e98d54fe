/*
 * Shows topics as list rows with an image, a title, a relative time and content text. Rows are
 * recycled through a ViewHolder kept as the view's tag, and each getView call rebinds the four
 * views from the TopicModel at that position.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.longzhiye.lib.util.DateUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.TopicModel;
import com.garrolia.mgcommunity.util.GlideRoundTransform;

import java.util.List;
import com.garrolia.mgcommunity.api.MyApi;

public class AllTopicAdapter extends BaseAdapter{
    private List<TopicModel> topicModels;
    private Context context;
    public AllTopicAdapter(Context context,List<TopicModel> topicModels){
        this.context=context;
        this.topicModels=topicModels;
    }
    @Override
    public int getCount() {
        return topicModels==null ? 0 : topicModels.size();
    }

    @Override
    public Object getItem(int position) {
        return topicModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            convertView=View.inflate(context, R.layout.item_all_topic,null);
            holder=new ViewHolder();
            holder.topicMyimg= convertView.findViewById(R.id.topic_myimg);
            holder.topicTitle= convertView.findViewById(R.id.topic_title);
            holder.topicNum= convertView.findViewById(R.id.topic_num);
            holder.topicContent= convertView.findViewById(R.id.topic_content);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }

        TopicModel topicModel=topicModels.get(position);
        // The image URL is MyApi.IMGBASEPASH followed by the model's picture path. Glide
        // center-crops it, then applies GlideRoundTransform with 4, shows the default square image
        // while loading and on failure, and cross-fades over 1000 ms. Calling into on a recycled
        // ImageView replaces the load it had before.
        Glide.with(context).load(MyApi.IMGBASEPASH+topicModel.picture).transform(new CenterCrop(context), new GlideRoundTransform(context,4)).placeholder(R.mipmap.ic_default_picture_square).error(R.mipmap.ic_default_picture_square).crossFade(1000).into(holder.topicMyimg);
        holder.topicTitle.setText(topicModel.title);
        //根据时间变化
        String time = DateUtil.getStrTime(topicModel.created_at);
        holder.topicNum.setText(DateUtil.friendlyTime(time));
        holder.topicContent.setText(topicModel.content);
        return convertView;
    }
    public class ViewHolder{
         private ImageView topicMyimg;
         private TextView topicTitle;
         private TextView topicNum;
         private TextView topicContent;
    }
}
