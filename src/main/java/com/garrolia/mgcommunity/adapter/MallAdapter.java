/*
 * Lists mall goods with an image, a name, a price and an exchange button, styling the button by
 * whether userMoney covers the price. Rows are recycled through a ViewHolder kept as the tag. The
 * button carries its position as a tag, and a click forwards it to the MallOnItemClick callback if
 * one is set. setUserMoney stores a new balance and calls notifyDataSetChanged, so visible rows
 * are rebound and restyled.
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
import com.garrolia.mgcommunity.model.MallModel;

import java.util.ArrayList;

public class MallAdapter extends BaseAdapter {
    private ArrayList<MallModel> mallModels;
    private Context context;
    /**
     * Set in the constructor and by setUserMoney after an exchange. The button styling reflects
     * this value.
     */
    private long userMoney;
    public MallAdapter(Context context, ArrayList<MallModel> mallModels,long userMoney) {
        this.context = context;
        this.mallModels = mallModels;
        this.userMoney = userMoney;
    }

    public void setUserMoney(long userMoney) {
        this.userMoney = userMoney;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mallModels == null ? 0 : mallModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mallModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_mall, null);
            holder = new ViewHolder();
            holder.myimg = convertView.findViewById(R.id.myimg);
            holder.taskName = convertView.findViewById(R.id.task_name);
            holder.taskMoney = convertView.findViewById(R.id.task_money);
            holder.taskGet = convertView.findViewById(R.id.task_get);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Retagging on each bind keeps a recycled button reporting the position it now shows.
        holder.taskGet.setTag(position);
        holder.taskGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mallOnItemClick != null) {
                    mallOnItemClick.exchange(v, (Integer) v.getTag());
                }
            }
        });

        MallModel mallModel = mallModels.get(position);
        NetUtil.getInstance().loadImage( mallModel.picture, holder.myimg);
        holder.taskName.setText(mallModel.name);
        holder.taskMoney.setText("" + mallModel.money_price);

        // money_price is a string. Long.parseLong throws NumberFormatException if it is null or
        // not a whole number, and that exception ends getView.
        long price = Long.parseLong(mallModels.get(position).money_price);

        // Both branches set the color and the background, so a recycled row never keeps its old
        // style. With userMoney 100, a price of 80 leaves 20 and gets the main color on the red
        // shape. A price of 120 leaves -20 and gets gray on the white shape. Equal amounts count
        // as enough.
        if (userMoney - price >= 0) {
            holder.taskGet.setTextColor(context.getResources().getColor(R.color.main_color));
            holder.taskGet.setBackgroundResource(R.drawable.shape_circle_red);
        } else {
            holder.taskGet.setTextColor(context.getResources().getColor(R.color.gray));
            holder.taskGet.setBackgroundResource(R.drawable.shape_exchange_white);
        }
        return convertView;
    }

    public class ViewHolder {
        private MyImageView myimg;
        private TextView taskName;
        private TextView taskMoney;
        private TextView taskGet;
    }

    public MallOnItemClick mallOnItemClick;
    public void setMallOnItemClick(MallOnItemClick mallOnItemClick) {
        this.mallOnItemClick=mallOnItemClick;
    }

    /**
     * tag is the position of the clicked row in the list passed to the constructor.
     */
    public interface MallOnItemClick{
        void exchange(View view,int tag);
    }
}
