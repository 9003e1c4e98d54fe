package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garrolia.mgcommunity.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the picked local pictures followed by an "add" cell at position lists.size(), which the
 * callers answer by opening the picker. The picker takes at most 9, so with 9 pictures the add cell
 * is left out.
 */
public class SelectPicAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> lists;

    public SelectPicAdapter(Context context, ArrayList<String> lists) {
        this.context = context;
        this.lists = lists;
    }

    public void setLists(ArrayList<String> lists) {
        this.lists = lists;
    }

    @Override
    public int getCount() {
        int size = lists == null ? 0 : lists.size();
        return size < 9 ? size + 1 : size;
    }

    @Override
    public Object getItem(int position) {
        return position < lists.size() ? lists.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_select_pic, null);
            holder = new ViewHolder();
            holder.selectPicImg = convertView.findViewById(R.id.select_pic_img);
            holder.selectPicAdd = convertView.findViewById(R.id.select_pic_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (lists != null && position < lists.size()) {
            holder.selectPicImg.setVisibility(View.VISIBLE);
            holder.selectPicAdd.setVisibility(View.GONE);
            Glide.with(context).load(new File(lists.get(position))).centerCrop().into(holder.selectPicImg);
        } else {
            // the trailing add cell; a recycled picture cell must drop its old image
            Glide.clear(holder.selectPicImg);
            holder.selectPicImg.setVisibility(View.GONE);
            holder.selectPicAdd.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public class ViewHolder {
        private ImageView selectPicImg;
        private TextView selectPicAdd;
    }
}
