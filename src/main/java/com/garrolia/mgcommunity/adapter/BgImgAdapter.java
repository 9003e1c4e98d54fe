/*
 * Adapts a list of image URLs to a grid, loading each one centre-cropped with Glide. Tapping an
 * image launches the zoom screen with the whole list and the tapped position.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.activity.ZoomImageActivity;

import java.util.ArrayList;

/**
 * Grid of the background images. A tap opens ZoomImageActivity in its set-as-background mode
 * (type 2) at the tapped image.
 */
public class BgImgAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> lists;

    public BgImgAdapter(Context context, ArrayList<String> lists) {
        this.context = context;
        this.lists = lists;
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells.
        return lists == null ? 0 : lists.size();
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_bg_img, null);
            // The holder is stored in the view's tag so that a recycled cell skips the
            // findViewById lookup.
            holder = new ViewHolder();
            holder.bgImg = convertView.findViewById(R.id.bg_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Glide cancels any earlier load into the same recycled ImageView before starting this
        // one.
        Glide.with(context).load(lists.get(position)).centerCrop().into(holder.bgImg);
        // The listener is set again on every call because a recycled cell now stands for a new
        // position, which the final parameter captures.
        holder.bgImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ZoomImageActivity.class);
                // The full list is passed along with the position, so the zoom screen can open at
                // the tapped image.
                intent.putStringArrayListExtra("urls", lists);
                intent.putExtra("position", position);
                intent.putExtra("type", 2);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public class ViewHolder {
        private ImageView bgImg;
    }
}
