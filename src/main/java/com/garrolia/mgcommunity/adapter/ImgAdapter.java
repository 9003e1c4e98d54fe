/*
 * Shows images from thumbnail URLs and opens ZoomImageActivity when one is tapped. The row count
 * comes from lists, but each cell loads the smallList entry at the same position, so smallList
 * needs at least as many entries as lists.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.activity.ZoomImageActivity;
import com.garrolia.mgcommunity.view.PinchImageView;

import java.util.ArrayList;

public class ImgAdapter extends BaseAdapter{
    private ArrayList<String> lists;
    private Context context;
    private ArrayList<String> smallList;
    public ImgAdapter(Context context,ArrayList<String> lists,ArrayList<String> smallList){
        this.context=context;
        this.lists=lists;
        this.smallList=smallList;
    }
    @Override
    public int getCount() {
        return lists == null? 0 :lists.size();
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
        // A new cell is inflated on each call, and convertView is not reused.
        View view=View.inflate(context, R.layout.item_pinch_img,null);
        PinchImageView item_grid_img= view.findViewById(R.id.item_grid_img);
        item_grid_img.setScaleType(null);
        String url=smallList.get(position);
        // Glide loads the thumbnail URL, center-cropped, into the cell.
        Glide.with(context).load(url).centerCrop().into(item_grid_img);
        item_grid_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zoom screen receives the full URL list under "urls", the tapped index under
                // "position" and 0 under "type". The index into lists matches the thumbnail
                // position.
                Intent intent=new Intent(context,ZoomImageActivity.class);
                intent.putStringArrayListExtra("urls",lists);
                intent.putExtra("position",position);
                intent.putExtra("type",0);
                context.startActivity(intent);
            }
        });
        return view;
    }
}
