/*
 * Lists the posts under a topic. Each row shows the author's avatar, name, relative time, view,
 * comment and like counts, HTML-rendered content and an image grid. Rows are recycled through a
 * `ViewHolder` kept in the view's tag, and every bind refreshes the data and the click tags. Taps
 * on the praise area, the share area or the avatar pass the row position to `RecommendOnItemClick`
 * through its `praise`, `share` or `userimg` method. The model's `isLike` value chooses which like
 * icon appears beside the like count.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.util.DateUtil;
import com.android.longzhiye.lib.view.MyGridView;
import com.android.longzhiye.lib.view.imageview.MyImageView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.RecommendModel;
import com.garrolia.mgcommunity.model.TopicModel;
import com.garrolia.mgcommunity.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailAdapter extends BaseAdapter {

    private List<RecommendModel> topicDetailModels;
    private Context context;
    private TopicModel topicModel;


    public TopicDetailAdapter(Context context, List<RecommendModel> topicDetailModels, TopicModel topicModel) {
        this.context = context;
        this.topicDetailModels = topicDetailModels;
        this.topicModel = topicModel;
    }


    @Override
    public int getCount() {
        return topicDetailModels == null ? 0 : topicDetailModels.size();
    }

    @Override
    public Object getItem(int position) {
        return topicDetailModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;


        // Views are looked up once per inflated row, and recycled rows reuse the holder from the
        // tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_topic_detail, null);
            holder = new ViewHolder();
            holder.userAvaterImg = convertView.findViewById(R.id.user_avater_img);
            holder.userNameTv = convertView.findViewById(R.id.userName_tv);
            holder.timeTv = convertView.findViewById(R.id.time_tv);
            holder.lockNumTv = convertView.findViewById(R.id.lock_num_tv);
            holder.topicDetailContent = convertView.findViewById(R.id.topic_detail_content);
            holder.topic_comment_num = convertView.findViewById(R.id.topic_comment_num);
            holder.topic_priase_num = convertView.findViewById(R.id.topic_priase_num);
            holder.praise_rl = convertView.findViewById(R.id.praise_rl);
            holder.refly_rl = convertView.findViewById(R.id.refly_rl);
            holder.share_rl = convertView.findViewById(R.id.share_rl);
            holder.mygv = convertView.findViewById(R.id.mygv);

            // This captures the position at creation time only. The bind step below resets the tag
            // and listener for every position.
            holder.share_rl.setTag(position);
            holder.share_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommendOnItemClick != null) {
                        recommendOnItemClick.share(v, (int) v.getTag());
                    }
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RecommendModel recommendModel = topicDetailModels.get(position);
        NetUtil.getInstance().loadImage(recommendModel.img, holder.userAvaterImg);
        holder.userNameTv.setText(recommendModel.username);
        // The display time is converted and then shown as a relative time.
        String time = DateUtil.getStrTime(recommendModel.display_time);
        holder.timeTv.setText(DateUtil.friendlyTime(time));
        holder.lockNumTv.setText(recommendModel.views_num);
        holder.topic_comment_num.setText(recommendModel.comment_num);
        holder.topic_priase_num.setText(recommendModel.like_num);

        String content = recommendModel.content;
        // The content first passes through `StringUtil.StringToColor`, and the result is parsed as
        // HTML, so its markup shows as styled text.
        holder.topicDetailContent.setText(Html.fromHtml(StringUtil.StringToColor(content)));

        // Tags are set on every bind so recycled rows report their current position when tapped.
        holder.praise_rl.setTag(position);
        holder.praise_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recommendOnItemClick != null) {
                    recommendOnItemClick.praise(v, (int) v.getTag());
                }
            }
        });

        // This replaces the listener attached at creation and sets the current position on the
        // tag.
        holder.share_rl.setTag(position);
        holder.share_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recommendOnItemClick != null) {
                    recommendOnItemClick.share(v, (int) v.getTag());
                }
            }
        });

        // Runs on each bind before the click listener is attached to the avatar.
        holder.userAvaterImg.setCircular();
        holder.userAvaterImg.build();
        holder.userAvaterImg.setTag(position);
        holder.userAvaterImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recommendOnItemClick != null) {
                    recommendOnItemClick.userimg(v, (int) v.getTag());
                }
            }
        });

        // An `isLike` of "0" shows the `dianzan` icon, and any other value shows `dianzandianji`.
        // A null `isLike` throws on `equals`. Bounds are set because `setCompoundDrawables` uses
        // the drawable's own bounds to size it.
        if (recommendModel.isLike.equals("0")) {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.dianzan);
            //通过setCompoundDrawable设置Drawable
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.topic_priase_num.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.dianzandianji);
            //通过setCompoundDrawable设置Drawable
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.topic_priase_num.setCompoundDrawables(drawable, null, null, null);
        }

        // `pic_list` supplies the full images and `thumb_list` the small ones. A new `ImgAdapter`
        // is made on each bind so the grid shows this row's pictures, not those of the row it was
        // recycled from.
        ArrayList<String> list = StringUtil.StringToList(recommendModel.pic_list);
        ArrayList<String> smallList = StringUtil.StringToList(recommendModel.thumb_list);
        ImgAdapter imgAdapter = new ImgAdapter(context, list, smallList);
        holder.mygv.setAdapter(imgAdapter);


        return convertView;
    }


    /**
     * Caches one row's views, including the three tappable areas and the image grid.
     */
    public class ViewHolder {
        private MyImageView userAvaterImg;
        private MyGridView mygv;
        private TextView userNameTv, timeTv, lockNumTv, topicDetailContent;
        private RelativeLayout praise_rl, refly_rl, share_rl;
        private TextView topic_comment_num, topic_priase_num;
    }


    private RecommendOnItemClick recommendOnItemClick;

    public void setRecommendOnItemClick(RecommendOnItemClick recommendOnItemClick) {
        this.recommendOnItemClick = recommendOnItemClick;
    }

    /**
     * Each callback receives the tapped view and the position of its row.
     */
    public interface RecommendOnItemClick {
        void praise(View v, int position);

        void share(View v, int position);

        void userimg(View v, int position);
    }


}
