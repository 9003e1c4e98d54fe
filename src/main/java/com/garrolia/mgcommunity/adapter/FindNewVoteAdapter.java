/*
 * Lists votes as rows with a title, a summary of option and participant counts, and a divider
 * line. Rows are recycled through a ViewHolder kept as the tag. getView rebinds the text and the
 * divider visibility for each position.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.RecommendModel;

import java.util.ArrayList;

public class FindNewVoteAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<RecommendModel> lists;
    public FindNewVoteAdapter(Context context,ArrayList<RecommendModel> lists){
        this.context=context;
        this.lists=lists;
    }
    @Override
    public int getCount() {
        return lists==null ? 0 :lists.size();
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
        ViewHolder holder;
        if (convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(context, R.layout.item_find_new_vote,null);
            holder.discussImg= convertView.findViewById(R.id.discuss_img);
            holder.discussTitle= convertView.findViewById(R.id.discuss_title);
            holder.voteNumTv = convertView.findViewById(R.id.vote_num_tv);
            holder.find_line = convertView.findViewById(R.id.find_line);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        RecommendModel recommendModel=lists.get(position);
        holder.discussTitle.setText(recommendModel.content);
        // Builds the summary from the two counts; for example, options_count 3 and vote_count 12
        // give "共3个投票选项(12人参加)".
        holder.voteNumTv.setText("共" + recommendModel.options_count +"个投票选项" + "(" +recommendModel.vote_count + "人参加)");
        // Only the last row hides its divider. INVISIBLE keeps the line's space, so row heights
        // stay equal. The else branch is needed because a recycled row that was last before may
        // still have its divider hidden.
        if (position == lists.size() - 1){
            holder.find_line.setVisibility(View.INVISIBLE);
        } else {
            holder.find_line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
    public class ViewHolder{
        private ImageView discussImg;
        private TextView discussTitle;
        private TextView voteNumTv;
        private View find_line;//分割线

    }
}
