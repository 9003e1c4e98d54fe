/*
 * Shows label tags, each with a color scheme picked at random once per position, and lets a tap
 * toggle a tag between unselected and selected. The constructor fills `bgMap` with a random
 * unselected background for each position and starts each entry of `selectMap` at false. `getView`
 * turns the position's background into either matching colored text on that background or white
 * text on the paired selected drawable. A tap flips the selection in both `selectMap` and the
 * model's `isSelect`, redraws the tags, then tells the `MyOnItemClick` listener. Both maps are
 * keyed by position and are built only from the list passed to the constructor.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TagAdapter extends BaseAdapter {

    private List<UserInfo.LabelModel> mDataList = new ArrayList<>();

    private Context mContext;

    /**
     * These are the selected backgrounds, in the same order as `ranColors`, so index i in one
     * array pairs with index i in the other.
     */
    int[] ranColors2 = new int[]{
            R.drawable.shape_yellow_select_ok,
            R.drawable.shape_green_select_ok,
            R.drawable.shape_purple_select_ok,
            R.drawable.shape_blue_select_ok,
            R.drawable.shape_main_color};
    /**
     * These are the unselected backgrounds. `bgMap` stores values drawn from this array, and
     * `getView` switches on them.
     */
    int[] ranColors = new int[]{
            R.drawable.shape_select_yellow,
            R.drawable.shape_select_green,
            R.drawable.shape_select_purple,
            R.drawable.shape_select_blue,
            R.drawable.shape_circle_red};

    /**
     * Maps each position to a drawable from `ranColors`. It is fixed at construction, so a tag
     * keeps its color across redraws.
     */
    private Map<Integer,Integer> bgMap;
    /**
     * Maps each position to whether it was selected here. `getSelectMap` exposes this same map
     * instead of a copy.
     */
    private Map<Integer,Boolean> selectMap;
    public TagAdapter(Context context, List<UserInfo.LabelModel> dataList) {
        mContext = context;
        mDataList = dataList;
        bgMap=new HashMap<>();
        selectMap=new HashMap<>();
        // For a null or empty list, both maps stay empty.
        if(dataList!=null&&dataList.size()!=0){
            for(int i=0;i<dataList.size();i++){
                Random random = new Random();
                // `colorIndex` is in 0..4, so each of the five backgrounds can be chosen.
                int colorIndex = random.nextInt(ranColors.length);
                bgMap.put(i, ranColors[colorIndex]);
                selectMap.put(i,false);
            }
        }
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call, and `convertView` is never reused.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_flowtaglayout_tv, null);
        TextView textView = view.findViewById(R.id.item_tag_tv);
        textView.setText(mDataList.get(position).tagname);
        // The cast needs the layout's tag background to be a `GradientDrawable`, or it throws
        // `ClassCastException`.
        GradientDrawable bgShape = (GradientDrawable) textView.getBackground();
        //设置背景颜色


        if(mDataList.size()>0){
            // A tag shows as unselected only when both `selectMap` and the model's `isSelect` are
            // false. If either is true, it shows as selected. The position must have existed when
            // the adapter was built, or `get` returns null and unboxing throws.
            if(!selectMap.get(position)&&!mDataList.get(position).isSelect){
                // For example, if `bgMap` holds `shape_select_green`, the text becomes
                // `green_select` and the background becomes `ranColors[1]`, which is that same
                // drawable.
                switch (bgMap.get(position)){
                    case R.drawable.shape_select_yellow:
                        textView.setTextColor(mContext.getResources().getColor(R.color.yellow_select));
                        textView.setBackgroundDrawable(mContext.getResources().getDrawable(ranColors[0]));
                        break;
                    case R.drawable.shape_select_green:
                        textView.setTextColor(mContext.getResources().getColor(R.color.green_select));
                        textView.setBackgroundDrawable(mContext.getResources().getDrawable(ranColors[1]));
                        break;
                    case R.drawable.shape_select_purple:
                        textView.setTextColor(mContext.getResources().getColor(R.color.purple_select));
                        textView.setBackgroundDrawable(mContext.getResources().getDrawable(ranColors[2]));
                        break;
                    case R.drawable.shape_select_blue:
                        textView.setTextColor(mContext.getResources().getColor(R.color.blue_select));
                        textView.setBackgroundDrawable(mContext.getResources().getDrawable(ranColors[3]));
                        break;
                    case R.drawable.shape_circle_red:
                        textView.setTextColor(mContext.getResources().getColor(R.color.main_color));
                        textView.setBackgroundDrawable(mContext.getResources().getDrawable(ranColors[4]));
                        break;
                }
            }else {
                // Selected tags always use white text. For example, a yellow tag switches to
                // `ranColors2[0]`, the yellow selected shape.
                textView.setTextColor(mContext.getResources().getColor(R.color.white));
                switch (bgMap.get(position)){
                    case R.drawable.shape_select_yellow:
                        textView.setBackgroundDrawable(mContext.getResources().getDrawable(ranColors2[0]));
                        break;
                    case R.drawable.shape_select_green:
                        textView.setBackgroundDrawable(mContext.getResources().getDrawable(ranColors2[1]));
                        break;
                    case R.drawable.shape_select_purple:
                        textView.setBackgroundDrawable(mContext.getResources().getDrawable(ranColors2[2]));
                        break;
                    case R.drawable.shape_select_blue:
                        textView.setBackgroundDrawable(mContext.getResources().getDrawable(ranColors2[3]));
                        break;
                    case R.drawable.shape_circle_red:
                        textView.setBackgroundDrawable(mContext.getResources().getDrawable(ranColors2[4]));

                        break;
                }
            }
        }
        bgShape.setGradientRadius(3);
        // The click handler reads this tag to find which position was tapped.
        textView.setTag(position);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (mDataList.size() > 0) {
                    // The toggle turns both flags on when both are off, and otherwise turns both
                    // off. So a model that arrived with `isSelect` true is cleared by its first
                    // tap.
                    if (!selectMap.get(position)&&!mDataList.get(position).isSelect) {
                        selectMap.put(position,true);
                        mDataList.get(position).isSelect = true;
                    } else {
                        selectMap.put(position,false);
                        mDataList.get(position).isSelect = false;
                    }
                    // The redraw applies the new colors through `getView`.
                    notifyDataSetChanged();
                }
                // This runs after the state change, so the listener sees the new selection.
                if(myOnItemClick!=null){
                    myOnItemClick.change(v, (int) v.getTag());
                }
            }
        });
        return view;
    }

    /**
     * 获取随机颜色
     */
    public static String getRandColorCode() {
        // Each channel is drawn from 0..255, written as uppercase hex and padded to two digits.
        // For example, 10 becomes "A" and then "0A". The result is six hex characters with no
        // leading '#'.
        String r, g, b;
        Random random = new Random();
        r = Integer.toHexString(random.nextInt(256)).toUpperCase();
        g = Integer.toHexString(random.nextInt(256)).toUpperCase();
        b = Integer.toHexString(random.nextInt(256)).toUpperCase();

        r = r.length() == 1 ? "0" + r : r;
        g = g.length() == 1 ? "0" + g : g;
        b = b.length() == 1 ? "0" + b : b;

        return r + g + b;
    }



    public TagOnItemClick tagOnItemClick;

    public void setTagOnItemClick(TagOnItemClick tagOnItemClick) {
        this.tagOnItemClick = tagOnItemClick;
    }

    /**
     * Callers get the live map, so their changes affect what `getView` draws.
     */
    public Map<Integer, Boolean> getSelectMap(){
        return  selectMap;
    }


    private MyOnItemClick myOnItemClick;

    public interface TagOnItemClick {
        void changeColor(View v, int position);
    }

    /**
     * `change` receives the tapped tag view and its position after the toggle has been applied.
     */
    public interface MyOnItemClick {
        void change(View v, int position);
    }
    public void setMyOnItemClick(MyOnItemClick myOnItemClick) {
        this.myOnItemClick = myOnItemClick;
    }
}
