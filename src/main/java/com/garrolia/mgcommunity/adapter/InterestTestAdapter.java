/*
 * Lists tests as rows, each with an image and a title. Rows are recycled through a ViewHolder kept
 * as the tag. getView sets the title and loads MyApi.IMGBASEPASH plus the model's picture path
 * into the image, center-cropped.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.longzhiye.lib.view.imageview.MyImageView;
import com.bumptech.glide.Glide;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.TestModel;

import java.util.ArrayList;
import com.garrolia.mgcommunity.api.MyApi;

public class InterestTestAdapter extends BaseAdapter {
    /**
     * The empty list assigned here is replaced by the constructor argument. Passing null therefore
     * leaves the field null, and getCount then returns zero.
     */
    private ArrayList<TestModel> testModels = new ArrayList<>();
    private Context context;

    public InterestTestAdapter(Context context, ArrayList<TestModel> testModels){
        this.context=context;
        this.testModels=testModels;
    }

    @Override
    public int getCount() {
        return testModels==null?0:testModels.size();
    }

    @Override
    public Object getItem(int position) {
        return testModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            convertView=View.inflate(context, R.layout.item_interest_test,null);
            holder=new ViewHolder();
            holder.myimg = convertView.findViewById(R.id.myimg);
            holder.test_title = convertView.findViewById(R.id.test_title);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        TestModel testModel=testModels.get(position);
        holder.test_title.setText(testModel.title);
        // Loading into a recycled image view through Glide replaces any earlier load on that view.
        Glide.with(context).load(MyApi.IMGBASEPASH+testModel.picture).centerCrop().into(holder.myimg);
        return convertView;
    }
    public class ViewHolder{
        private MyImageView myimg;
        private TextView test_title;
    }
}
