/*
 * Binds comment rows for a post from CommentModel entries, reusing views through a ViewHolder tag.
 * Each row shows a circular avatar, the user name, the comment text, a relative time and a like
 * count whose left icon depends on isLike. Taps on the avatar and on the like count go to the
 * CommetOnItemClick listener with the row position. The listener is read when the tap happens and
 * skipped while null. The adapter never changes like_num or isLike itself, so a row changes only
 * when it is bound again with updated model data.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.util.DateUtil;
import com.android.longzhiye.lib.view.imageview.MyImageView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.CommentModel;

import java.util.List;

public class NewCommetAdapter extends BaseAdapter{

    /**
     * Shared by both tap handlers, and read only at tap time, so setting it after binding still
     * works.
     */
    private CommetOnItemClick commetOnItemClick;

    public interface CommetOnItemClick{
        void userimg(View v,int position);
        //点赞
        void praise(View v, int position);
    }

    private Context context;
    List<CommentModel> lists;

    public NewCommetAdapter(Context context, List<CommentModel> lists){
        this.context = context;
        this.lists = lists;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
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

        if (convertView==null){
            // New rows inflate the layout and cache their child views as the tag; recycled rows
            // take the cached ViewHolder back.
            convertView = View.inflate(context, R.layout.item_new_comment,null);

            viewHolder = new ViewHolder();

            viewHolder.userAvaterImg = convertView.findViewById(R.id.user_avater_img);
            viewHolder.userNameTv = convertView.findViewById(R.id.userName_tv);
            viewHolder.lockNumTv = convertView.findViewById(R.id.lock_num_tv);
            viewHolder.discussImg = convertView.findViewById(R.id.discuss_img);
            viewHolder.discussTitle = convertView.findViewById(R.id.discuss_title);
            viewHolder.timeTv = convertView.findViewById(R.id.time_tv);

            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }

        CommentModel commentModel = lists.get(position);
        viewHolder.userAvaterImg.setCircular().build();
        NetUtil.getInstance().loadImage(commentModel.img, viewHolder.userAvaterImg);
        // The avatar and like views carry the current position as their tag, so tap callbacks
        // report the row the recycled view now shows.
        viewHolder.userAvaterImg.setTag(position);
        viewHolder.userAvaterImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commetOnItemClick!=null){
                    commetOnItemClick.userimg(v,(int)v.getTag());
                }
            }
        });
        viewHolder.userNameTv.setText(commentModel.username);
        viewHolder.discussTitle.setText(commentModel.comment);
        // created_at is formatted into a date string first, and friendlyTime then turns it into
        // relative text.
        String time = DateUtil.getStrTime(commentModel.created_at);
        viewHolder.timeTv.setText(DateUtil.friendlyTime(time));
        viewHolder.lockNumTv.setTag(position);
        viewHolder.lockNumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commetOnItemClick!=null){
                    commetOnItemClick.praise(v,(int)v.getTag());
                }
            }
        });
        // A like count of exactly "0" shows no number, leaving only the icon; any other string,
        // such as "12", is shown as it is. A null like_num throws here.
        if (commentModel.like_num.equals("0")){
            viewHolder.lockNumTv.setText("");
        }else{
            viewHolder.lockNumTv.setText(commentModel.like_num);
        }


        // isLike "0" picks the unliked icon and any other value the liked one; a null isLike
        // throws. setCompoundDrawables draws nothing without bounds, so each drawable is first
        // given its minimum width and height.
        if (commentModel.isLike.equals("0")){
            Drawable drawable= context.getResources().getDrawable(R.mipmap.dianzan);
            drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.lockNumTv.setCompoundDrawables(drawable, null, null, null);
        }else{
            Drawable drawable= context.getResources().getDrawable(R.mipmap.dianzandianji);
            drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.lockNumTv.setCompoundDrawables(drawable, null, null, null);
        }

        return convertView;
    }

    protected class ViewHolder{
        private MyImageView userAvaterImg;
        private TextView userNameTv;
        private TextView timeTv;
        private TextView lockNumTv;
        private ImageView discussImg;
        private TextView discussTitle;
    }

    public void setCommetOnItemClick(CommetOnItemClick commetOnItemClick) {
        this.commetOnItemClick = commetOnItemClick;
    }
}
