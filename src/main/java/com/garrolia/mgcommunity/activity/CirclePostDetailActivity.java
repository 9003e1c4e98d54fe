/*
 * Shows one community circle post and its comments, and lets the user act on it. The post id from
 * the launching intent drives postinfo, and only after that request stores recommendModel do the
 * header, the "liked by" line and the first comment page load; until then every tap except back is
 * ignored. Comment paging shares the page, sortType, commentModels and commetAdapter fields: page
 * 1 replaces the list and adapter, and later pages append to the same list. Taps route through one
 * onClick switch to comment, like the post or a comment, report, share, flip the sort order, or
 * open the circle or an author profile. A broadcast naming this post reloads the first comment
 * page, and the static postId tracks the post on the resumed screen.
 */
package com.garrolia.mgcommunity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.pulltorefreshview.MyOnRefreshListener;
import com.android.longzhiye.lib.pulltorefreshview.MySwipeRefreshLayout;
import com.android.longzhiye.lib.util.DateUtil;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.util.Util;
import com.android.longzhiye.lib.util.ValidateUtil;
import com.android.longzhiye.lib.view.MyGridView;
import com.android.longzhiye.lib.view.MyListView;
import com.android.longzhiye.lib.view.dialog.CustomDialog;
import com.android.longzhiye.lib.view.imageview.MyImageView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.adapter.ImgAdapter;
import com.garrolia.mgcommunity.adapter.NewCommetAdapter;
import com.garrolia.mgcommunity.model.CommentModel;
import com.garrolia.mgcommunity.model.RecommendModel;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.util.StringUtil;
import com.garrolia.mgcommunity.util.UmengShareUtils;
import com.garrolia.mgcommunity.util.ViewUtil;
import com.garrolia.mgcommunity.view.SelectPicPopupWindow;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

/**
 * Acts as its own click listener, so the top bar, the bottom bar, both popups and the join dialog
 * all dispatch through onClick by view id.
 */
public class CirclePostDetailActivity extends TitleBarBaseActivity implements View.OnClickListener {
    private LinearLayout bottomLl;
    private ImageView praise_num_img;
    private TextView sendTv;
    private RelativeLayout topRl;
    private ImageView btnLeft;
    private LinearLayout rightLl;
    private ImageView rightBtn;
    private ImageView shareImg;
    private TextView praiseNumTv;
    private TextView fromTv;
    private LinearLayout from_ll;
    private TextView praiseNum;
    private MyListView mylv;
    private EditText topic_comment_edt;
    private LinearLayout praise_ll;
    private TextView sotr_tv;

    private MyImageView userAvaterImg;
    private TextView userNameTv;
    private TextView timeTv;
    private TextView lockNumTv;
    private ImageView discussImg;
    private TextView discussTitle;
    private MyGridView mygv;
    private MySwipeRefreshLayout refreshLv;

    /**
     * Set to this screen's post id on every resume. onDestroy clears it only while it still holds
     * this screen's id, so a newer detail screen that has since overwritten it keeps its value.
     */
    public static String postId;
    /**
     * Post id from the "postId" intent extra; used in every request, in the share link and to
     * match incoming broadcasts.
     */
    private String mPostId;
    /**
     * -1 when the launching intent has no "isPop" extra; any other value makes initView pop up the
     * keyboard on the comment box.
     */
    private int isPop = -1;
    /**
     * Refreshed from recommendModel.group_id at the start of each handled click, then passed to
     * the share call.
     */
    private String groupId = "-1";
    /**
     * Stays null until postinfo succeeds; onClick and commentlist check it before reading the
     * post's fields.
     */
    private RecommendModel recommendModel;
    /**
     * Holds the same list instance handed to the adapter on page 1, so addAll on later pages plus
     * notifyDataSetChanged shows the appended rows, and adapter positions index straight into it.
     */
    private List<CommentModel> commentModels;

    /**
     * 1 requests comments with sort "DESC", 0 with "ASC"; both are ordered by created_at.
     */
    private int sortType = 1;
    /**
     * Kept in a field so the point_rl case in onClick can dismiss the dialog built by the send
     * case.
     */
    CustomDialog customDialog;

    private RelativeLayout wx_circle_rl, wx_friend_rl;
    private TextView cancel_tv;
    private LinearLayout share_bg_ll, share_bottom_ll;
    private TextView report_tv, report_cancel_tv;

    private PopupWindow sharepopwindow;
    private SelectPicPopupWindow reportpopwindow;

    private NewCommetAdapter commetAdapter;
    /**
     * A sender must put the post id string under this extra key with POST_MSG_BROADCAST_ACTION;
     * onReceive compares it with mPostId.
     */
    public static final String BROADCAST_ACTION_NAME_POST_ID = "postId";
    public static final String POST_MSG_BROADCAST_ACTION = "com.garrolia.mgcommunity.activity.post.msg";

    private BroadcastReceiver mBroadcastReceiver;

    int MAXLINES = 3;

    /**
     * initView must run first because initListener attaches listeners to the views and popup
     * children that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initListener();

    }

    @Override
    public int setContentContainer() {
        return R.layout.activity_circle_post_detail;
    }

    @Override
    public boolean initTitleBar() {
        return false;
    }

    /**
     * Reads the intent extras, binds the views, builds both popups, registers the broadcast
     * receiver and starts the post request, in that order.
     */
    private void initView() {
        mPostId = getIntent().getStringExtra("postId");
        isPop = getIntent().getIntExtra("isPop", -1);

        bottomLl = findViewById(R.id.bottom_ll);
        praise_num_img = findViewById(R.id.praise_num_img);
        sendTv = findViewById(R.id.send_tv);
        topRl = findViewById(R.id.top_rl);
        btnLeft = findViewById(R.id.btn_left);
        rightLl = findViewById(R.id.right_ll);
        rightBtn = findViewById(R.id.right_btn);
        shareImg = findViewById(R.id.share_img);
        praiseNumTv = findViewById(R.id.praise_num_tv);
        fromTv = findViewById(R.id.from_tv);
        from_ll = findViewById(R.id.from_ll);
        praiseNum = findViewById(R.id.praise_num);
        mylv = findViewById(R.id.mylv);
        topic_comment_edt = findViewById(R.id.topic_comment_edt);
        praise_ll = findViewById(R.id.praise_ll);
        sotr_tv = findViewById(R.id.sotr_tv);
        // Together these settings let the comment box wrap, with text starting at the top, and
        // grow up to three lines before it scrolls.
        topic_comment_edt.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        topic_comment_edt.setGravity(Gravity.TOP);
        topic_comment_edt.setSingleLine(false);
        topic_comment_edt.setMaxLines(3);

        userAvaterImg = findViewById(R.id.user_avater_img);
        userNameTv = findViewById(R.id.userName_tv);
        timeTv = findViewById(R.id.time_tv);
        lockNumTv = findViewById(R.id.lock_num_tv);
        discussImg = findViewById(R.id.discuss_img);
        discussTitle = findViewById(R.id.discuss_title);
        mygv = findViewById(R.id.mygv);


        // 分享弹出框
        View view = View.inflate(this, R.layout.popwindow_share, null);
        wx_circle_rl = view.findViewById(R.id.wx_circle_rl);
        wx_friend_rl = view.findViewById(R.id.wx_friend_rl);
        cancel_tv = view.findViewById(R.id.cancel_tv);
        share_bg_ll = view.findViewById(R.id.share_bg_ll);
        share_bottom_ll = view.findViewById(R.id.share_bottom_ll);
        share_bg_ll.setOnClickListener(this);
        share_bottom_ll.setOnClickListener(this);
        // The popup fills the window and is focusable, so the share_bg_ll background behind the
        // share buttons covers the whole screen, and a tap on it dismisses the popup through
        // onClick.
        sharepopwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        sharepopwindow.setTouchable(true);
        // ARGB colour with alpha 0x55 (85 of 255, about a third opaque) over black, which dims the
        // screen behind the popups.
        ColorDrawable dw = new ColorDrawable(0x55000000);
        sharepopwindow.setBackgroundDrawable(dw);

        // 举报弹出框
        View reportView = View.inflate(this, R.layout.popwindow_report, null);
        report_tv = reportView.findViewById(R.id.report_tv);
        report_cancel_tv = reportView.findViewById(R.id.report_cancel_tv);
        reportpopwindow = new SelectPicPopupWindow(this, reportView);
        reportpopwindow.setTouchable(true);
        // The report popup reuses the same dim drawable instance as the share popup.
        reportpopwindow.setBackgroundDrawable(dw);


        // 整个listview的下拉加载
        refreshLv = findViewById(R.id.swf);

        // Registered once here; onDestroy unregisters this same receiver instance.
        initBR();

        // Runs asynchronously, and its success callback fills the screen and starts the like-list
        // and comment requests.
        postinfo(mPostId);

        // With no "isPop" extra the keyboard stays closed; a caller that sends the extra opens the
        // screen ready to type.
        if (isPop == -1) {
            Util.closeSoftKeyboard(this, topic_comment_edt);
        } else {
            Util.popupSoftKeyboard(topic_comment_edt);
        }

    }

    /**
     * Next comment page to request. Starts at 1, is reset by loadFirst and goes up by one after
     * each successful page.
     */
    private int page = 1;
    private int pageSize = 10;

    /**
     * Resets paging so the response replaces the list instead of appending to it; the sort follows
     * sortType.
     */
    private void loadFirst() {
        page = 1;
        if (sortType == 1) commentlist("DESC");
        else
            commentlist("ASC");
    }

    /**
     * Leaves page alone; the last successful load already advanced it to the next page to fetch.
     */
    private void loadNext() {
        if (sortType == 1) commentlist("DESC");
        else
            commentlist("ASC");
    }

    private void initListener() {
        sendTv.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        from_ll.setOnClickListener(this);
        praiseNumTv.setOnClickListener(this);
        userAvaterImg.setOnClickListener(this);
        sotr_tv.setOnClickListener(this);


        // Pull-down reloads from page 1, pull-up fetches the following page.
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
        report_tv.setOnClickListener(this);
        report_cancel_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Link to this post's detail page, used as the target of both share actions.
        String url = MyApi.IP + "post/detail?id=" + mPostId;
        // Until postinfo has filled recommendModel, only the back button works, so no case below
        // can read a null model.
        if (recommendModel == null) {
            if (v.getId() == R.id.btn_left) finish();
            return;
        }
        groupId = recommendModel.group_id;
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.right_btn:
                reportpopwindow.showAtLocation(rightBtn, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.send_tv:
                // Builds a prompt whose left and right buttons only dismiss it. Its point_rl and
                // white_ll views are routed back into this onClick, where point_rl also dismisses
                // it; white_ll has no case there, so a tap on it does nothing more.
                customDialog = new CustomDialog(this, 2);
                RelativeLayout point_rl = (RelativeLayout) customDialog.getDialogView().findViewById(R.id.point_rl);
                LinearLayout white_ll = (LinearLayout) customDialog.getDialogView().findViewById(R.id.white_ll);
                white_ll.setOnClickListener(this);
                point_rl.setOnClickListener(this);

                customDialog.setTitle("请加入圈子，再进行回复哦~");
                customDialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });
                customDialog.setRightButton(R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });


                // A logged-in user's text is trimmed before checking. Blank text shows one toast,
                // more than 200 characters (201 is rejected, 200 accepted) shows another, and
                // anything else is posted. A logged-out user is sent to LoginActivity and the
                // typed text stays.
                if (UserSp.getInstance().isLogin(this)) {
                    String content = topic_comment_edt.getText().toString().trim();

                    if (ValidateUtil.strIsNull(content)) {
                        ViewUtil.showToast("评论内容不能为空");
                    } else if (content.length() > 200) {
                        ViewUtil.showToast("评论内容超出字数限制哦~");
                    } else {

                        addcomment(content);
                    }
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.share_img:
                sharepopwindow.showAtLocation(shareImg, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.praise_num_tv:
                if (UserSp.getInstance().isLogin(this)) {
                    // addlike toggles the like according to the local isLike value.
                    addlike(recommendModel.id);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.from_ll:
                Intent intent = new Intent(this, CircleMainActivity.class);
                intent.putExtra("circleId", recommendModel.group_id);
                startActivity(intent);
                break;
            case R.id.sotr_tv:

                // Flips the order and reloads from page 1, then swaps the button background to
                // match the new order.
                if (sortType == 1) {
                    sortType = 0;
                    loadFirst();
                    sotr_tv.setBackgroundResource(R.mipmap.congxindaojiu);
                } else {
                    sortType = 1;
                    loadFirst();
                    sotr_tv.setBackgroundResource(R.mipmap.congjiudaoxin);
                }
                break;
            case R.id.user_avater_img:
                Intent intent1 = new Intent(this, MyMainActivity.class);
                intent1.putExtra("userId", recommendModel.user_id);
                startActivity(intent1);
                break;
            case R.id.point_rl:
                if (customDialog != null)
                    customDialog.dismiss();
                break;
            case R.id.cancel_tv:
                sharepopwindow.dismiss();
                break;
            case R.id.report_tv:
                if (UserSp.getInstance().isLogin(this)) {

                    // The report request runs asynchronously, and its toast appears after the
                    // popup has closed.
                    postreport();
                    reportpopwindow.dismiss();
                } else {
                    reportpopwindow.dismiss();
                    Intent intent2 = new Intent(this, LoginActivity.class);
                    startActivity(intent2);
                }
                break;
            case R.id.report_cancel_tv:
                reportpopwindow.dismiss();
                break;
            case R.id.share_bg_ll:
                sharepopwindow.dismiss();
                break;
            case R.id.wx_circle_rl:
                // Uses the post's first picture as the share image when there is one, and
                // MyApi.logoUrl otherwise. This target uses the post content as both title and
                // text.
                if (!ValidateUtil.strIsNull(recommendModel.pic_list)) {
                    List<Object> arrayObject = StringUtil.StringToList(recommendModel.pic_list);

                    UmengShareUtils.getInstance(this, url, recommendModel.content,
                            recommendModel.content, arrayObject.get(0).toString()).performShare(SHARE_MEDIA.WEIXIN_CIRCLE, this, "1", groupId);
                } else {


                    UmengShareUtils.getInstance(this, url, recommendModel.content,
                            recommendModel.content, MyApi.logoUrl).performShare(SHARE_MEDIA.WEIXIN_CIRCLE, this, "1", groupId);
                }

                sharepopwindow.dismiss();
                break;
            case R.id.wx_friend_rl:
                // Same image choice as the case above, but this target uses a fixed title with the
                // post content as the text.
                if (!ValidateUtil.strIsNull(recommendModel.pic_list)) {
                    List<Object> arrayObject = StringUtil.StringToList(recommendModel.pic_list);

                    UmengShareUtils.getInstance(this, url, "她们说",
                            recommendModel.content, arrayObject.get(0).toString()).performShare(SHARE_MEDIA.WEIXIN, this, "1", groupId);
                } else {


                    UmengShareUtils.getInstance(this, url, "她们说",
                            recommendModel.content, MyApi.logoUrl).performShare(SHARE_MEDIA.WEIXIN, this, "1", groupId);
                }

                sharepopwindow.dismiss();
                break;

        }
    }


    /**
     * Reports the current post with a fixed message; success and failure are only shown as toasts.
     */
    private void postreport() {
        // A TreeMap iterates keys in ascending order, so NetUtil.sort gets the parameters in the
        // same order whatever order they were put in; the other requests build their params the
        // same way.
        Map<String, String> params = new TreeMap<>();

        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("postId", mPostId);
        params.put("message", "就是要举报");
        // Unix time in whole seconds, e.g. 12345678 ms / 1000 = 12345.
        params.put("time", (System.currentTimeMillis() / 1000) + "");

        NetUtil.getInstance().sendGet(this, MyApi.postreport, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                try {
                    // Only status 1 produces a toast; any other status ends silently, and
                    // transport failures go to onFaile.
                    if (response.getInt("status") == 1) {
                        ViewUtil.showToast("举报成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaile(String error) {
                super.onFaile(error);
                ViewUtil.showToast("举报失败");

            }
        });
    }

    /**
     * Fills the header from the loaded post: like count, circular avatar, author, relative time,
     * view count, rich text, circle name and the picture grid.
     */
    private void setView(RecommendModel recommendModel) {
        praiseNumTv.setText(recommendModel.like_num);

        // The avatar is set up as circular before the image is loaded into it.
        userAvaterImg.setCircular().build();

        NetUtil.getInstance().loadImage(recommendModel.img, userAvaterImg);

        userNameTv.setText(recommendModel.username);
        // display_time is first turned into a time string, which friendlyTime then turns into
        // relative text.
        String time = DateUtil.getStrTime(recommendModel.display_time);

        timeTv.setText(DateUtil.friendlyTime(time));
        lockNumTv.setText(recommendModel.views_num);

        String content = recommendModel.content;
        // StringToColor produces HTML. Raw newlines are then turned into <br/> because HTML treats
        // them as plain whitespace, e.g. "a\nb" becomes "a<br/>b".
        String html = StringUtil.StringToColor(content);

        html = html.replace("\n", "<br/>");
        discussTitle.setText(Html.fromHtml(html));

        fromTv.setText(recommendModel.groupName);
        // The grid is shown only when pic_list is non-null; thumb_list is parsed alongside it so
        // the adapter gets both the full and the small image lists.
        if (recommendModel.pic_list != null)

        {
            mygv.setVisibility(View.VISIBLE);
            ArrayList arrayObject = StringUtil.StringToList(recommendModel.pic_list);

            ArrayList smallList = StringUtil.StringToList(recommendModel.thumb_list);
            ImgAdapter imgAdapter = new ImgAdapter(this, arrayObject, smallList);
            mygv.setAdapter(imgAdapter);
        }

        // isLike is compared as a string and "0" means not liked, so it must be non-null here.
        if (recommendModel.isLike.equals("0"))

        {
            Drawable drawable = getResources().getDrawable(R.mipmap.dianzanbai);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置高度和宽度

            praiseNumTv.setCompoundDrawables(drawable, null, null, null);//给相应的位置添加一个drawable
        } else

        {

            Drawable drawable = getResources().getDrawable(R.mipmap.dianzanbai);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置高度和宽度

            praiseNumTv.setCompoundDrawables(drawable, null, null, null);//给相应的位置添加一个drawable
        }
    }


    /**
     * Fetches the users who liked the post (type 1) and builds the "names + count" line below it;
     * this needs recommendModel to be set.
     */
    private void likelist() {
        showProgressDialog();

        Map<String, String> params = new TreeMap<>();
        params.put("id", recommendModel.id);
        params.put("type", "1");
        params.put("time", (System.currentTimeMillis() / 1000) + "");


        NetUtil.getInstance().sendGet(this, MyApi.likelist, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dissmissProgress();
                try {
                    if (response.getInt("status") == 1) {

                        JSONArray jsonArray = response.getJSONArray("msg");

                        if (jsonArray != null) {

                            ArrayList<RecommendModel> data = (ArrayList<RecommendModel>) JSONUtil.jsonToBeanList(jsonArray.toString(), RecommendModel.class);

                            String usernames = listToStr(data);

                            // A like count of exactly "0" hides the row; any other value shows the
                            // names that fit plus the full count.
                            if (recommendModel.like_num.equals("0")) {
                                praise_ll.setVisibility(View.GONE);
                            } else {
                                praiseNum.setText(usernames + "等" + recommendModel.like_num + "人觉得很赞");
                                praise_ll.setVisibility(View.VISIBLE);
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

    /**
     * Joins usernames with "、" and appends a name only while the width already measured is below
     * praise_ll's width minus 150 px, so later names are dropped once the budget is used. For
     * example, with a 600 px row the budget is 450, so if "A、B、" measures 460 then C is left out.
     * If praise_ll has not been laid out yet, its width is 0, the budget is -150 and no names are
     * added.
     */
    private String listToStr(ArrayList<RecommendModel> data) {

        int width = praise_num_img.getWidth();
        int paddingLeft = praise_num_img.getPaddingLeft();

        int toall = praise_ll.getWidth() - 150;
        // The same suffix likelist shows after the names, built from the current like count.
        String likeSuffix = "等" + recommendModel.like_num + "人觉得很赞";


        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {

            String username = data.get(i).username;

            // The last name gets no trailing separator; every earlier one is followed by "、".
            if (i == (data.size() - 1)) {

                // Measurement uses praiseNum's paint on the names gathered so far. The text set
                // here is temporary, because likelist sets the final text after this method
                // returns.
                praiseNum.setText(username + likeSuffix);
                TextPaint textPaint = praiseNum.getPaint();

                float textPaintWidth = textPaint.measureText(sb.toString());

                if (textPaintWidth < toall) {
                    sb.append(username);
                } else {
                    sb.append("");
                }

            } else {

                praiseNum.setText(username + likeSuffix);
                TextPaint textPaint = praiseNum.getPaint();

                float textPaintWidth = textPaint.measureText(sb.toString());


                if (textPaintWidth < toall) {
                    sb.append(username + "、");
                } else {
                    sb.append("");
                }
            }
        }

        return sb.toString();
    }

    /**
     * Requests one page of comments for the current post, in the given sort direction; the current
     * page field decides whether the result replaces or extends the list.
     */
    private void commentlist(final String sort) {
        // Called before the post has loaded, for example from a pull gesture: it only stops both
        // refresh indicators.
        if (recommendModel == null) {
            refreshLv.setRefreshing(false);
            refreshLv.setLoadMore(false);
            return;
        }

        showProgressDialog();


        Map<String, String> params = new TreeMap<>();
        params.put("postId", recommendModel.id);
        params.put("topicId", recommendModel.topic_id);
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("orderBy", "created_at");
        params.put("sort", sort);
        params.put("time", (System.currentTimeMillis() / 1000) + "");


        NetUtil.getInstance().sendGet(this, MyApi.commentlist, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dissmissProgress();

                try {
                    if (response.getInt("status") == 1) {

                        JSONArray jsonArray = response.getJSONArray("msg");

                        List<CommentModel> data = JSONUtil.jsonToBeanList(jsonArray.toString(), CommentModel.class);

                        // Page 1 replaces the list and builds a new adapter with its item
                        // callbacks, then moves page to 2.
                        if (page == 1) {

                            commentModels = data;

                            commetAdapter = new NewCommetAdapter(CirclePostDetailActivity.this, data);
                            mylv.setAdapter(commetAdapter);


                            refreshLv.setRefreshing(false);
                            page++;
                            commetAdapter.setCommetOnItemClick(new NewCommetAdapter.CommetOnItemClick() {
                                @Override
                                public void praise(View v, final int position) {

                                    final TextView view = v.findViewById(R.id.lock_num_tv);
                                    // The comment id is looked up in commentModels, the list the
                                    // adapter was built from, by the row position the adapter
                                    // reports.
                                    final String commentId = commentModels.get(position).id;

                                    if (UserSp.getInstance().isLogin(CirclePostDetailActivity.this)) {

                                        commentAddlike(commentId, position);
                                    } else {
                                        Intent intent = new Intent(CirclePostDetailActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void userimg(View v, int position) {
                                    Intent intent = new Intent(CirclePostDetailActivity.this, MyMainActivity.class);

                                    intent.putExtra("userId", commentModels.get(position).user_id);
                                    startActivity(intent);

                                }
                            });

                        } else {
                            // On later pages a non-empty result is appended in place; an empty one
                            // shows the no-data toast.
                            if (data.size() != 0 && data != null) {
                                commentModels.addAll(data);
                                commetAdapter.notifyDataSetChanged();
                            } else {
                                ViewUtil.showToast(R.string.no_data);
                            }
                            // The page advances even when the result was empty, so the next pull
                            // asks for the page after it.
                            page++;
                            refreshLv.setLoadMore(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure page is unchanged, so the next pull retries the same page.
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
     * Posts a comment on the current post. On status 1 it clears the input and reloads page 1, so
     * the new comment appears in the current sort order.
     */
    private void addcomment(String content) {
        showProgressDialog();


        Map<String, String> params = new TreeMap<>();

        params.put("userId", UserSp.getInstance().getUserId(CirclePostDetailActivity.this));
        params.put("comment", content);
        params.put("postId", recommendModel.id);
        params.put("time", (System.currentTimeMillis() / 1000) + "");

        NetUtil.getInstance().sendGet(this, MyApi.addcomment, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dissmissProgress();
                try {
                    if (response.getInt("status") == 1) {

                        ViewUtil.showToast("评论成功");
                        //调用评论接口刷新listview
                        // 重置底部发表话题内容
                        topic_comment_edt.setText("");
                        loadFirst();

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

    /**
     * The parameter hides the static postId field. recommendModel is assigned before setView,
     * likelist and loadFirst because all three read it.
     */
    private void postinfo(String postId) {
        showProgressDialog();

        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("postId", postId);
        params.put("time", (System.currentTimeMillis() / 1000) + "");


        NetUtil.getInstance().sendGet(this, MyApi.postinfo, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                dissmissProgress();
                try {
                    if (response.getInt("status") == 1) {

                        JSONObject jsonObject = response.getJSONObject("msg");

                        if (jsonObject != null) {
                            // Stored only when parsing gives a non-null model; otherwise the
                            // screen stays in its "not loaded" state, where taps other than back
                            // are ignored.
                            RecommendModel data = JSONUtil.jsonToBean(jsonObject.toString(), RecommendModel.class);

                            if (data != null) {

                                recommendModel = data;
                                setView(recommendModel);
                                likelist();
                                loadFirst();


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


    /**
     * The receiver listens only for POST_MSG_BROADCAST_ACTION.
     */
    private void initBR() {
        mBroadcastReceiver = new PostBroadcastReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(POST_MSG_BROADCAST_ACTION);

        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * An inner, non-static class, so it can read this screen's mPostId and reload this screen's
     * comments.
     */
    public class PostBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Reloads only when the broadcast names this screen's post; the intent must carry
                // extras with that key, since equals is called on the value.
                if (intent.getExtras().getString(BROADCAST_ACTION_NAME_POST_ID).equals(mPostId)) {
                    loadFirst();
                }
            }
        }
    }

    /**
     * Records which post the resumed screen is showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        postId = mPostId;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (mPostId != null && mPostId.equals(postId)) postId = null;
        unregisterReceiver(mBroadcastReceiver);
    }

    //帖子点赞
    private void addlike(String postId) {
        showProgressDialog();

        Map<String, String> params = new TreeMap<>();
        params.put("postId", postId);
        params.put("commentId", "0");
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("type", "1");
        params.put("time", System.currentTimeMillis() + "");

        NetUtil.getInstance().sendGet(this, MyApi.addlike, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dissmissProgress();
                try {
                    if (response.getInt("status") == 1) {

                        if (recommendModel.isLike.equals("0")) {

                            ViewUtil.showToast("点赞成功");

                            // like_num must parse as an int; for example "7" becomes "8" and
                            // isLike becomes "1".
                            int num = Integer.parseInt(recommendModel.like_num);
                            num += 1;

                            recommendModel.like_num = num + "";
                            recommendModel.isLike = "1";

                            Drawable drawable = getResources().getDrawable(R.mipmap.dianzanbai);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置高度和宽度

                            praiseNumTv.setCompoundDrawables(drawable, null, null, null);//给相应的位置添加一个drawable
                            praiseNumTv.setText(recommendModel.like_num);

                        } else {

                            int num = Integer.parseInt(recommendModel.like_num);
                            // The count is lowered only when above zero, e.g. "1" becomes "0".
                            // With "0" nothing changes and no toast is shown.
                            if (num > 0) {
                                ViewUtil.showToast("取消点赞");

                                num -= 1;
                                recommendModel.like_num = num + "";
                                recommendModel.isLike = "0";

                                praiseNumTv.setText(recommendModel.like_num);

                                Drawable drawable = getResources().getDrawable(R.mipmap.dianzanbai);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置高度和宽度

                                praiseNumTv.setCompoundDrawables(drawable, null, null, null);//给相应的位置添加一个drawable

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

    /**
     * Toggles a comment like (type 2) for the row at position, flipping that CommentModel's isLike
     * and like_num the same way addlike does for the post, then redrawing the list. position must
     * still index the list, so a reload that replaces commentModels before the response arrives
     * changes which row is updated.
     */
    private void commentAddlike(String commentId, final int position) {
        showProgressDialog();

        Map<String, String> params = new TreeMap<>();
        params.put("postId", mPostId);
        params.put("commentId", commentId);
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("type", "2");
        params.put("time", System.currentTimeMillis() + "");

        NetUtil.getInstance().sendGet(this, MyApi.addlike, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dissmissProgress();
                try {
                    if (response.getInt("status") == 1) {

                        // The row's local isLike decides the direction: "0" adds one like, and
                        // anything else removes one if the count is above zero.
                        if (commentModels.get(position).isLike.equals("0")) {

                            ViewUtil.showToast("点赞成功");

                            int num = Integer.parseInt(commentModels.get(position).like_num);
                            num += 1;

                            commentModels.get(position).like_num = num + "";
                            commentModels.get(position).isLike = "1";

                            commetAdapter.notifyDataSetChanged();

                        } else {

                            int num = Integer.parseInt(commentModels.get(position).like_num);
                            if (num > 0) {
                                ViewUtil.showToast("取消点赞");

                                num -= 1;

                                commentModels.get(position).like_num = num + "";
                                commentModels.get(position).isLike = "0";

                                commetAdapter.notifyDataSetChanged();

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
}
