/*
 * Lists comments as rows, each showing the author followed by the comment text. Views are recycled
 * through a ViewHolder kept as the row's tag. Each getView call sets the name padding from the
 * row's place in the list and then sets the two texts.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.RecommendModel;

import java.util.ArrayList;

public class DiscussAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RecommendModel.AllComment> comments;
    public DiscussAdapter(Context context,ArrayList<RecommendModel. AllComment> comments){
        this.context=context;
        this.comments=comments;
    }
    @Override
    public int getCount() {
        // A null comment list counts as empty.
        return comments==null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            convertView=View.inflate(context, R.layout.item_string,null);
            holder=new ViewHolder();
            holder.strName= convertView.findViewById(R.id.str_name);
            holder.strContent= convertView.findViewById(R.id.str_content);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        // Padding is in pixels. A single comment gets 5 on top and bottom. Otherwise the first row
        // gets 5 on top only, the last row 5 at the bottom only and the rows between none.
        if (comments.size()==1){
            holder.strName.setPadding(0,5,0,5);
        }else {
            // Padding is reset first because a recycled row may still carry the top or bottom
            // padding of the position it showed before. Without this reset, middle rows could keep
            // that padding.
            holder.strName.setPadding(0, 0, 0, 0);
            if (position==0) {
                holder.strName.setPadding(0, 5, 0, 0);
            }
            if (position == comments.size() - 1) {
                holder.strName.setPadding(0, 0, 0, 5);
            }
        }

        RecommendModel. AllComment allComment=comments.get(position);
        // The author is shown with a colon and a space appended; for example, an author "abc"
        // shows as "abc: ".
        holder.strName.setText(allComment.author+": ");
        holder.strContent.setText(allComment.comment);
        return convertView;
    }
    public class ViewHolder{
        private TextView strName;
        private TextView strContent;
    }
}
