/*
 * Fills list rows for circles from a list of MyCircleModel, each row showing a picture, a name, a
 * member count, some info text and an action button. getView inflates a row once, caches its views
 * in a ViewHolder stored as the row's tag, and rebinds them for the given position on every call.
 * The button carries its row position as a tag. A click forwards that position to the listener set
 * through setMyOnItemClickListener, if one is set.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.util.ValidateUtil;
import com.android.longzhiye.lib.view.imageview.MyImageView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.MyCircleModel;

import java.util.ArrayList;

public class AllCircleAdapter extends BaseAdapter {
    private ArrayList<MyCircleModel> allCircleModels;
    private Context context;

    public AllCircleAdapter(Context context, ArrayList<MyCircleModel> allCircleModels) {
        this.context = context;
        this.allCircleModels = allCircleModels;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return allCircleModels == null ? 0 : allCircleModels.size();
    }

    @Override
    public Object getItem(int position) {
        return allCircleModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_all_circle, null);
            holder = new ViewHolder();
            holder.circleMyimg = convertView.findViewById(R.id.circle_myimg);
            holder.circleName = convertView.findViewById(R.id.circle_name);
            holder.circleContent = convertView.findViewById(R.id.circle_content);
            holder.circleNum = convertView.findViewById(R.id.circle_num);
            holder.circleJion = convertView.findViewById(R.id.circle_jion);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //进入
            holder.circleJion.setText("进入");
            holder.circleJion.setTextColor(context.getResources().getColor(R.color.circle_jion));
            holder.circleJion.setBackgroundResource(R.drawable.shape_circle_red);

        // The position is stored on the button, not read from the final parameter, so the listener
        // reports the position of the current bind. A recycled row is re-tagged here before it can
        // be clicked.
        holder.circleJion.setTag(position);
        holder.circleJion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after the rows were
                // bound still receives clicks.
                if (myOnItemClickListener != null) {
                    myOnItemClickListener.jion(v, (Integer) v.getTag());
                }
            }
        });

        MyCircleModel myCircleModel = allCircleModels.get(position);
        holder.circleMyimg.setCircular().build();
        // When ValidateUtil.strIsNull reports no picture, the bundled placeholder is set as the
        // background and nothing is loaded; a reused row drops the picture it was loading.
        if (ValidateUtil.strIsNull(myCircleModel.picture)){
            holder.circleMyimg.setBackgroundResource(R.mipmap.poxiguanxi);
            holder.circleMyimg.setController(null);
        }else {
            NetUtil.getInstance().loadImage(myCircleModel.picture, holder.circleMyimg);
        }
        holder.circleName.setText(myCircleModel.name);
        // The member count is followed by a fixed suffix; for example, user_num 12 gives "12个她".
        holder.circleNum.setText(myCircleModel.user_num + "个她");
        // Concatenating with an empty string turns a null groupInfo into the text "null" instead
        // of throwing.
        holder.circleContent.setText("" +  myCircleModel.groupInfo);
        return convertView;
    }

    public class ViewHolder {
        private MyImageView circleMyimg;
        private TextView circleName;
        private TextView circleContent;
        private TextView circleNum;
        private TextView circleJion;
    }

    private MyOnItemClickListener myOnItemClickListener;
    public void setMyOnItemClickListener(MyOnItemClickListener myOnItemClickListener) {
        this.myOnItemClickListener=myOnItemClickListener;
    }

    /**
     * Callback for the row button; tag is the row position, an index into the list given to the
     * constructor.
     */
    public interface MyOnItemClickListener {
        void jion(View view, int tag);
    }
}
