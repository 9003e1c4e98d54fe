/*
 * Shows a fixed menu of four entries, each an icon and a label chosen by position in getView. The
 * list given to the constructor only backs getItem; the rows come from the switch.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.FindImageModel;

import java.util.List;

public class FindImageAdapter extends BaseAdapter{
    private List<FindImageModel> lists;
    private Context context;

    public FindImageAdapter(Context context,List<FindImageModel> lists){
        this.context=context;
        this.lists=lists;
    }
    @Override
    public int getCount() {
        // Always four rows, whatever the size of lists.
        return 4;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so nothing carries over
        // between positions.
        View view = View.inflate(context, R.layout.item_find_image, null);
        ImageView find_img= view.findViewById(R.id.find_img);
        TextView find_name= view.findViewById(R.id.find_name);
        // Positions 0 to 3, the only ones getCount allows, each map to one icon and one label.
        switch (position){
            case 0:
                find_img.setImageResource(R.mipmap.toupiaozhuanqu);
                find_name.setText("投票专区");
                break;
            case 1:
                find_img.setImageResource(R.mipmap.renwu);
                find_name.setText("今日任务");
                break;
            case 2:
                find_img.setImageResource(R.mipmap.ceshi);
                find_name.setText("趣味小测试");
                break;
            case 3:
                find_img.setImageResource(R.mipmap.yuedu);
                find_name.setText("悦读");
                break;

        }
        return view;
    }
}
