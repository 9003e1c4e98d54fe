/*
 * Shows one vote post and lets the user vote, like, comment, share and report it. voteinfo drives
 * start-up: when its request succeeds it stores recommendModel, then calls setView, likelist and
 * loadFirst, so most post-dependent UI stays empty until that response arrives. Comments are paged
 * through the shared page field, which commentlist advances only after a successful non-empty
 * response, in DESC or ASC order chosen by sortType. A registered broadcast receiver reloads the
 * comments when an update for the same post id arrives. The static postId field publishes the id
 * of whichever vote screen was resumed last.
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
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.garrolia.mgcommunity.adapter.VoteListAdapter;
import com.garrolia.mgcommunity.adapter.VotePercentageAdapter;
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
 * 描述:投票详情页面
 */
public class VoteDetailActivity extends TitleBarBaseActivity implements View.OnClickListener {
    /**
     * Static, so all instances share it: onResume writes this instance's id, and onDestroy clears
     * it only if it still holds that id.
     */
    public static String postId;//前台投票详情的id，MyPushReceiver 读取
    private String mPostId;//本页面的投票id
    private List<CommentModel> commentModels;
    private ImageView discussImg, btnLeft, praise_num_img, shareImg, rightBtn;
    private MyImageView userAvaterImg;
    private TextView timeTv, lockNumTv, sendTv, userNameTv, discussTitle, praiseNumTv, fromTv, praiseNum, noCommentTv, sotr_tv;
    private ScrollView scrll;
    private LinearLayout bottomLl, rightLl, from_ll, praise_ll;
    private MySwipeRefreshLayout refreshLv;
    private RelativeLayout topRl, wx_circle_rl, wx_friend_rl;
    private MyGridView mygv;
    private MyListView mylv;
    private ImgAdapter imgAdapter;
    private EditText topic_comment_edt;
    private NewCommetAdapter commetAdapter;
    /**
     * Detail parsed by voteinfo; it stays null until that request succeeds, and vote, like,
     * comment, share and avatar handlers read its fields directly.
     */
    private RecommendModel recommendModel;
    /**
     * Read from the "isPop" extra; the default -1 hides the soft keyboard at start, and any other
     * value pops it up on the comment box.
     */
    private int isPop = -1;
    private int sortType = 1;//1按时间倒序 0按时间正序
    /**
     * Replaced with the post's group_id on every click once details are loaded, and passed to the
     * share calls; stays "-1" before that.
     */
    private String groupId = "-1";
    /**
     * Next comment page to request: 1 makes the next response replace the list, and larger values
     * make it append.
     */
    private int page = 1;
    private int pageSize = 10;
    private PopupWindow sharepopwindow;
    private TextView cancel_tv, report_tv, report_cancel_tv;
    private LinearLayout share_bg_ll, share_bottom_ll;
    private SelectPicPopupWindow reportpopwindow;
    CustomDialog customDialog;

    //投票相关的控件
    private VoteListAdapter voteListAdapter;
    private VotePercentageAdapter votePercentageAdapter;
    private MyListView voteLv;
    TextView voteNumTv,votePercentageTv;

    /**
     * Returns false; initView also hides R.id.title_bar, so btn_left, right_btn and share_img in
     * this layout act as the top bar.
     */
    @Override
    public boolean initTitleBar() {
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first: initListener attaches listeners to views it looks up, including
        // those inside the share and report popups.
        initView();
        initListener();
    }

    @Override
    public int setContentContainer() {
        // Layout resource id handed to the base activity.
        return R.layout.activity_vote_detail;
    }

    /**
     * Reads the extras, binds views, builds both popups, registers the receiver and starts the
     * detail request. Views filled by setView stay empty until that request's response arrives.
     */
    private void initView() {
        mPostId = getIntent().getStringExtra("postId");
        isPop = getIntent().getIntExtra("isPop", -1);
        findViewById(R.id.title_bar).setVisibility(View.GONE);
        praise_num_img = findViewById(R.id.praise_num_img);
        praise_ll = findViewById(R.id.praise_ll);
        userAvaterImg = findViewById(R.id.user_avater_img);
        userNameTv = findViewById(R.id.userName_tv);
        timeTv = findViewById(R.id.time_tv);
        lockNumTv = findViewById(R.id.lock_num_tv);
        discussImg = findViewById(R.id.discuss_img);
        discussTitle = findViewById(R.id.discuss_title);
        bottomLl = findViewById(R.id.bottom_ll);
        sendTv = findViewById(R.id.send_tv);
        topRl = findViewById(R.id.top_rl);
        btnLeft = findViewById(R.id.btn_left);
        rightLl = findViewById(R.id.right_ll);
        rightBtn = findViewById(R.id.right_btn);
        shareImg = findViewById(R.id.share_img);
        praiseNumTv = findViewById(R.id.praise_num_tv);
        scrll = findViewById(R.id.scrll);
        fromTv = findViewById(R.id.from_tv);
        from_ll = findViewById(R.id.from_ll);
        mygv = findViewById(R.id.mygv);
        voteLv = findViewById(R.id.vote_lv);
        praiseNum = findViewById(R.id.praise_num);
        mylv = findViewById(R.id.mylv);  //评论列表
        noCommentTv = findViewById(R.id.no_comment_tv);
        topic_comment_edt = findViewById(R.id.vote_comment_edt);
        sotr_tv = findViewById(R.id.sotr_tv);
        // Multi-line comment input, text anchored to the top, at most three visible lines.
        topic_comment_edt.setInputType(EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
        topic_comment_edt.setGravity(Gravity.TOP);
        topic_comment_edt.setSingleLine(false);
        topic_comment_edt.setMaxLines(3);
        // The share sheet is a full-screen PopupWindow. share_bg_ll covers the dimmed area, so a
        // tap there reaches onClick and dismisses the sheet. share_bottom_ll also gets the
        // listener, so taps on the sheet itself fall into the default branch and do not hit the
        // background.
        View view = View.inflate(this, R.layout.popwindow_share, null);//分享的popwindow
        wx_circle_rl = view.findViewById(R.id.wx_circle_rl);
        wx_friend_rl = view.findViewById(R.id.wx_friend_rl);
        cancel_tv = view.findViewById(R.id.cancel_tv);
        share_bg_ll = view.findViewById(R.id.share_bg_ll);
        share_bottom_ll = view.findViewById(R.id.share_bottom_ll);
        share_bg_ll.setOnClickListener(this);//点击外部隐藏
        share_bottom_ll.setOnClickListener(this);
        sharepopwindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        sharepopwindow.setTouchable(true);
        // Translucent black backdrop; the same drawable is reused for the report popup.
        ColorDrawable dw = new ColorDrawable(0x55000000);
        sharepopwindow.setBackgroundDrawable(dw);

        View reportView = View.inflate(this, R.layout.popwindow_report, null);// 举报的popwindow
        report_tv = reportView.findViewById(R.id.report_tv);
        report_cancel_tv = reportView.findViewById(R.id.report_cancel_tv);
        reportpopwindow = new SelectPicPopupWindow(this, reportView);
        reportpopwindow.setTouchable(true);
        reportpopwindow.setBackgroundDrawable(dw);
        refreshLv = findViewById(R.id.swf);
        // Registered here and unregistered in onDestroy, so each created instance holds one
        // registration for its whole life.
        initBR();
        // Starts the chain voteinfo → setView → likelist → loadFirst; the comment list is not
        // requested directly from here.
        voteinfo(mPostId);//获取详情数据

        if (isPop == -1) {
            //隐藏键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(topic_comment_edt.getWindowToken(), 0);
        } else {
            Util.popupSoftKeyboard(topic_comment_edt);
        }
    }

    //刷新
    private void loadFirst() {
        // Resetting page to 1 makes the response replace the list instead of appending. sortType 1
        // maps to "DESC" and 0 to "ASC".
        page = 1;
        if (sortType == 1) {

            commentlist("DESC");
        } else {
            commentlist("ASC");
        }
    }

    //加载下一页
    private void loadNext() {
        // Leaves page alone, because commentlist already advanced it past the last loaded page.
        // For example, after the first page loads, page is 2, so this requests page 2 in the
        // current order.
        if (sortType == 1) {
            commentlist("DESC");
        } else {
            commentlist("ASC");
        }
    }

    private void initListener() {
        // Pull-down reloads from page 1, and pull-up fetches the next page.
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
        sendTv.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        fromTv.setOnClickListener(this);
        from_ll.setOnClickListener(this);
        praiseNumTv.setOnClickListener(this);
        userAvaterImg.setOnClickListener(this);
        wx_circle_rl.setOnClickListener(this);
        wx_friend_rl.setOnClickListener(this);
        cancel_tv.setOnClickListener(this);
        report_tv.setOnClickListener(this);
        report_cancel_tv.setOnClickListener(this);
        sotr_tv.setOnClickListener(this);
        // Rows react only while the list is enabled; setView and addvoteoption disable it once a
        // result adapter is shown. Login is checked first. position indexes
        // recommendModel.options, the same list the VoteListAdapter was built from.
        voteLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (UserSp.getInstance().isLoginAndToLogin(VoteDetailActivity.this)) {
                    // The tapped row's count views are kept in fields.
                    voteNumTv = view.findViewById(R.id.vote_num_tv);
                    votePercentageTv=view.findViewById(R.id.vote_percentage_tv);
                    addvoteoption(recommendModel.id, recommendModel.options.get(position).id, position);//投票
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Share link for this post; only the two share cases use it.
        String url = MyApi.IP + "post/detail?id=" + mPostId;
        // Once details exist, every click refreshes groupId. Before that, the listed buttons
        // return, because their cases read recommendModel, while back, sort and the popup buttons
        // still work.
        if (recommendModel != null) {
            groupId = recommendModel.group_id;
        } else if (v.getId() == R.id.user_avater_img || v.getId() == R.id.from_ll || v.getId() == R.id.share_img
                || v.getId() == R.id.send_tv || v.getId() == R.id.praise_num_tv) {
            return;//详情未加载
        }
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.report_cancel_tv:
                reportpopwindow.dismiss();
                break;
            case R.id.report_tv:  //举报
                // Logged-in users post the report and the popup closes. Others get the popup
                // closed and are sent to LoginActivity.
                if (UserSp.getInstance().isLogin(VoteDetailActivity.this)) {
                    postreport();
                    reportpopwindow.dismiss();
                } else {
                    reportpopwindow.dismiss();
                    Intent intent = new Intent(VoteDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.right_btn:  //更多
                reportpopwindow.showAtLocation(rightBtn, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.cancel_tv:  //分享取消
                sharepopwindow.dismiss();
                break;
            case R.id.sotr_tv:
                // Flips the order, reloads from page 1 and swaps the sort button background to
                // match.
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
            case R.id.user_avater_img:  //头像
                Intent intent1 = new Intent(VoteDetailActivity.this, MyMainActivity.class);
                // Opens the author's page using the post's user_id.
                intent1.putExtra("userId", recommendModel.user_id);
                startActivity(intent1);
                break;
            case R.id.share_img:  //  分享
                sharepopwindow.showAtLocation(shareImg, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.share_bg_ll:  //分享背景点击隐藏
                sharepopwindow.dismiss();
                break;
            case R.id.from_ll:
                Intent iten = new Intent(VoteDetailActivity.this, CircleMainActivity.class);
                // Opens the group the post belongs to.
                iten.putExtra("circleId", recommendModel.group_id);
                startActivity(iten);
                break;
            case R.id.wx_circle_rl:
                // When pic_list is non-empty, the first entry of StringUtil.StringToList(pic_list)
                // becomes the share image; otherwise MyApi.logoUrl is used. Title and description
                // are both the post content here, while wx_friend_rl uses a fixed title.
                if (!ValidateUtil.strIsNull(recommendModel.pic_list)) {
                    ArrayList<String> imgLists = StringUtil.StringToList(recommendModel.pic_list);
                    UmengShareUtils.getInstance(VoteDetailActivity.this, url, recommendModel.content, recommendModel.content,
                            imgLists.get(0).toString()).performShare(SHARE_MEDIA.WEIXIN_CIRCLE, this, "3", groupId);
                } else {
                    UmengShareUtils.getInstance(VoteDetailActivity.this, url, recommendModel.content,
                            recommendModel.content, MyApi.logoUrl).performShare(SHARE_MEDIA.WEIXIN_CIRCLE, this, "3", groupId);
                }
                sharepopwindow.dismiss();
                break;
            case R.id.wx_friend_rl:
                if (!ValidateUtil.strIsNull(recommendModel.pic_list)) {
                    ArrayList<String> imgLists = StringUtil.StringToList(recommendModel.pic_list);
                    UmengShareUtils.getInstance(VoteDetailActivity.this, url, "她们说", recommendModel.content, imgLists.get(0).toString()).performShare(SHARE_MEDIA.WEIXIN, this, "3", groupId);
                } else {
                    UmengShareUtils.getInstance(VoteDetailActivity.this, url, "她们说", recommendModel.content, MyApi.logoUrl).performShare(SHARE_MEDIA.WEIXIN, this, "3", groupId);
                }
                sharepopwindow.dismiss();
                break;
            case R.id.send_tv:  //发送评论
                // Prepares a CustomDialog whose cancel and confirm buttons both dismiss it. Its
                // point_rl and white_ll forward clicks to this onClick, where point_rl dismisses
                // it and white_ll hits the default branch.
                customDialog = new CustomDialog(this, 2);
                RelativeLayout point_rl = (RelativeLayout) customDialog.getDialogView().
                        findViewById(R.id.point_rl);
                LinearLayout white_ll = (LinearLayout) customDialog.getDialogView().
                        findViewById(R.id.white_ll);
                white_ll.setOnClickListener(this);
                point_rl.setOnClickListener(this);
                customDialog.setTitle("请加入圈子，再进行回复哦~");
                customDialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customDialog.dismiss();
                    }
                });
                customDialog.setRightButton(R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customDialog.dismiss();
                    }
                });
                // The comment is trimmed, then rejected if empty or longer than 200 characters.
                // For example, 201 characters shows the limit toast and sends nothing. Logged-out
                // users are sent to LoginActivity.
                if (UserSp.getInstance().isLogin(this)) {
                    String content = topic_comment_edt.getText().toString().trim();
                    if (ValidateUtil.strIsNull(content)) {
                        ViewUtil.showToast("评论内容不能为空");
                    } else {
                        if (content.length() > 200) {
                            ViewUtil.showToast("评论内容超出字数限制哦~");
                        } else {
                                addcomment(content);
                        }
                    }
                } else {
                    Intent intent = new Intent(VoteDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.praise_num_tv:  //点赞
                // The same addlike call both likes and unlikes; its response handler decides the
                // direction from the local isLike.
                if (UserSp.getInstance().isLogin(VoteDetailActivity.this)) {
                    addlike(recommendModel.id);
                } else {
                    Intent intent = new Intent(VoteDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.point_rl:
                // Dismisses the dialog created in the send_tv case, if any.
                if (customDialog != null) {
                    customDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends userId, postId and a seconds timestamp. The TreeMap keeps keys sorted for
     * NetUtil.sort(params), whose result is passed along with the map. Only status 1 with a
     * parsable msg object updates the screen. Other statuses and JSONException only hide the
     * progress dialog, which onSuccess dismisses before parsing.
     */
    private void voteinfo(String postId) {
        showProgressDialog();
        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("postId", postId);
        params.put("time", "" + System.currentTimeMillis() / 1000);
        NetUtil.getInstance().sendGet(this, MyApi.voteinfo, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dissmissProgress();
                try {
                    if (response.getInt("status") == 1) {
                        JSONObject jsonObject = response.getJSONObject("msg");
                        if (jsonObject != null) {
                            RecommendModel model = JSONUtil.jsonToBean(jsonObject.toString(), RecommendModel.class);
                            if (model != null) {
                                // Stored before setView, likelist and loadFirst, because
                                // likelist's callback and listToStr read recommendModel.like_num.
                                recommendModel = model;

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
     * 描述：显示详情列表
     */
    private void setView(RecommendModel recommendModel) {
        // Fills the header from the model: like count, group name, round avatar (default touxiang
        // image when img is empty), friendly time from display_time and view count.
        praiseNumTv.setText(recommendModel.like_num);
        fromTv.setText(recommendModel.group_name);
        userAvaterImg.setCircular().build();
        if (ValidateUtil.strIsNull(recommendModel.img)) {
            userAvaterImg.setBackgroundResource(R.mipmap.touxiang);
        } else {
            NetUtil.getInstance().loadImage(recommendModel.img, userAvaterImg);
        }
        userNameTv.setText(recommendModel.author);
        String time = DateUtil.getStrTime(recommendModel.display_time);
        timeTv.setText(DateUtil.friendlyTime(time));
        lockNumTv.setText(recommendModel.views_num);
        discussImg.setVisibility(View.VISIBLE);
        String content = recommendModel.content;
        // Newlines become <br/> before Html.fromHtml, because HTML rendering treats raw newlines
        // as spaces. For example, "a\nb" shows on two lines.
        String html = StringUtil.StringToColor(content).replace("\n", "<br/>");
        discussTitle.setText(Html.fromHtml(html));
        // The image grid appears only when pic_list is non-null; full-size and thumbnail lists are
        // passed together to ImgAdapter.
        if (recommendModel.pic_list != null) {
            mygv.setVisibility(View.VISIBLE);
            ArrayList<String> imgLists = StringUtil.StringToList(recommendModel.pic_list);//大图数据
            ArrayList<String> smallLists = StringUtil.StringToList(recommendModel.thumb_list);//小图数据
            ImgAdapter imgAdapter = new ImgAdapter(this, imgLists, smallLists);
            mygv.setAdapter(imgAdapter);
        }
       // 1已投 0未投
        if(recommendModel.isVoted.equals("0")){
            voteListAdapter=new VoteListAdapter(VoteDetailActivity.this,recommendModel.options);
            voteLv.setAdapter(voteListAdapter);
        }else{
            votePercentageAdapter=new VotePercentageAdapter(VoteDetailActivity.this,recommendModel);
            voteLv.setAdapter(votePercentageAdapter);
            // Zero-height divider, and the list is made unclickable, unfocusable and disabled, so
            // the item listener cannot send a vote from the results view.
            voteLv.setDividerHeight(0);
            voteLv.setDivider(getResources().getDrawable(R.color.white));
            voteLv.setClickable(false);
            voteLv.setFocusable(false);
            voteLv.setEnabled(false);

        }
        // Both branches set the same dianzanbai icon with bounds from its intrinsic size.
        if (recommendModel.isLike.equals("0")) {//是否点赞
            Drawable drawable = getResources().getDrawable(R.mipmap.dianzanbai);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            praiseNumTv.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.dianzanbai);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            praiseNumTv.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * 描述：获取点赞列表
     */
    private void likelist() {
        // Requests likes of type "1" for this post. An empty msg array hides praise_ll. Otherwise
        // the row shows the names from listToStr plus a suffix: names "A、B" and like_num "5" give
        // "A、B等5人觉得很赞". like_num "0" hides the row even when names came back.
        showProgressDialog();
        Map<String, String> params = new TreeMap<>();
        params.put("id", mPostId);
        params.put("type", "1");
        params.put("time", "" + System.currentTimeMillis() / 1000);
        NetUtil.getInstance().sendGet(this, MyApi.likelist, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dissmissProgress();
                try {
                    if (response.getInt("status") == 1) {
                        JSONArray jsonArray = response.getJSONArray("msg");
                        if (jsonArray.length() == 0) {
                            praise_ll.setVisibility(View.GONE);
                        } else {
                            ArrayList<RecommendModel> recommendModelList = (ArrayList<RecommendModel>) JSONUtil.jsonToBeanList(jsonArray.toString(), RecommendModel.class);
                            String usernames = listToStr(recommendModelList);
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


    // 拼接点赞用户名，超出可用宽度后不再追加
    private String listToStr(ArrayList<RecommendModel> recommendModelList) {
        // Names are appended while the text built so far, measured with praiseNum's paint, is
        // narrower than praise_ll's width minus 150 px. Each check uses the text before the
        // current name, so the name that crosses the limit is still added and later ones are
        // skipped.
        int praiseImgWidth = praise_num_img.getWidth();
        int praiseImgLeftWidth = praise_num_img.getPaddingLeft();
        // Before praise_ll is laid out its width is 0, so the limit is -150 and no names are
        // appended.
        int toall = praise_ll.getWidth() - 150;
        String likeSuffix = "等" + recommendModel.like_num + "人觉得很赞";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < recommendModelList.size(); i++) {
            String userName = recommendModelList.get(i).username;
            // The last name gets no separator. Example with a limit of 300: "" → "A、" (100) →
            // "A、B、" (280) → 280 < 300, so "C" is appended, giving "A、B、C".
            if (i == recommendModelList.size() - 1) {
                // praiseNum's text is overwritten on each pass; likelist sets the final text from
                // the returned string.
                praiseNum.setText(userName + likeSuffix);
                TextPaint textPaint = praiseNum.getPaint();
                float words = textPaint.measureText(sb.toString());
                if (words < toall) {
                    sb.append(userName);
                } else {
                    sb.append("");
                }
            } else {
                praiseNum.setText(userName + likeSuffix);
                TextPaint textPaint = praiseNum.getPaint();
                float words = textPaint.measureText(sb.toString());
                if (words < toall) {
                    sb.append(userName + "、");
                } else {
                    sb.append("");
                }
            }
        }
        // Empty list returns "".
        return sb.toString();
    }

    /**
     * 描述：获取评论列表
     */
    private void commentlist(String sort) {
        // Sends post id, an empty topicId, user, page, pageSize 10, order by created_at and the
        // sort direction. On failure both refresh indicators stop and page is unchanged.
        showProgressDialog();
        Map<String, String> params = new TreeMap<>();
        params.put("postId", mPostId);
        params.put("topicId", "");
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("orderBy", "created_at");
        params.put("sort", sort);
        params.put("time", "" + System.currentTimeMillis() / 1000);
        NetUtil.getInstance().sendGet(this, MyApi.commentlist, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dissmissProgress();
                try {
                    if (response.getInt("status") == 1) {
                        JSONArray jsonArray = response.getJSONArray("msg");
                        List<CommentModel> data = JSONUtil.jsonToBeanList(jsonArray.toString(),
                                CommentModel.class);
                        // Page 1 replaces the list and adapter, stops the head refresh and
                        // advances page. Later pages append instead.
                        if (page == 1) {
                            commentModels = data;
                            commetAdapter = new NewCommetAdapter(VoteDetailActivity.this, commentModels);
                            mylv.setAdapter(commetAdapter);
                            refreshLv.setRefreshing(false);
                            page++;
                            // The callbacks read the commentModels field when invoked, so
                            // positions refer to whatever list is current at tap time.
                            commetAdapter.setCommetOnItemClick(new NewCommetAdapter.CommetOnItemClick() {
                                @Override
                                public void praise(View v, int position) {
                                    TextView textView = v.findViewById(R.id.lock_num_tv);
                                    String commentId = commentModels.get(position).id;
                                    // Logged-in users toggle the comment like; others are sent to
                                    // LoginActivity.
                                    if (UserSp.getInstance().isLogin(VoteDetailActivity.this)) {
                                        commentAddlike(commentId, position);
                                    } else {
                                        Intent intent = new Intent(VoteDetailActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void userimg(View v, int position) {
                                    Intent intent = new Intent(VoteDetailActivity.this, MyMainActivity.class);
                                    intent.putExtra("userId", commentModels.get(position).user_id);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            // An empty page leaves page unchanged, so the next pull-up asks for
                            // the same page again; load-more stops in both cases.
                            if (data.size() != 0 && data != null) {
                                commentModels.addAll(data);
                                commetAdapter.notifyDataSetChanged();
                                page++;
                            } else {
                                ViewUtil.showToast(R.string.no_data);
                            }
                            refreshLv.setLoadMore(false);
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
                refreshLv.setRefreshing(false);
                refreshLv.setLoadMore(false);
            }
        });
    }

    /**
     * 描述：评论
     */
    private void addcomment(String content) {
        // Sends user id, text and the loaded post's id. On status 1 the input is cleared and
        // comments reload from page 1 in the current order, so the new comment is placed by the
        // server's ordering.
        showProgressDialog();
        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("comment", content);
        params.put("postId", recommendModel.id);
        params.put("time", "" + System.currentTimeMillis() / 1000);
        NetUtil.getInstance().sendGet(this, MyApi.addcomment, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dissmissProgress();
                try {
                    if (response.getInt("status") == 1) {
                        ViewUtil.showToast("评论成功");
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
     * 描述：举报接口
     */
    private void postreport() {
        // Sends a fixed message text and shows no progress dialog. Status 1 toasts success, a
        // transport failure toasts failure, and other statuses show nothing.
        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("postId", mPostId);
        params.put("message", "就是要举报");
        params.put("time", "" + System.currentTimeMillis() / 1000);
        NetUtil.getInstance().sendGet(this, MyApi.postreport, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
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
     * 描述：投票
     */
    private void addvoteoption(String voteId, final String optionId, final int position) {
        // The same timestamp goes into both the sign and the params, so both are built from
        // identical values. The request goes through sendFilePost rather than sendGet.
        Map<String, String> params = new TreeMap<>();
        String time = "" + System.currentTimeMillis() / 1000;
        // sortMap rebuilds the four fields (userId, voteId, optionId, time) without sign and feeds
        // them to NetUtil.sort.
        String sign = sortMap(voteId, optionId, time);
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("voteId", voteId);
        params.put("optionId", optionId);
        params.put("time", time);
        params.put("sign", sign);
        NetUtil.getInstance().sendFilePost(VoteDetailActivity.this, MyApi.addvoteoption, params, "", new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // On status 1 the counts update locally without refetching. For example,
                    // vote_count "10" and option vote_num "3" become "11" and "4". Both must be
                    // integer strings, because Integer.parseInt throws NumberFormatException,
                    // which the JSONException catch does not handle.
                    if (response.getInt("status") == 1) {
                        recommendModel.isVoted = "1";//1已投
                        int votecount = Integer.parseInt(recommendModel.vote_count);
                        int vote_num = Integer.parseInt(recommendModel.options.get(position).vote_num);
                        recommendModel.vote_count = (votecount + 1) + "";
                        recommendModel.options.get(position).vote_num = (vote_num + 1) + "";
                        recommendModel.options.get(position).id=optionId;
                        // userVoteId and isVoted "1" are set before the results adapter is built
                        // from recommendModel.
                        recommendModel.userVoteId=optionId;//记录用户投了哪个
                        votePercentageAdapter=new VotePercentageAdapter(VoteDetailActivity.this,recommendModel);
                        voteLv.setAdapter(votePercentageAdapter);
                        voteLv.setDividerHeight(0);
                        voteLv.setDivider(getResources().getDrawable(R.color.white));

                        // Same lock-down as in setView, so a second tap cannot send another vote.
                        voteLv.setClickable(false);
                        voteLv.setFocusable(false);
                        voteLv.setEnabled(false);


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
     * 描述：排序录入数据
     */
    public String sortMap(String voteId, String optionId, String time) {
        // TreeMap orders keys alphabetically (optionId, time, userId, voteId) regardless of
        // insertion order. userId is read from UserSp here and in addvoteoption, so both maps
        // carry the same value.
        Map<String, String> importMap = new TreeMap<>();
        importMap.put("userId", UserSp.getInstance().getUserId(VoteDetailActivity.this));
        importMap.put("voteId", voteId);
        importMap.put("optionId", optionId);
        importMap.put("time", time);
        return NetUtil.sort(importMap);
    }

    /**
     * Senders must use this action, with the post id under the "postId" extra, to trigger a
     * comment reload.
     */
    public static final String VOTE_POST_MSG_BROADCAST_ACTION = "com.garrolia.mgcommunity.activity.votepost.msg";
    public static final String BROADCAST_ACTION_NAME_VOTE_POST_ID = "postId";
    /**
     * Kept in a field so onDestroy can unregister the same instance.
     */
    private BroadcastReceiver mBroadcastReceiver;

    private void initBR() {
        mBroadcastReceiver = new VotePostBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(VOTE_POST_MSG_BROADCAST_ACTION);
        registerReceiver(mBroadcastReceiver, filter);

    }


    /**
     * Reloads from page 1 only when the broadcast's postId equals mPostId; broadcasts for other
     * posts are ignored.
     */
    public class VotePostBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            // equals is called on the extra's value, so the broadcast must carry extras with the
            // "postId" key.
            if (intent.getExtras().getString(BROADCAST_ACTION_NAME_VOTE_POST_ID).equals(mPostId)) {
                loadFirst();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume publishes this screen's id, overwriting any value set by another instance.
        postId = mPostId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still holds this screen's id, so destroying an instance in the
        // background keeps the id of a later-resumed one.
        if (mPostId != null && mPostId.equals(postId)) {
            postId = null;
        }
        // Matches registerReceiver in initBR.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Post like: type "1" with commentId "0". The same endpoint handles comment likes with type
     * "2".
     */
    private void addlike(String postId) {
        showProgressDialog();
        Map<String, String> params = new TreeMap<>();
        params.put("postId", postId);
        params.put("commentId", "0");
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("type", "1");//1帖子 2评论
        params.put("time", "" + System.currentTimeMillis());
        NetUtil.getInstance().sendGet(this, MyApi.addlike, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dissmissProgress();
                try {
                    if (response.getInt("status") == 1) {
                        // The server call is the same for liking and unliking; the local isLike
                        // picks the direction. "0" adds one and sets "1". Otherwise the count
                        // drops by one only if above 0 (for example, "0" stays "0" and isLike
                        // stays "1").
                        if (recommendModel.isLike.equals("0")) {//该帖子没有赞过
                            ViewUtil.showToast("点赞成功");
                            int like_num = Integer.parseInt(recommendModel.like_num);
                            recommendModel.like_num = (like_num + 1) + "";
                            recommendModel.isLike = "1";
                            Drawable drawable = getResources().getDrawable(R.mipmap.dianzanbai);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            praiseNumTv.setCompoundDrawables(drawable, null, null, null);
                            praiseNumTv.setText(recommendModel.like_num);//重新设置点赞数量
                        } else {
                            int like_num = Integer.parseInt(recommendModel.like_num);
                            if (like_num > 0) {
                                ViewUtil.showToast("取消点赞");
                                recommendModel.like_num = (like_num - 1) + "";
                                recommendModel.isLike = "0";
                                praiseNumTv.setText(recommendModel.like_num);
                                Drawable drawable = getResources().getDrawable(R.mipmap.dianzanbai);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                praiseNumTv.setCompoundDrawables(drawable, null, null, null);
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
     * Comment like: position must still point at the same comment when the response arrives. A
     * page-1 reload in between replaces commentModels, so position then refers to the new list.
     */
    private void commentAddlike(String commentId, final int position) {
        showProgressDialog();
        Map<String, String> params = new TreeMap<>();
        params.put("postId", mPostId);
        params.put("commentId", commentId);
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("type", "2");//1帖子 2评论
        params.put("time", "" + System.currentTimeMillis());
        NetUtil.getInstance().sendGet(this, MyApi.addlike, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dissmissProgress();
                try {
                    if (response.getInt("status") == 1) {
                        // Same toggle as addlike, applied to one CommentModel, followed by
                        // notifyDataSetChanged to redraw that row's count.
                        if (commentModels.get(position).isLike.equals("0")) {//该评论没有赞过
                            ViewUtil.showToast("点赞成功");
                            int like_num = Integer.parseInt(commentModels.get(position).like_num);
                            commentModels.get(position).like_num = (like_num + 1) + "";
                            commentModels.get(position).isLike = "1";
                            commetAdapter.notifyDataSetChanged();
                        } else {
                            int like_num = Integer.parseInt(commentModels.get(position).like_num);
                            if (like_num > 0) {
                                ViewUtil.showToast("取消点赞");
                                commentModels.get(position).like_num = (like_num - 1) + "";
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
