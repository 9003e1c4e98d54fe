/*
 * Lets the user write a post for a circle, optionally tagged with a topic, and attach pictures
 * chosen through ImageSelector, which allows at most nine. Both the selector result (request 1)
 * and the ZoomImageActivity result (request 2) replace imgs and the adapter's list. On submit,
 * isCanPush checks the text. The pictures are then uploaded one after another as Base64, each
 * signed through sortMap, and the values the server returns are collected in jsarrImg. When the
 * number collected equals imgs.size(), addpost sends the post with them as picList; a successful
 * post sets RESULT_OK and finishes.
 */
package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.util.Constant;
import com.android.longzhiye.lib.util.ValidateUtil;
import com.android.longzhiye.lib.view.MyGridView;
import com.android.longzhiye.lib.view.selectimg.GlideLoader;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.adapter.SelectPicAdapter;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.util.ViewUtil;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

/**
 * 发表图片帖子
 */
public class PushPostImgActivity extends TitleBarBaseActivity implements View.OnClickListener {
    private MyGridView mygv;
    private EditText push_post_edt;//帖子文字内容
    /**
     * Local paths of the chosen pictures, shown by the grid. The cell right after the last picture
     * opens the selector.
     */
    private ArrayList<String> imgs = new ArrayList<>();
    private SelectPicAdapter selectPicAdapter;
    private String circleId = "";
    private String topicId = "";
    /**
     * Set to "#title#" only when a title extra is given. isCanPush and addpost compare the post
     * text against it when a topic is present.
     */
    String topicTag;
    private String content = "";
    /**
     * Holds the value returned for each uploaded picture, in the same order as imgs. Its length
     * also serves as the index of the next picture to upload.
     */
    private JSONArray jsarrImg = new JSONArray();


    @Override
    public int setContentContainer() {
        return R.layout.activity_push_postimg;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("发表帖子");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
    }

    /**
     * 初始化view
     */
    private void initView() {
        circleId = getIntent().getStringExtra("circleId");
        topicId = getIntent().getStringExtra("topicId");
        String title = getIntent().getStringExtra("title");

        mygv = findViewById(R.id.mygv);
        push_post_edt = findViewById(R.id.push_post_edt);

        // Prefills the topic tag and places the cursor after it. For example, title "abc" gives
        // "#abc#" with the cursor at 5.
        if (!ValidateUtil.strIsNull(title)) {
            topicTag = "#" + title + "#";
            push_post_edt.setText(topicTag);
            push_post_edt.setSelection(topicTag.length());
        }


        selectPicAdapter = new SelectPicAdapter(this, imgs);
        mygv.setAdapter(selectPicAdapter);

        TextView right = findViewById(R.id.titlebar_btn_right_second);
        right.setTextColor(getResources().getColor(R.color.ff_8e));
        right.setVisibility(View.VISIBLE);
        right.setText("提交");
        right.setOnClickListener(this);
    }

    /**
     * 初始化事件
     */
    private void initListener() {
        mygv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("-------position------" + position, imgs.size() + "------imgs.size()-----");
                // For example, with 3 pictures, positions 0–2 are pictures and position 3 opens
                // the selector.
                if (position == imgs.size()) {
                    // A copy of the current paths is passed as pathList, so the selector opens
                    // with them already checked. The result then replaces imgs as a whole.
                    ArrayList<String> imgs2 = new ArrayList<>();
                    imgs2.addAll(imgs);
                    ImageConfig imageConfig = new ImageConfig.Builder(
                            // GlideLoader 可用自己用的缓存库
                            new GlideLoader())
                            // 修改状态栏颜色
                            .steepToolBarColor(getResources().getColor(R.color.default_theme))
                            // 标题的背景颜色
                            .titleBgColor(getResources().getColor(R.color.default_theme))
                            // 提交按钮字体的颜色
                            .titleSubmitTextColor(getResources().getColor(R.color.white))
                            // 标题颜色
                            .titleTextColor(getResources().getColor(R.color.white))
                            // 开启多选
                            .mutiSelect()
                            // 多选时的最大数量
                            .mutiSelectMaxSize(9)
                            .showCamera()
                            // 已选择的图片路径
                            .pathList(imgs2)
                            // 拍照后存放的图片路径
                            .filePath(Constant.PROJECTIMAGEPATH)
                            .requestCode(1)
                            .build();
                    ImageSelector.open(PushPostImgActivity.this, imageConfig);
                } else {
                    // Tapping a picture opens the zoom screen with the whole list and the tapped
                    // index. That screen returns the possibly changed list under "urls".
                    Intent intent = new Intent(PushPostImgActivity.this, ZoomImageActivity.class);
                    intent.putExtra("urls", imgs);
                    intent.putExtra("position", position);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 2);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other results are ignored, so imgs keeps its previous contents.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // imgs now refers to a new list object, so setLists is needed to point the
                    // adapter at it before the refresh.
                    imgs = data.getStringArrayListExtra("select_result");
                    selectPicAdapter.setLists(imgs);
                    selectPicAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    imgs = data.getStringArrayListExtra("urls");
                    selectPicAdapter.setLists(imgs);
                    selectPicAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btn_right_second:
                // When pictures are selected, the post is sent only after every upload has
                // finished. Otherwise it is sent at once. Each submit uploads all of them anew.
                if (isCanPush())
                    if (imgs.size() > 0) {
                        // Clearing the collected values matters because uploadIimg uses
                        // jsarrImg.length() both as the next index and as its completion test.
                        jsarrImg = new JSONArray();
                        uploadIimg(imgs.get(0));
                    } else {
                        addpost();
                    }
                break;
        }
    }

    /**
     * 判断是否可以发表
     *
     * @return
     */
    public boolean isCanPush() {
        boolean canPush = false;
        content = push_post_edt.getText().toString().trim();
        Log.e("content", "----" + content);

        // Without a topic, text that is empty after trimming is refused.
        if (ValidateUtil.strIsNull(topicId)) {
            if (ValidateUtil.strIsNull(content)) {
                ViewUtil.showToast("内容不能为空 ");
                return canPush;
            }
        } else {
            String sub = "";
            // With a topic, text that has the same length as the tag and matches it means only the
            // tag is left, so it is refused. For example, with tag "#abc#", "#abc#" fails and
            // "#abc# hi" passes. Any other length leaves sub empty, and an empty sub never equals
            // a tag of at least "##".
            if (content.length() == topicTag.length()) {
                sub = content.substring(0, topicTag.length());
            }

            if (sub.equals(topicTag)) {
                ViewUtil.showToast("内容不能为空");
                return canPush;
            }
        }
        // The limit applies to the trimmed text, including any topic tag.
        if (content.length() > 1000) {
            ViewUtil.showToast("内容已超过字数限制哦");
            return canPush;
        } else {
            canPush = true;
        }
        return canPush;
    }

    /**
     * 发表帖子
     *
     */
    private void addpost() {
        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(this));
        String text = push_post_edt.getText().toString().trim();

        // picList is the JSON text of the collected upload values, or empty when no pictures were
        // chosen.
        if (imgs.size() > 0) {
            params.put("picList", jsarrImg.toString());
        } else {
            params.put("picList", "");
        }

        params.put("groupId", circleId);
        if (ValidateUtil.strIsNull(topicId)) {
            params.put("content", text);
            params.put("topicId", "");
        } else {
            String sub = "";
            // The topic id is sent only when the text is longer than the tag and starts with it.
            // For example, with tag "#abc#", "#abc# hi" sends topicId and "hello" sends an empty
            // one, while the content is always the full text.
            if (text.length() > topicTag.length()) {
                sub = text.substring(0, topicTag.length());
            }

            if (sub.equals(topicTag)) {
                params.put("content", text);
                params.put("topicId", topicId);
            } else {
                params.put("content", text);
                params.put("topicId", "");
            }
        }
        params.put("time", "" + System.currentTimeMillis() / 1000);//当前时间戳

        NetUtil.getInstance().sendGet(this, MyApi.addpost, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dissmissProgress();
                try {
                    // If status is not 1, the screen stays open with no message.
                    if (response.getInt("status") == 1) {
                        ViewUtil.showToast("发帖成功");
                        setResult(RESULT_OK);
                        finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaile(String error) {
                super.onFaile(error);
                dissmissProgress();
                ViewUtil.showToast("发帖失败");
            }
        });
    }

    /**
     * 上传图片
     *
     * @param imgurl
     */
    private void uploadIimg(String imgurl) {
        System.gc();
        // The progress dialog stays up across the whole upload chain. It is closed on an upload
        // failure or rejection, or in addpost's reply.
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        String imgBase64 = Base64.encodeToString(NetUtil.getInstance().readFile(imgurl), Base64.DEFAULT);
        String time = "" + System.currentTimeMillis() / 1000;
        // The timestamp is passed in so that the signature and the request use the same second.
        String sign = sortMap(imgurl, time);
        Log.e("sign", sign);
        params.put("imgType", "jpg");
        params.put("type", "post");
        params.put("time", time);
        params.put("imgFile", imgBase64);
        params.put("sign", sign);
        // The signature travels inside params as "sign", and the separate sign argument is left
        // empty.
        NetUtil.getInstance().sendFilePost(this, MyApi.uploadIimg, params, "", new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response.getInt("status") == 1) {
                        // Each success appends its value and then either posts or uploads the next
                        // picture. For example, with 3 pictures, length 2 leads to uploading
                        // imgs.get(2), and length 3 leads to addpost.
                        jsarrImg.put(response.getString("msg"));
                        if (imgs.size() == jsarrImg.length()) {
                            addpost();
                        } else {
                            uploadIimg(imgs.get(jsarrImg.length()));
                        }
                    } else {
                        // A rejected upload closes the dialog and ends the chain without posting.
                        // The values already collected stay until the next submit clears them.
                        dissmissProgress();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaile(String error) {
                super.onFaile(error);
                dissmissProgress();
                ViewUtil.showToast("发帖失败");
            }
        });
    }

    /**
     * 获取sign
     *
     * @param imgurl
     * @return
     */
    public String sortMap(String imgurl, String time) {
        // Reads and encodes the file again and builds the same four fields as the upload. The
        // TreeMap hands them to NetUtil.sort in key order: imgFile, imgType, time, type.
        Map<String, String> params = new TreeMap<>();
        String imgBase64 = Base64.encodeToString(NetUtil.getInstance().readFile(imgurl), Base64.DEFAULT);
        params.put("imgFile", imgBase64);
        params.put("imgType", "jpg");
        params.put("type", "post");
        params.put("time", time);
        return NetUtil.sort(params);
    }
}
