/*
 * Shows system notification texts, one TextView per row, with views reused through a ViewHolder
 * tag. Each content string is split on the "/#" marker. Every odd-numbered piece is wrapped in a
 * font tag with a fixed color, so text between a pair of markers stands out once rendered with
 * Html.fromHtml.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.MySysNotifiModel;

import java.util.ArrayList;

public class MySysNotifiAdapter extends BaseAdapter{


    private MyOnItemClickListener myOnItemClickListener;

    public interface MyOnItemClickListener{
        void jion(View view, int position);
    }

    private Context context;
    private ArrayList<MySysNotifiModel> lists;

    public MySysNotifiAdapter(Context context, ArrayList<MySysNotifiModel> lists) {
        this.context = context;
        this.lists = lists;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return lists==null?0:lists.size();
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
        ViewHolder viewHolder;
        if (convertView==null){
            convertView = View.inflate(context, R.layout.item_mysys_notifi_msg,null);
            viewHolder = new ViewHolder();

            // The row needs only this one TextView, cached once per inflated view.
            viewHolder.userName_tv = convertView.findViewById(R.id.userName_tv);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }


        String content = lists.get(position).content;

        StringBuffer sb = new StringBuffer();
        // For "a/#b/#c" the pieces are a, b, c; piece b sits at index 1, is odd, and is wrapped
        // with a space on each side, while a and c are appended as they are. A marker at the very
        // start gives an empty first piece, which keeps highlighted text at odd indices.
        String[] pieces =  content.split("/#");
        for (int i = 0;i < pieces.length;i++){
            // i&1 tests the lowest bit, which is nonzero exactly for odd indices.
            if ((i&1) != 0){//奇数
                sb.append("<font color=\"#24ad9c\"> " + pieces[i] + " </font>");
            }else {//偶数
                sb.append(pieces[i]);
            }
        }

        content.replace("/#","");
        viewHolder.userName_tv.setText(content);
        // This call replaces the text set just above, so the row shows the HTML-rendered string
        // built from the pieces.
        viewHolder.userName_tv.setText(Html.fromHtml(sb.toString()));

        return convertView;
    }

    public class ViewHolder{
        private TextView userName_tv;
    }

    public void setMyOnItemClickListener(MyOnItemClickListener myOnItemClickListener) {
        this.myOnItemClickListener = myOnItemClickListener;
    }
}
