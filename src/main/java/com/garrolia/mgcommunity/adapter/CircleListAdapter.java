/*
 * Adapts a RecommendModel list to rows inflated from item_circle_list. Recycled rows are reused
 * through a holder kept in the view's tag, which caches the single title view.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.longzhiye.lib.util.ValidateUtil;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.RecommendModel;

import java.util.ArrayList;

/**
 * The pinned posts at the top of a circle: a "置顶" mark and the post's stick title, or its content
 * when it has none. Row taps are handled by CircleMainActivity.
 */
public class CircleListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RecommendModel> data;

    public CircleListAdapter(Context context, ArrayList<RecommendModel> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id follows the row's place in the list, not the post.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_circle_list, null);
            holder = new ViewHolder();
            // The title view is looked up only once per inflated row and then read back from the
            // holder.
            holder.circleListTitle = convertView.findViewById(R.id.circle_list_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecommendModel model = data.get(position);
        // ValidateUtil.strIsNull decides which text is shown. For example, stick_title null with
        // content "Weekly meetup" shows "Weekly meetup", while stick_title "Rules" shows "Rules"
        // even when content is set.
        holder.circleListTitle.setText(ValidateUtil.strIsNull(model.stick_title) ? model.content : model.stick_title);
        return convertView;
    }

    public class ViewHolder {
        private TextView circleListTitle;
    }
}
