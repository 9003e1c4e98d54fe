/*
 * Fills a list of circle rows from MyCircleModel entries, reusing each row's views through a
 * ViewHolder stored as the row's tag. Each row shows a circular image loaded through NetUtil, the
 * circle name, its member count, today's count and a join button. A tap on the join button is
 * forwarded with the row position to the MyCircleOnItemClick listener set through
 * setMyCircleOnItemClick. The divider under the final row is hidden.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.view.imageview.MyImageView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.MyCircleModel;

import java.util.ArrayList;

public class MyCircleAdapter extends BaseAdapter{

    /**
     * Read only when a join tap fires, so it can be set or replaced after rows are bound; while it
     * is null, taps do nothing.
     */
    private MyCircleOnItemClick myCircleOnItemClick;

    public interface MyCircleOnItemClick{
        /**
         * 加入圈子
         */
        void jionCircle(View view, int position);
    }

    private Context context;
    private ArrayList<MyCircleModel> myCircleModels;

    public MyCircleAdapter(Context context, ArrayList<MyCircleModel> myCircleModels) {
        this.context = context;
        this.myCircleModels = myCircleModels;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return myCircleModels==null?0:myCircleModels.size();
    }

    @Override
    public Object getItem(int position) {
        return myCircleModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever entries before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child lookups happen only when a row is first inflated; a recycled row already carries
        // its ViewHolder as the tag, so later binds skip findViewById.
        if (convertView==null){
            convertView = View.inflate(context, R.layout.item_my_circle,null);
            viewHolder = new ViewHolder();

            viewHolder.circleMyimg = convertView.findViewById(R.id.circle_myimg);
            viewHolder.circleName = convertView.findViewById(R.id.circle_name);
            viewHolder.circleNum = convertView.findViewById(R.id.circle_num);
            viewHolder.circleTodayNum = convertView.findViewById(R.id.circle_today_num);
            viewHolder.circleJion = convertView.findViewById(R.id.circle_jion);
            viewHolder.circle_line = convertView.findViewById(R.id.circle_line);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MyCircleModel myCircleModel = myCircleModels.get(position);

        viewHolder.circleMyimg.setCircular().build();
        NetUtil.getInstance().loadImage(myCircleModel.picture,viewHolder.circleMyimg);
        viewHolder.circleName.setText(myCircleModel.name);
        viewHolder.circleNum.setText(myCircleModel.user_num+"个姐妹");
        viewHolder.circleTodayNum.setText("今日:"+myCircleModel.nowDayNum);
        // The listener reads the position from the button's tag, which is rewritten on every bind,
        // so a recycled button reports the row it currently shows.
        viewHolder.circleJion.setTag(position);
        viewHolder.circleJion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myCircleOnItemClick!=null){
                    myCircleOnItemClick.jionCircle(v,(int)v.getTag());
                }
            }
        });

        // Both branches set visibility because recycled rows keep their old state; with 5 items,
        // only position 4 hides its divider and a row reused at position 2 shows it again.
        if (position == myCircleModels.size()-1){
            viewHolder.circle_line.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.circle_line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public class ViewHolder{
        private MyImageView circleMyimg;
        private TextView circleName;
        private TextView circleNum;
        private TextView circleTodayNum;
        private TextView circleJion;

        private View circle_line;
    }

    public void setMyCircleOnItemClick(MyCircleOnItemClick myCircleOnItemClick) {
        this.myCircleOnItemClick = myCircleOnItemClick;
    }
}
