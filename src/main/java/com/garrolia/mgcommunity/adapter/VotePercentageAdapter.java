/*
 * Shows one row per vote option of a RecommendModel with the option text, its vote count followed
 * by "票", its share of the total vote count as a percentage, and a progress bar filled to that
 * share. Rows are reused through a ViewHolder kept in the view's tag. The option whose id matches
 * the model's userVoteId has its count and percentage drawn in the vote color, and every other
 * option uses the discuss_content color.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.RecommendModel;

import java.text.NumberFormat;

public class VotePercentageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Vote counts on the model and on each option are strings, and getView parses them as numbers
     * on every bind.
     */
    private RecommendModel recommendModel;
    public VotePercentageAdapter(Context context,
                                 RecommendModel  recommendModel) {
        this.context = context;
        this.recommendModel=recommendModel;
    }


    @Override
    public int getCount() {
        return recommendModel.options.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendModel.options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row is inflated and its views are looked up once.
        // Otherwise the holder saved in the tag is reused.
        if(convertView==null) {
            holder=new ViewHolder();
            convertView = View.inflate(context, R.layout.item_vote_result, null);
            holder.voteContent= convertView.findViewById(R.id.vote_content);
            holder.voteProgressbar= convertView.findViewById(R.id.vote_progressbar);
            holder.voteNumTv= convertView.findViewById(R.id.vote_num_tv);
            holder.votePercentageTv= convertView.findViewById(R.id.vote_percentage_tv);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        RecommendModel.Vote vote =  recommendModel.options.get(position);
        holder.voteContent.setText(vote.option);
        holder.voteProgressbar= convertView.findViewById(R.id.vote_progressbar);
        holder.voteNumTv.setText(vote.vote_num+"票");
        NumberFormat nt=NumberFormat.getPercentInstance();
        nt.setMinimumFractionDigits(0);
        // A count that is not a whole number makes Long.parseLong throw, so that row fails to
        // bind.
        long current=Long.parseLong(vote.vote_num);
        long all=Long.parseLong(recommendModel.vote_count);
        // A zero total gives 0 instead of dividing by zero. For example, 3 votes out of 12 gives
        // 0.25, which the percent formatter writes as "25%".
        float percent=all==0?0:((float)current)/all;
        int allvote=Integer.parseInt(recommendModel.vote_count);
        int currentvote=Integer.parseInt(vote.vote_num);

        if(currentvote!=0){
            // Removing the "%" from the formatted text leaves the whole-number percentage that the
            // bar takes as its progress, so "25%" becomes 25.
            holder.voteProgressbar.setProgress(Integer.parseInt(nt.format(percent).replace("%","")));
        }else{
            // options without votes still show a small sliver of the bar
            holder.voteProgressbar.setProgress(2);
        }
        holder. votePercentageTv.setText(""+ nt.format(percent));
        // The selected option is found by comparing this option's id with userVoteId, so only an
        // exact string match is highlighted.
        boolean isSelect= recommendModel.options.get(position).id.equals(recommendModel.userVoteId);
        if (isSelect){
            holder.voteNumTv.setTextColor(context.getResources().getColor(R.color.vote));
            holder.votePercentageTv.setTextColor(context.getResources().getColor(R.color.vote));
        }else{
            holder.voteNumTv.setTextColor(context.getResources().getColor(R.color.discuss_content));
            holder.votePercentageTv.setTextColor(context.getResources().getColor(R.color.discuss_content));
        }
        return convertView;
    }
    /**
     * Holds the four row views so a recycled row skips findViewById.
     */
    public class ViewHolder{
        private TextView voteContent;
        private ProgressBar voteProgressbar;
        private TextView voteNumTv;
        private TextView votePercentageTv;
    }

}
