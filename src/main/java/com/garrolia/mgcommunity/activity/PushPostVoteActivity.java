/*
 * Builds and submits a vote post: the user enters a title of at most 50 characters, fills two or
 * more vote options in a list, and may attach up to nine pictures. Submitting first validates the
 * title and options, filling contentarr, then uploads the pictures one at a time, with each
 * upload's success callback starting the next and collecting the returned URLs in jsarrImg. Once
 * every picture has a URL, or straight away when there are none, addvote sends the title, option
 * JSON and picture JSON with the circle id, and on success the screen closes with RESULT_OK.
 * Picture lists come back from the picker and zoom screens through onActivityResult, which swaps
 * imgs.
 */
package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.util.Constant;
import com.android.longzhiye.lib.util.ValidateUtil;
import com.android.longzhiye.lib.view.MyGridView;
import com.android.longzhiye.lib.view.MyListView;
import com.android.longzhiye.lib.view.selectimg.GlideLoader;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.adapter.SelectPicAdapter;
import com.garrolia.mgcommunity.adapter.VoteSelectAdapter;
import com.garrolia.mgcommunity.model.VoteSelectModel;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.util.ViewUtil;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

public class PushPostVoteActivity extends TitleBarBaseActivity implements View.OnClickListener {
    private MyListView mylv;
    private MyGridView mygv;
    private EditText main_title_edt;
    private VoteSelectAdapter voteSelectAdapter;
    private TextView voteSelectTv;
    private SelectPicAdapter selectPicAdapter;
    /**
     * Local paths of chosen pictures; replaced by a new list on each result from the picker or
     * zoom screen, and the adapter is handed the new list each time.
     */
    private ArrayList<String> imgs = new ArrayList<>();
    /**
     * Vote options backing the option list; seeded with two empty entries in initView, and
     * delSelect refuses to remove one when only two are left.
     */
    private List<VoteSelectModel> lists = new ArrayList<>();
    /**
     * Sent as groupId; overwritten in initView with the "circleId" extra, which is null when the
     * starting intent has no such extra.
     */
    private String circleId = "-1";
    private String title = "";
    /**
     * Server URLs of uploaded pictures in upload order; its length also serves as the index of the
     * next picture to upload.
     */
    private JSONArray jsarrImg = new JSONArray();
    /**
     * Option texts in list order as a JSON array, rebuilt by isCanSubmit and sent by addvote as
     * optionList.
     */
    JSONArray contentarr = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initLisitener();
    }

    @Override
    public int setContentContainer() {
        return R.layout.activity_push_post_vote;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("发表帖子");
        return true;
    }

    /**
     * Wires views and adapters, seeds the option list with two blank options and puts a submit
     * button in the title bar's second right slot.
     */
    private void initView() {
        circleId = getIntent().getStringExtra("circleId");
        mylv = findViewById(R.id.mylv);
        voteSelectTv = findViewById(R.id.vote_select_tv);
        mygv = findViewById(R.id.mygv);
        main_title_edt = findViewById(R.id.main_title_edt);
        selectPicAdapter = new SelectPicAdapter(this, imgs);
        mygv.setAdapter(selectPicAdapter);
        lists.add(new VoteSelectModel());
        lists.add(new VoteSelectModel());
        voteSelectAdapter = new VoteSelectAdapter(this, lists);
        mylv.setAdapter(voteSelectAdapter);
        TextView right = findViewById(R.id.titlebar_btn_right_second);
        right.setTextColor(getResources().getColor(R.color.ff_8e));
        right.setVisibility(View.VISIBLE);
        right.setText("提交");
        right.setOnClickListener(this);
        main_title_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Once the title reaches 50 characters the user is warned and a 50-character
                // LengthFilter is installed; the filter stays for the life of the screen, so
                // typing is cut at 50 even after later deletions.
                if (editable.length() >= 50) {
                    ViewUtil.showToast("主题内容已超过字数限制哦~");
                    InputFilter[] filters = {new InputFilter.LengthFilter(50)};
                    main_title_edt.setFilters(filters);
                }
            }
        });
    }

    private void initLisitener() {
        voteSelectTv.setOnClickListener(this);
        mygv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.e("-------set------" + position, position + "------setOnItemClickListener-----");
                // The grid cell at position imgs.size(), one past the last picture, opens the
                // multi-select picker; any other position opens that picture in the zoom screen.
                if (position == imgs.size()) {
                    // The picker gets a copy of the current paths as its preselected list, is
                    // limited to 9 picks, shows the camera, and answers with request code 1.
                    ArrayList<String> imgs2 = new ArrayList<>();
                    imgs2.addAll(imgs);
                    ImageConfig imageConfig = new ImageConfig.Builder(new GlideLoader())
                            .steepToolBarColor(getResources().getColor(R.color.default_theme))
                            .titleBgColor(getResources().getColor(R.color.default_theme))
                            .titleSubmitTextColor(getResources().getColor(R.color.white))
                            .titleTextColor(getResources().getColor(R.color.white))
                            .mutiSelect()
                            .mutiSelectMaxSize(9)
                            .showCamera()
                            .pathList(imgs2)
                            .filePath(Constant.PROJECTIMAGEPATH)
                            .requestCode(1)
                            .build();
                    ImageSelector.open(PushPostVoteActivity.this, imageConfig);
                } else {
                    // The zoom screen receives the full list and the tapped index; its result
                    // under request code 2 carries a list back as "urls".
                    Intent intent = new Intent(PushPostVoteActivity.this, ZoomImageActivity.class);
                    intent.putExtra("urls", imgs);
                    intent.putExtra("position", position);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 2);
                }
            }
        });
        voteSelectAdapter.setOnVoteItemClickListener(new VoteSelectAdapter.OnVoteItemClickListener() {
            @Override
            public void delSelect(View item, int position) {
                // Keeps the two-option minimum: with 3 options a delete removes the tapped one,
                // with 2 it only shows a toast.
                if (lists.size() <= 2) {
                    ViewUtil.showToast("至少要两个投票选项哦");
                } else {
                    lists.remove(lists.get(position));
                    voteSelectAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void clearStr(View item, int position) {
                // Hides the clear icon and the row view of the list child at this index, empties
                // that option's text and redraws the list.
                View itemView = mylv.getChildAt(position);
                ImageView clear_img = itemView.findViewById(R.id.clear_img);
                clear_img.setVisibility(View.GONE);
                itemView.setVisibility(View.GONE);
                lists.get(position).content = "";
                voteSelectAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean clearStr(View item, MotionEvent event, EditText et, int position) {
                // Returning false leaves the touch event to the default handling.
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, leaving the current pictures as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //相册选择照片
                case 1:
                    // Replaces imgs with the returned list rather than appending to it, then
                    // points the adapter at the new list.
                    imgs = data.getStringArrayListExtra("select_result");
                    selectPicAdapter.setLists(imgs);
                    selectPicAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    imgs = data.getStringArrayListExtra("urls");
                    selectPicAdapter.setLists(imgs);
                    selectPicAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vote_select_tv:
                // Adds a blank option; it must be filled in before isCanSubmit passes.
                lists.add(new VoteSelectModel());
                voteSelectAdapter.notifyDataSetChanged();
                break;
            case R.id.titlebar_btn_right_second:
                // isCanSubmit must run first: it fills contentarr, which addvote sends as
                // optionList.
                if (isCanSubmit()) {
                    if (imgs.size() > 0) {
                        // Reset so URLs from an earlier partial attempt are not sent again; the
                        // upload chain then starts at index 0.
                        jsarrImg = new JSONArray();
                        String filename = imgs.get(0);
                        // Strips every occurrence of the external storage root and prepends it
                        // once, so a path under that root comes out unchanged while one without it
                        // gets the root in front.
                        String ss = filename.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
                        uploadIimg(Environment.getExternalStorageDirectory().getAbsolutePath() + ss);
                    } else {
                        addvote();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the post as a GET; the TreeMap hands the parameters to NetUtil.sort in key order, and
     * time is in Unix seconds.
     */
    private void addvote() {
        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("content", main_title_edt.getText().toString().trim());
        // A non-empty imgs here means the upload chain has just filled jsarrImg with one URL per
        // picture.
        if (imgs.size() > 0) {
            params.put("picList", jsarrImg.toString());
        } else {
            params.put("picList", "");
        }
        params.put("optionList", contentarr.toString());
        params.put("groupId", circleId);
        params.put("topicId", "");
        params.put("time", System.currentTimeMillis() / 1000 + "");
        NetUtil.getInstance().sendGet(this, MyApi.addvote, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dissmissProgress();
                try {
                    // Only status 1 closes the screen with RESULT_OK; any other status dismisses
                    // the progress dialog and leaves the form as it is.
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
     * Validates in order: non-blank title, title of at most 50 characters, then every option
     * non-blank; the first failure shows a toast and returns false.
     */
    private boolean isCanSubmit() {
        title = main_title_edt.getText().toString().trim();
        if (ValidateUtil.strIsNull(title)) {
            ViewUtil.showToast("主题不能为空");
            return false;
        }

        if (title.length() <= 50) {
            // rebuilt on every attempt so options are not collected twice
            contentarr = new JSONArray();
            for (int i = 0; i < lists.size(); i++) {
                // A blank option at any index stops validation here; for example, options "a", "",
                // "c" fail at index 1.
                if (ValidateUtil.strIsNull(lists.get(i).content)) {
                    ViewUtil.showToast("您还有选项未填");
                    return false;
                }
                contentarr.put(lists.get(i).content);
            }
            return true;
        } else {
            ViewUtil.showToast("您输入的主题已超过字数限制哦~");
            return false;
        }
    }

    /**
     * Uploads one picture as base64 with a sign, then calls itself again from its success callback
     * until jsarrImg holds a URL for every entry in imgs.
     */
    private void uploadIimg(String imgurl) {
        // The dialog opened here is dismissed by addvote's callbacks, by a non-1 upload status or
        // by an upload failure.
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        String imgBase64 = Base64.encodeToString(NetUtil.readFile(imgurl), Base64.DEFAULT);
        String time = System.currentTimeMillis() / 1000 + "";
        // The sign is computed over the same four fields that are posted; sortMap reads and
        // encodes the file a second time to build it.
        String sign = sortMap(imgurl, time);
        Log.e("sign", sign);
        params.put("imgType", "jpg");
        params.put("type", "post");
        params.put("time", time);
        params.put("imgFile", imgBase64);
        params.put("sign", sign);
        NetUtil.getInstance().sendFilePost(this, MyApi.uploadIimg, params, "", new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response.getInt("status") == 1) {
                        // The server returns the uploaded picture's URL in msg.
                        String imgurl = response.getString("msg");
                        jsarrImg.put(imgurl);
                        // With 3 pictures: after the first success the length is 1, so imgs.get(1)
                        // is uploaded next; after the third success it equals 3 and addvote runs.
                        if (imgs.size() == jsarrImg.length()) {
                            addvote();
                        } else {
                            String filename = imgs.get(jsarrImg.length());
                            String ss = filename.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
                            uploadIimg(Environment.getExternalStorageDirectory().getAbsolutePath() + ss);
                        }
                    } else {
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
     * Puts imgFile, imgType, type and time into a TreeMap, so they reach NetUtil.sort ordered by
     * key as imgFile, imgType, time, type, and returns its result for use as the sign.
     */
    public String sortMap(String imgurl, String time) {
        Map<String, String> params = new TreeMap<>();
        String imgBase64 = Base64.encodeToString(NetUtil.readFile(imgurl), Base64.DEFAULT);
        params.put("imgFile", imgBase64);
        params.put("imgType", "jpg");
        params.put("type", "post");
        params.put("time", time);
        return NetUtil.sort(params);
    }
}
