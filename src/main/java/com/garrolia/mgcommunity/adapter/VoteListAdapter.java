package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.RecommendModel;

import java.util.ArrayList;

/**
 * The options of a vote the user has not voted in yet, one row per option. Counts stay hidden
 * until the vote; vote_num_tv and vote_percentage_tv are in the row because VoteDetailActivity
 * looks them up in the tapped row.
 */
public class VoteListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RecommendModel.Vote> options;

    public VoteListAdapter(Context context, ArrayList<RecommendModel.Vote> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_vote_list, null);
            holder = new ViewHolder();
            holder.voteContent = convertView.findViewById(R.id.vote_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.voteContent.setText(options.get(position).option);
        return convertView;
    }

    public class ViewHolder {
        private TextView voteContent;
    }
}
