/*
 * Shows a grid of background images for the personal homepage. onCreate finds the grid and calls
 * getdress, which requests up to 1000 entries along with the time in seconds. On status 1 it
 * converts the "msg" array into BgImgModel objects. getUrllist turns each picture path into a full
 * URL, and the URL list feeds a new BgImgAdapter on the grid.
 */
package com.garrolia.mgcommunity.activity;

import android.os.Bundle;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.view.MyGridView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.adapter.BgImgAdapter;
import com.garrolia.mgcommunity.model.BgImgModel;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

public class MyBackgroundActivity extends TitleBarBaseActivity{
    private MyGridView mygv;
    @Override
    public int setContentContainer() {
        return R.layout.activity_my_background;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("装扮个人主页");
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mygv=findViewById(R.id.mygv);
        getdress();
    }

    private void getdress(){
        Map<String, String> params = new TreeMap<String, String>();
        // Asks for up to 1000 entries in one request, so the screen has no paging.
        params.put("num", 1000 + "");
        params.put("time", System.currentTimeMillis() / 1000 + "");
        NetUtil.getInstance().sendGet(this, MyApi.getdress, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try{
                    if (response.getInt("status")==1){
                        JSONArray array=response.getJSONArray("msg");
                        if (array!=null){
                            ArrayList<BgImgModel> list=(ArrayList<BgImgModel>) JSONUtil.jsonToBeanList(array.toString(),BgImgModel.class);
                            if (list!=null){
                                ArrayList<String> imglist=getUrllist(list);
                                BgImgAdapter bgImgAdapter=new BgImgAdapter(MyBackgroundActivity.this,imglist);
                                mygv.setAdapter(bgImgAdapter);
                            }
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaile(String error) {
                super.onFaile(error);
            }
        });
    }

    private ArrayList<String> getUrllist(ArrayList<BgImgModel> list){
        ArrayList<String> imgList=new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            imgList.add(MyApi.IMGBASEPASH + list.get(i).picture);
        }
        return imgList;
    }
}
