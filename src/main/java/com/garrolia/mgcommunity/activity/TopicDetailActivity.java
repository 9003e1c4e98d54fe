/*
 * Shows one topic, passed in as a serialized TopicModel extra, with a paged list of its posts
 * below and a share popup for WeChat. The header is filled from the extra. postlist fetches posts
 * page by page: page 1 replaces the list and builds a new TopicDetailAdapter, later pages append,
 * and page advances only after a load that brings rows. The adapter's callbacks let a row share
 * its post, toggle a like through addlike or open the author's page. postId, content, pic_list and
 * sortType carry the chosen post from the share callback to onClick, where postId "-1" means the
 * topic itself is shared.
 */
package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.pulltorefreshview.MyOnRefreshListener;
import com.android.longzhiye.lib.pulltorefreshview.MySwipeRefreshLayout;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.view.MyListView;
import com.android.longzhiye.lib.view.imageview.MyImageView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.adapter.TopicDetailAdapter;
import com.garrolia.mgcommunity.model.RecommendModel;
import com.garrolia.mgcommunity.model.TopicModel;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.util.StringUtil;
import com.garrolia.mgcommunity.util.UmengShareUtils;
import com.garrolia.mgcommunity.util.ViewUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

/**
 * 话题专区
 */
public class TopicDetailActivity extends TitleBarBaseActivity implements View.OnClickListener {
    /**
     * Request code for PushPostImgActivity. A RESULT_OK reply carrying it reloads the first page.
     */
    public static final int REQUST_CODE_PUSH_POST=1;
    private MyImageView topicMyimg;
    private TextView topicTitle, topicNum, topic_content, fromTv;
    private ImageView bottom_post_img;
    private TopicModel topicModel;
    private MyListView mylv;
    private LinearLayout from_ll;
    /**
     * Replaced by the extra's id in initView. onClick uses it to build the topic share link.
     */
    private String topicId = "-1";
    private TopicDetailAdapter topicDetailAdapter;
    /**
     * Holds the posts shown. Page 1 replaces the reference and later pages append to it. The
     * adapter callbacks and the item click listener index into it by row position.
     */
    private List<RecommendModel> recommendModels;

    // 分页处理
    private int page = 1; // 加载的页
    private int pageSize = 10; // 分页
    private MySwipeRefreshLayout refreshLv;
    private PopupWindow sharepopwindow;
    private TextView cancel_tv;
    private LinearLayout share_bg_ll, share_bottom_ll;
    private RelativeLayout wx_circle_rl, wx_friend_rl;
    /**
     * postId "-1" marks a topic share. The other three are set from the post picked in the share
     * callback and read in onClick.
     */
    private String postId = "-1", content = "", pic_list, sortType;
    private ScrollView scrll;

    @Override
    public int setContentContainer() {
        return R.layout.activity_topic_detail;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("话题详情");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
    }

    private void initView() {
        // The extra must be present: topicModel is dereferenced here and in later methods without
        // a null check.
        topicModel = (TopicModel) getIntent().getSerializableExtra("topicModel");
        topicId=topicModel.id;
        scrll = findViewById(R.id.scrl);
        topicMyimg = findViewById(R.id.topic_myimg);
        topicTitle = findViewById(R.id.topic_title);
        topicNum = findViewById(R.id.topic_num);
        topic_content = findViewById(R.id.topic_content);
        fromTv = findViewById(R.id.from_tv);
        from_ll = findViewById(R.id.from_ll);
        mylv = findViewById(R.id.mylv);
        mylv.setFocusable(false);
        refreshLv = findViewById(R.id.swf);
        bottom_post_img = findViewById(R.id.bottom_post_img);
        // The header is drawn from the passed model at once, before any network call, and then the
        // first page of posts is requested.
        setView(topicModel);
        loadFirst();
        final ImageView rightBtn = findViewById(R.id.titlebar_btn_right_first);
        // The title-bar share button resets postId so onClick shares the topic rather than a post
        // picked earlier.
        setRightButton(R.mipmap.fenxiangbai, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postId = "-1";
                sharepopwindow.showAtLocation(rightBtn, Gravity.BOTTOM, 0, 0);
            }
        });
        View view = View.inflate(this, R.layout.popwindow_share, null);
        wx_circle_rl = view.findViewById(R.id.wx_circle_rl);
        wx_friend_rl = view.findViewById(R.id.wx_friend_rl);
        cancel_tv = view.findViewById(R.id.cancel_tv);
        share_bg_ll = view.findViewById(R.id.share_bg_ll);
        share_bottom_ll = view.findViewById(R.id.share_bottom_ll);
        share_bg_ll.setOnClickListener(this);
        share_bottom_ll.setOnClickListener(this);
        // The popup fills the screen and is focusable (last argument true). onClick dismisses it
        // when share_bg_ll, the area around the buttons, is tapped.
        sharepopwindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        sharepopwindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x55000000);
        sharepopwindow.setBackgroundDrawable(dw);
    }

    private void initListener() {
        bottom_post_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLoginAndToLogin gates posting. When it returns false, nothing is opened from
                // here.
                if (UserSp.getInstance().isLoginAndToLogin(TopicDetailActivity.this)) {
                    Intent intent = new Intent(TopicDetailActivity.this, PushPostImgActivity.class);
                    intent.putExtra("title",topicModel.title);
                    intent.putExtra("circleId",topicModel.group_id);
                    intent.putExtra("topicId",topicModel.id);
                    // Started for a result so onActivityResult can reload the list after a post.
                    startActivityForResult(intent,REQUST_CODE_PUSH_POST);
                }
            }
        });
        // Pull-down restarts at page 1. Pull-up requests whatever page the field currently holds.
        refreshLv.setMyOnRefreshListener(new MyOnRefreshListener() {
            @Override
            public void onHeadRefresh() {
                loadFirst();
            }

            @Override
            public void onFootRefresh() {
                loadNext();
            }
        });
        wx_circle_rl.setOnClickListener(this);
        wx_friend_rl.setOnClickListener(this);
        cancel_tv.setOnClickListener(this);
        from_ll.setOnClickListener(this);
    }

    /**
     * 第一次加载
     */
    private void loadFirst() {
        page = 1;
        postlist();
    }

    /**
     * 加载更多
     */
    private void loadNext() {
        postlist();
    }

    /**
     * 话题详情
     */
    private void topicinfo(String topicId) {
        showProgressDialog();
        Map<String, String> params = new TreeMap<>();
        params.put("topicId", topicId);
        params.put("time", ""+System.currentTimeMillis()/1000);
        NetUtil.getInstance().sendGet(this, MyApi.topicinfo, params, NetUtil.sort(params),
                new HttpResponseHandlerImpl() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        dissmissProgress();
                        try {
                            if (response.getInt("status") == 1) {
                                JSONArray jsonArray = response.getJSONArray("msg");
                                if (jsonArray != null) {
                                    TopicModel data = JSONUtil.jsonToBean(jsonArray.toString(), TopicModel.class);
                                    if (data != null) {
                                        setView(data);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFaile(String error) {
                        super.onFaile(error);
                        dissmissProgress();
                    }
                });
    }

    private void setView(TopicModel topicModel) {
        // Fills only the header. The title is wrapped in #, so a title Cats shows "#Cats#", and
        // the count line joins post_num and user_num.
        NetUtil.getInstance().loadImage(topicModel.picture, topicMyimg);
        topicTitle.setText("#" + topicModel.title + "#");
        topicNum.setText(topicModel.post_num + "篇内容  " + topicModel.user_num + "人参与");
        topic_content.setText(topicModel.content);
        fromTv.setText(topicModel.groupName);
    }

    /**
     * 文章列表
     */
    private void postlist() {
        // Filters by this topic and its group for the current user, newest first by created_at.
        // The page and pageSize fields drive paging.
        Map<String, String> params = new TreeMap<>();
        params.put("groupId", topicModel.group_id);
        params.put("topicId", topicModel.id);
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("digest", "0");
        params.put("replyNum", "3");
        params.put("stick", "0");
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("orderBy", "created_at");
        params.put("sort", "DESC");
        // Here time is in milliseconds, not seconds.
        params.put("time", System.currentTimeMillis()+"");
        NetUtil.getInstance().sendGet(this, MyApi.postlist, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response.getInt("status") == 1) {
                        JSONArray jsonArray = response.getJSONArray("msg");
                        if (jsonArray != null) {
                            List<RecommendModel> data=JSONUtil.jsonToBeanList(jsonArray.toString(),RecommendModel.class);
                            // Page 1 (first open, pull-down or return from posting) replaces the
                            // list reference and builds a fresh adapter. The row callbacks and
                            // item click listener are registered again on each such load.
                            if(page==1){
                                recommendModels=data;
                                topicDetailAdapter=new TopicDetailAdapter(TopicDetailActivity.this,recommendModels,topicModel);
                                mylv.setAdapter(topicDetailAdapter);
                                refreshLv.setRefreshing(false);
                                // Advanced only after the first page is in place, so the next
                                // pull-up asks for page 2.
                                page++;
                                topicDetailAdapter.setRecommendOnItemClick(new TopicDetailAdapter.RecommendOnItemClick() {
                                    @Override
                                    public void share(View v, int position) {
                                        // Saves the chosen post for onClick. A non-"-1" postId
                                        // makes the share buttons use the post instead of the
                                        // topic.
                                        pic_list = recommendModels.get(position).pic_list;
                                        postId = recommendModels.get(position).id;
                                        content = recommendModels.get(position).content;
                                        // Post type "0" maps to sortType "1" and any other type to
                                        // "3". sortType is the third argument to performShare,
                                        // where a topic share passes "4".
                                        sortType = recommendModels.get(position).type.equals("0") ? "1" : "3";
                                        // showAtLocation uses the anchor only for its window, so
                                        // any view on screen works here.
                                        sharepopwindow.showAtLocation(cancel_tv, Gravity.BOTTOM, 0, 0);
                                    }

                                    @Override
                                    public void praise(View v, int position) {
                                        TextView view = v.findViewById(R.id.topic_priase_num);
                                        String postId = recommendModels.get(position).id;
                                        // The like is sent for the row's own post id, and the row
                                        // is updated by position when the reply comes back.
                                        addlike(postId, position);
                                    }

                                    @Override
                                    public void userimg(View v, int position) {
                                        Intent intent = new Intent(TopicDetailActivity.this, MyMainActivity.class);
                                        intent.putExtra("userId", recommendModels.get(position).user_id);
                                        startActivity(intent);
                                    }
                                });
                                mylv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Opens the post detail with the post id and the row
                                        // position.
                                        Intent intent = new Intent(TopicDetailActivity.this, CirclePostDetailActivity.class);
                                        intent.putExtra("postId", recommendModels.get(position).id);
                                        intent.putExtra("position",position);
                                        startActivity(intent);
                                    }
                                });
                            } else { // 有下一页刷新
                                // A later page that is empty or missing leaves page unchanged, so
                                // the next pull-up asks for the same page again.
                                if (data == null || data.size() == 0) {
                                    ViewUtil.showToast(R.string.no_data);
                                } else {
                                    recommendModels.addAll(data);
                                    topicDetailAdapter.notifyDataSetChanged();
                                    page++;
                                }
                                // Every later-page load stops the load-more spinner. A status
                                // other than 1, a JSON error or a failure stops both spinners.
                                refreshLv.setLoadMore(false);
                            }

                        }
                    } else {
                        refreshLv.setRefreshing(false);
                        refreshLv.setLoadMore(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    refreshLv.setRefreshing(false);
                    refreshLv.setLoadMore(false);
                }
            }

            @Override
            public void onFaile(String error) {
                super.onFaile(error);
                refreshLv.setRefreshing(false);
                refreshLv.setLoadMore(false);
            }
        });
    }

    /**
     * 点赞
     *
     * @param postId
     * @param position
     */
    private void addlike(String postId, final int position) {
        // The same request is sent whether liking or unliking. On status 1, the row is updated
        // from its local isLike flag: isLike "0" with like_num "5" becomes "1" and "6", while
        // isLike "1" with "5" becomes "0" and "4". A count already at 0 stays as it is, and no
        // toast appears.
        showProgressDialog();
        Map<String, String> params = new TreeMap<>();
        params.put("postId", postId);
        params.put("commentId", "0");
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("type", "1");
        params.put("time", System.currentTimeMillis()+"");
        NetUtil.getInstance().sendGet(this, MyApi.addlike, params, NetUtil.sort(params),
                new HttpResponseHandlerImpl() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        dissmissProgress();
                        try {
                            if (response.getInt("status") == 1) {
                                if (recommendModels.get(position).isLike.equals("0")) {
                                    ViewUtil.showToast("点赞成功");
                                    int num = Integer.parseInt(recommendModels.get(position).like_num);
                                    recommendModels.get(position).like_num = (num + 1) + "";
                                    recommendModels.get(position).isLike = "1";
                                    topicDetailAdapter.notifyDataSetChanged();
                                } else {
                                    int num = Integer.parseInt(recommendModels.get(position).like_num);
                                    if (num > 0) {
                                        ViewUtil.showToast("取消点赞");
                                        recommendModels.get(position).like_num = (num - 1) + "";
                                        recommendModels.get(position).isLike = "0";
                                        topicDetailAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFaile(String error) {
                        super.onFaile(error);
                        dissmissProgress();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Both links are built before the switch from the current postId: "-1" after the title-bar
        // button, or a post's id after a row's share button.
        String url=MyApi.IP + "topic/detail?id="+topicId;
        String groupId="";
        groupId=topicModel.group_id;
        // 分享的是列表里的帖子时，用帖子的链接、内容和首图
        String postUrl=MyApi.IP + "post/detail?id="+postId;
        List<String> pics=StringUtil.StringToImgList(pic_list);
        // The chosen post's first picture is its share image. With no pictures, MyApi.logoUrl is
        // used.
        String postImg=pics.isEmpty()?MyApi.logoUrl:pics.get(0);
        switch (v.getId()) {
            case R.id.from_ll:
                Intent intent=new Intent(this,CircleMainActivity.class);
                intent.putExtra("circleId",topicModel.group_id);
                startActivity(intent);
                break;
            case R.id.cancel_tv:
                sharepopwindow.dismiss();
                break;
            case R.id.share_bg_ll:
                sharepopwindow.dismiss();
                break;
            case R.id.wx_circle_rl:
                // A topic share sends the topic link, title, participant count and picture with
                // sort type "4". A post share sends the post link, its text and first picture with
                // sortType.
                if (postId.equals("-1")) {
                    UmengShareUtils.getInstance(this,url,"她们说话题-#"+topicModel.title+"#","参与人数:"+topicModel.user_num,MyApi.IMGBASEPASH+topicModel.picture).performShare(SHARE_MEDIA.WEIXIN_CIRCLE,this,"4",groupId);
                } else {
                    UmengShareUtils.getInstance(this,postUrl,content,content,postImg).performShare(SHARE_MEDIA.WEIXIN_CIRCLE,this,sortType,groupId);
                }
                // The popup is closed after either share path.
                sharepopwindow.dismiss();
                break;
            case R.id.wx_friend_rl:
                if (postId.equals("-1")) {
                    UmengShareUtils.getInstance(this,url,"她们说话题-#"+topicModel.title+"#","参与人数:"+topicModel.user_num,MyApi.IMGBASEPASH+topicModel.picture).performShare(SHARE_MEDIA.WEIXIN,this,"4",groupId);
                } else {
                    // Unlike the circle share, the friend share of a post uses a fixed title and
                    // puts the post content in the text.
                    UmengShareUtils.getInstance(this,postUrl,"她们说",content,postImg).performShare(SHARE_MEDIA.WEIXIN,this,sortType,groupId);
                }
                sharepopwindow.dismiss();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from PushPostImgActivity triggers the reload, after which the
        // page is scrolled back to the top.
        if(resultCode==RESULT_OK){
            if(requestCode==REQUST_CODE_PUSH_POST){
                // 回来刷新数据
                loadFirst();
                scrll.scrollTo(0,0);
            }
        }
    }
}
