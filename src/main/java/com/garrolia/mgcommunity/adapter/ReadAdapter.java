/*
 * Lists topics from TopicDetailModel entries, with each row's views reused through a ViewHolder
 * tag. Each row loads the topic picture with Glide from MyApi.IMGBASEPASH joined with the picture
 * path, center-cropped and then rounded. The row also shows the title, a relative creation time
 * and the description.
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
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.TopicDetailModel;
import com.garrolia.mgcommunity.util.GlideRoundTransform;

import java.util.List;
import com.garrolia.mgcommunity.api.MyApi;

public class ReadAdapter extends BaseAdapter{

    private Context context;
    private List<TopicDetailModel> topicDetailModels;

    public ReadAdapter(Context context, List<TopicDetailModel> topicDetailModels){
        this.context = context;
        this.topicDetailModels = topicDetailModels;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows nothing.
        return topicDetailModels==null?0:topicDetailModels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the model from the same list that getCount sizes.
        return topicDetailModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView==null){
            // Child views are looked up only for a newly inflated row; recycled rows take the
            // cached ViewHolder from the tag.
            convertView = View.inflate(context, R.layout.item_all_topic,null);
            viewHolder = new ViewHolder();

            viewHolder.topicMyimg = convertView.findViewById(R.id.topic_myimg);
            viewHolder.topicTitle = convertView.findViewById(R.id.topic_title);
            viewHolder.topicNum = convertView.findViewById(R.id.topic_num);
            viewHolder.topicContent = convertView.findViewById(R.id.topic_content);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TopicDetailModel topicDetailModel = topicDetailModels.get(position);

        // The transforms run in array order: CenterCrop first, then GlideRoundTransform with the
        // argument 4. The same square default picture shows while loading and when loading fails,
        // and the image then fades in over 1000 ms.
        Glide.with(context)
                .load(MyApi.IMGBASEPASH + topicDetailModel.picture)
                .transform(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundTransform(context,4)})
                .placeholder(R.mipmap.ic_default_picture_square) //设置占位图
                .error(R.mipmap.ic_default_picture_square)//加载失败展示图
                .crossFade(1000)
                .into(viewHolder.topicMyimg);
        viewHolder.topicTitle.setText(topicDetailModel.title);

        // created_at becomes a date string, and friendlyTime then turns it into the relative text
        // placed in the topicNum view.
        String dateStr = DateUtil.getStrTime(topicDetailModel.created_at);
        viewHolder.topicNum.setText(DateUtil.friendlyTime(dateStr));

        viewHolder.topicContent.setText(topicDetailModel.descr);
        return convertView;
    }

    public class ViewHolder{
        private ImageView topicMyimg;
        private TextView topicTitle;
        private TextView topicNum;
        private TextView topicContent;
    }
}
