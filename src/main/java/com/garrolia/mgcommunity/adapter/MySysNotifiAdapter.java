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

/**
 * System notices in which parts marked off by "/#" are shown in a highlight colour.
 */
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

            viewHolder.userName_tv = (TextView) convertView.findViewById(R.id.userName_tv);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // content must not be null, or split throws.
        String ss = lists.get(position).content;

        StringBuffer sb = new StringBuffer();
        String chage="";
        // Pieces alternate between plain text (even index) and highlighted text (odd index). For
        // example, "a/#b/#c" gives ["a","b","c"], and only "b" is coloured. Trailing empty pieces
        // are dropped by split, so "a/#b/#" gives ["a","b"].
        String[] s =  ss.split("/#");
        for (int i = 0;i < s.length;i++){
            if ((i&1) != 0){//奇数
                chage = s[i] ;
                // Highlighted pieces are padded with a space on each side. The text is not
                // escaped, so markup in content is read by Html.fromHtml.
                String temp = "<font color=\"#24ad9c\"> " + chage + " </font>";
                sb.append(temp);
            }else {//偶数
                sb.append(s[i]);
            }
        }

        ss.replace("/#","");
        viewHolder.userName_tv.setText(ss);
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
