/*
 * Shows one user's profile page: a header with that user's details and a paged list of their posts
 * or votes, with pull-to-refresh and a WeChat share popup. onCreate runs initView (finds views and
 * builds the share popup), then initListener, which wires the clicks and calls getuserinfo. When
 * that request succeeds, the header is filled and loadFirst runs, which calls userpostlist with a
 * type taken from status. The userpostlist callback replaces the list when page is 1 or appends to
 * it otherwise, and advances page. The methods share the fields status, page, recommendModels,
 * recommendAdapter and userInfo, and the share handlers read userInfo.
 */
package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.activity.webview.WebViewUtilActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.pulltorefreshview.MyOnRefreshListener;
import com.android.longzhiye.lib.pulltorefreshview.MySwipeRefreshLayout;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.util.ValidateUtil;
import com.android.longzhiye.lib.view.MyListView;
import com.android.longzhiye.lib.view.imageview.MyImageView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.adapter.RecommendAdapter;
import com.garrolia.mgcommunity.model.RecommendModel;
import com.garrolia.mgcommunity.model.UserInfo;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.util.UmengShareUtils;
import com.garrolia.mgcommunity.util.ViewUtil;
import com.garrolia.mgcommunity.view.SelectPicPopupWindow;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

public class MyMainActivity extends TitleBarBaseActivity implements View.OnClickListener {
    private TextView post;
    private TextView vote;
    private ImageView btnLeft;
    private MyListView mylv;
    private RecommendAdapter recommendAdapter;
    private ArrayList<RecommendModel> recommendModels = new ArrayList<>();
    private View left_img;
    private View right_img;
    /**
     * Overwritten in initView by the "userId" intent extra, which becomes null if the extra is
     * absent; it is sent both as the profile owner in requests and in the share url.
     */
    private String userId = "-1";
    private MySwipeRefreshLayout refreshLv;
    /**
     * Selected tab: 1 for posts, 2 for votes; loadFirst and loadNext pass it on as the request
     * type.
     */
    private int status = 1;
    private ImageView shareImg;
    private RelativeLayout wx_circle_rl;
    private RelativeLayout wx_friend_rl;
    private TextView cancel_tv;
    ImageView right;
    private UserInfo userInfo;
    private MyImageView myimg;
    private MyImageView my_bg;
    private TextView userNameTv;
    private TextView userGradeTv;
    private SelectPicPopupWindow sharepopwindow;
    private String groupId = "-1";
    /**
     * Next page to request: loadFirst resets it to 1, and each successful response that carries
     * rows adds 1.
     */
    private int page = 1;
    /**
     * Sent with every list request as the page length.
     */
    private int pageSize = 10;

    @Override
    public int setContentContainer() {
        return R.layout.activity_my_main;
    }

    @Override
    public boolean initTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
    }

    private void initView() {
        // getStringExtra returns null when the extra is missing, so the "-1" default does not
        // survive that case.
        userId = getIntent().getStringExtra("userId");
        right = findViewById(R.id.titlebar_btn_right_first);
        right.setVisibility(View.VISIBLE);
        right.setImageResource(R.mipmap.gengduo);
        right.setOnClickListener(this);
        refreshLv = findViewById(R.id.swf);
        btnLeft = findViewById(R.id.btn_left);
        left_img = findViewById(R.id.left_img);
        right_img = findViewById(R.id.right_img);
        shareImg = findViewById(R.id.share_img);
        myimg = findViewById(R.id.myimg);
        my_bg = findViewById(R.id.my_bg);
        userNameTv = findViewById(R.id.user_name_tv);
        userGradeTv = findViewById(R.id.user_grade_tv);
        post = findViewById(R.id.post);
        vote = findViewById(R.id.vote);
        mylv = findViewById(R.id.mylv);
        mylv.setFocusable(false);
        // The popup layout is inflated on its own, so its rows must be found through this view
        // rather than through the activity's findViewById.
        View view = View.inflate(this, R.layout.popwindow_share, null);
        wx_circle_rl = view.findViewById(R.id.wx_circle_rl);
        wx_friend_rl = view.findViewById(R.id.wx_friend_rl);
        cancel_tv = view.findViewById(R.id.cancel_tv);
        sharepopwindow = new SelectPicPopupWindow(this, view);
        sharepopwindow.setTouchable(true);
        // Semi-transparent black background for the share popup.
        ColorDrawable dw = new ColorDrawable(0x55000000);
        sharepopwindow.setBackgroundDrawable(dw);
    }

    /**
     * Resetting page to 1 is what makes the userpostlist callback clear and rebuild the list
     * instead of appending to it.
     */
    private void loadFirst() {
        page = 1;
        if (status == 1) {
            userpostlist(1, userId);
        } else {
            userpostlist(2, userId);
        }
    }

    /**
     * Leaves page as the last successful response left it, so the request fetches the page after
     * the rows already shown.
     */
    private void loadNext() {
        if (status == 1) {
            userpostlist(1, userId);
        } else {
            userpostlist(2, userId);
        }
    }

    private void initListener() {
        // Pulling at the top reloads from the first page; pulling at the bottom requests the next
        // page.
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
        btnLeft.setOnClickListener(this);
        post.setOnClickListener(this);
        vote.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        wx_circle_rl.setOnClickListener(this);
        wx_friend_rl.setOnClickListener(this);
        cancel_tv.setOnClickListener(this);
        userGradeTv.setOnClickListener(this);
        // The list is not requested here: the getuserinfo success callback calls loadFirst, so the
        // first list load waits for the profile. If that request fails, the list stays empty until
        // a tab is tapped or the list is pulled.
        getuserinfo(userId);
    }

    @Override
    public void onClick(View v) {
        // Profile url for the two WeChat share rows, built from the viewed user's id on every
        // click.
        String url = MyApi.IP + "user/personal-center?userId=" + userId;
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.user_grade_tv:
                Intent intent = new Intent(this, WebViewUtilActivity.class);
                intent.putExtra("title", "积分规则");
                intent.putExtra("url", MyApi.integralrule);
                startActivity(intent);
                break;
            case R.id.post:
                // status is set before loadFirst so the request uses the new tab's type; the two
                // indicator views are then swapped.
                status = 1;
                loadFirst();
                left_img.setVisibility(View.VISIBLE);
                right_img.setVisibility(View.INVISIBLE);
                break;
            case R.id.vote:
                status = 2;
                loadFirst();
                right_img.setVisibility(View.VISIBLE);
                left_img.setVisibility(View.INVISIBLE);
                break;
            case R.id.cancel_tv:
                sharepopwindow.dismiss();
                break;
            case R.id.wx_circle_rl:
                // Moments share: the title is the fixed app name and the description carries the
                // username. The friend share below swaps these two. Both read userInfo fields.
                UmengShareUtils.getInstance(this, url, "她们说", "她们说用户:" + userInfo.username, MyApi.IMGBASEPASH + userInfo.img).performShare(SHARE_MEDIA.WEIXIN_CIRCLE, this, "6", "0");
                sharepopwindow.dismiss();
                break;
            case R.id.wx_friend_rl:
                UmengShareUtils.getInstance(this, url, "她们说用户:" + userInfo.username, "她们说", MyApi.IMGBASEPASH + userInfo.img).performShare(SHARE_MEDIA.WEIXIN, this, "6", "0");
                sharepopwindow.dismiss();
                break;
            case R.id.share_img:
            // The header share icon and the title-bar button open the same popup, and only after
            // getuserinfo has filled userInfo.
            case R.id.titlebar_btn_right_first:
                if (userInfo != null)
                    sharepopwindow.showAtLocation(right, Gravity.BOTTOM, 0, 0);
                break;
        }

    }

    /**
     * Loads the profile header. The TreeMap keeps the parameters ordered by key, and the map is
     * passed both as-is and through NetUtil.sort. This request's time value is in milliseconds.
     */
    private void getuserinfo(String userId) {
        Map<String, String> params = new TreeMap<>();
        params.put("userId", userId);
        params.put("time", "" + System.currentTimeMillis());
        NetUtil.getInstance().sendGet(this, MyApi.getuserinfo, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // Only status 1 is handled; any other status leaves the header empty and
                    // triggers no list load.
                    if (response.getInt("status") == 1) {
                        JSONObject jsonObject = response.getJSONObject("msg");
                        userInfo = JSONUtil.jsonToBean(jsonObject.toString(), UserInfo.class);
                        setTitleText(userInfo.username);
                        userNameTv.setText(userInfo.username);
                        userGradeTv.setText("等级:" + userInfo.vipGrade.name);
                        myimg.setCircular().build();
                        // Shows the default avatar when the image path is empty; otherwise the
                        // image is loaded from the network.
                        if (ValidateUtil.strIsNull(userInfo.img)) {
                            myimg.setBackgroundResource(R.mipmap.touxiang);
                        } else {
                            NetUtil.getInstance().loadImage(userInfo.img, myimg);
                        }
                        NetUtil.getInstance().loadImage(userInfo.background_image, my_bg);
                        // The first list load happens here, after userInfo is set, so the adapter
                        // built for page 1 receives the loaded profile.
                        loadFirst();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaile(String error) {
                super.onFaile(error);
            }
        });
    }

    /**
     * Requests one page of the user's posts (type 1) or votes (type 2) at the current page. The
     * progress dialog shown here is dismissed by both the success and the failure callbacks.
     */
    private void userpostlist(final int type, String userId) {

        showProgressDialog();
        Map<String, String> params = new TreeMap<>();
        // curUserID is the logged-in viewer, while userId is the profile owner being shown.
        params.put("curUserID", UserSp.getInstance().getUserId(this));
        params.put("userId", userId);
        params.put("replyNum", "3");
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("type", type + "");
        // This request's time value is in seconds, unlike getuserinfo's milliseconds.
        params.put("time", "" + System.currentTimeMillis() / 1000);
        NetUtil.getInstance().sendGet(this, MyApi.userpostlist, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                dissmissProgress();
                super.onSuccess(response);
                try {
                    if (response.getInt("status") == 1) {
                        JSONArray jsonArray = response.getJSONArray("msg");
                        if (jsonArray != null) {
                            ArrayList<RecommendModel> data = (ArrayList<RecommendModel>) JSONUtil
                                    .jsonToBeanList(jsonArray.toString(),
                                            RecommendModel.class);
                            // On the first page, a new adapter is built and bound, and the item
                            // callbacks and click listener are attached again. For example, page 1
                            // fills the list and sets page to 2; a foot refresh then appends page
                            // 2 and sets page to 3.
                            if (page == 1) {
                                recommendModels.clear();
                                recommendModels.addAll(data);
                                recommendAdapter = new RecommendAdapter(MyMainActivity.this, recommendModels, 0, userInfo);
                                mylv.setAdapter(recommendAdapter);
                                recommendAdapter.notifyDataSetChanged();
                                page++;
                                // Stops the pull-down spinner; the footer indicator is only reset
                                // on the append path and the failure paths.
                                refreshLv.setRefreshing(false);
                                recommendAdapter.setRecommendOnItemClick(new RecommendAdapter.RecommendOnItemClick() {
                                    @Override
                                    public void share(View v, int position) {
                                        // Item shares open the same popup, so they share the
                                        // profile url built in onClick, not the individual post.
                                        sharepopwindow.showAtLocation(cancel_tv, Gravity.BOTTOM, 0, 0);
                                    }

                                    @Override
                                    public void praise(View v, int position) {
                                        //点赞--取消点赞
                                        if (UserSp.getInstance().isLogin(MyMainActivity.this)) {
                                            TextView view = v.findViewById(R.id.praise_num_tv);
                                            String postId = recommendModels.get(position).id;
                                            // position indexes recommendModels, which the adapter
                                            // also displays, so addlike can update that same row.
                                            addlike(postId, position);
                                        } else {
                                            Intent intent = new Intent(MyMainActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void userimg(View v, int position) {

                                    }

                                    @Override
                                    public void from(View v, int position) {
                                        Intent intent = new Intent(MyMainActivity.this, CircleMainActivity.class);
                                        intent.putExtra("circleId", recommendModels.get(position).group_id);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void comment(View v, int position) {
                                        if (UserSp.getInstance().isLogin(MyMainActivity.this)) {
                                            // Chooses the detail screen from the item's own type
                                            // field: "0" opens a circle post, anything else opens
                                            // a vote; isPop 1 is passed to both.
                                            if (recommendModels.get(position).type.equals("0")) {
                                                //圈子帖子详情
                                                Intent intent = new Intent(MyMainActivity.this, CirclePostDetailActivity.class);
                                                intent.putExtra("postId", recommendModels.get(position).id);
                                                intent.putExtra("isPop", 1);
                                                startActivity(intent);
                                            } else {
                                                //投票贴详情
                                                Intent intent = new Intent(MyMainActivity.this, VoteDetailActivity.class);
                                                intent.putExtra("postId", recommendModels.get(position).id);
                                                intent.putExtra("isPop", 1);
                                                startActivity(intent);
                                            }
                                        } else {
                                            Intent intent = new Intent(MyMainActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                });

                                mylv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Unlike comment, the row click picks the detail screen
                                        // from the request type captured when page 1 loaded, not
                                        // from each item's type field.
                                        if (type == 1) {

                                            Intent intent = new Intent(MyMainActivity.this,
                                                    CirclePostDetailActivity.class);
                                            intent.putExtra("postId", recommendModels.get(position).id);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(MyMainActivity.this, VoteDetailActivity.class);
                                            intent.putExtra("postId", recommendModels.get(position).id);
                                            startActivity(intent);
                                        }

                                    }
                                });
                            } else {
                                //加载更多
                                if (data == null || data.size() == 0) {
                                    ViewUtil.showToast(R.string.no_data);
                                } else {
                                    recommendModels.addAll(data);
                                    recommendAdapter.notifyDataSetChanged();
                                    page++;
                                }
                                // Ends the load-more indicator on the append path whether or not
                                // rows arrived.
                                refreshLv.setLoadMore(false);
                            }
                        }

                    } else {
                        // On a non-1 status both indicators are stopped; the progress dialog was
                        // already dismissed at the start of the callback.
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
                dissmissProgress();
                refreshLv.setRefreshing(false);
                refreshLv.setLoadMore(false);
            }
        });
    }

    /**
     * Toggles a like on a post. The same request (type 1, commentId 0) is sent whether liking or
     * unliking, and the local row is updated from its current isLike value.
     */
    private void addlike(String postId, final int position) {
        showProgressDialog();
        Map<String, String> params = new TreeMap<>();
        params.put("postId", postId);
        params.put("commentId", "0");
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("type", "1");
        // This request's time value is in milliseconds.
        params.put("time", "" + System.currentTimeMillis());
        NetUtil.getInstance().sendGet(this, MyApi.addlike, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dissmissProgress();
                try {
                    if (response.getInt("status") == 1) {
                        // Example: with like_num "5" and isLike "0", the row becomes "6" and "1";
                        // with isLike "1" it drops back to "5" and "0".
                        if (recommendModels.get(position).isLike.equals("0")) {
                            ViewUtil.showToast("点赞成功");
                            int num = Integer.parseInt(recommendModels.get(position).like_num);
                            recommendModels.get(position).like_num = (num + 1) + "";
                            recommendModels.get(position).isLike = "1";
                            recommendAdapter.notifyDataSetChanged();
                        } else {
                            int num = Integer.parseInt(recommendModels.get(position).like_num);
                            // An unlike at a count of 0 changes nothing locally and shows no
                            // toast.
                            if (num > 0) {
                                ViewUtil.showToast("取消点赞");
                                recommendModels.get(position).like_num = (num - 1) + "";
                                recommendModels.get(position).isLike = "0";
                                recommendAdapter.notifyDataSetChanged();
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
                // On failure only the dialog closes; the row's count and like state are left as
                // they were.
                dissmissProgress();
            }
        });
    }
}
