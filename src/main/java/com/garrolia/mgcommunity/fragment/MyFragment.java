/*
 * Shows the signed-in user's profile page and acts as a hub to the user's other screens. Each time
 * the fragment resumes, it looks up its child views, requests the profile from the server, fills
 * in name, grade, avatar, background, VIP badge and post, reply and circle counts, and sets the
 * unread-message dot from counts stored in UserSp. Clicks on the rows open the matching
 * activities. The about and recommend rows first fetch a URL-encoded link from the server, decode
 * it and open it in the web view activity. The userInfo field is set only by a successful profile
 * response and is handed to the settings and user-data screens, so it is still null there before
 * that response arrives.
 */
package com.garrolia.mgcommunity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.webview.WebViewUtilActivity;
import com.android.longzhiye.lib.fragment.titlebar.TitleBarBaseFragment;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.util.ValidateUtil;
import com.android.longzhiye.lib.view.imageview.MyImageView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.activity.MallActivity;
import com.garrolia.mgcommunity.activity.MyJionCircleActivity;
import com.garrolia.mgcommunity.activity.MyMsgActivity;
import com.garrolia.mgcommunity.activity.MyPublishActivity;
import com.garrolia.mgcommunity.activity.MyReplyPostActivity;
import com.garrolia.mgcommunity.activity.MySettingActivity;
import com.garrolia.mgcommunity.activity.SignInActivity;
import com.garrolia.mgcommunity.activity.TodayTaskActivity;
import com.garrolia.mgcommunity.activity.UserDataActivity;
import com.garrolia.mgcommunity.model.UserInfo;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

public class MyFragment extends TitleBarBaseFragment implements View.OnClickListener{
    private TextView my_msg_point;
    private MyImageView my_bg, myimg;
    private TextView userNameTv, userGradeTv, userSignIn, userDataTv, myPublishTv, myReplyTv, myCircleTv, myMallTv, myGrowthTv, myAboutTv;
    private LinearLayout userDataLl, myPublishLl, myReplyLl, myCircleLl, myMallLl, myGrowthLl, myAboutLl, my_recommend_ll;
    private ImageView my_msg, settingImg, my_grade_img;
    /**
     * Request code used only when the user-data screen is opened for a result; its value is 1.
     */
    public static final int REQUST_CODE_USERNAME = 1;
    /**
     * Null until the first successful profile response; each later successful response replaces it
     * with a freshly parsed object.
     */
    private UserInfo userInfo;
    /**
     * Root view kept from onCreateView so onResume can look up child views again; onResume relies
     * on onCreateView having already run, which the fragment lifecycle ensures.
     */
    private View view;

    @Override
    public int setContentContainer() {
        // Supplies the content layout resource to the base fragment.
        return R.layout.fragment_my;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("我的");
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the root so initView can be called with it on every resume.
        view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        // Hides the left button of the title bar for this page.
        view.findViewById(R.id.titlebar_btn_left).setVisibility(View.GONE);
        my_msg_point = view.findViewById(R.id.my_msg_point);

        my_bg = view.findViewById(R.id.my_bg);
        my_msg = view.findViewById(R.id.my_msg);
        settingImg = view.findViewById(R.id.setting_img);
        myimg = view.findViewById(R.id.myimg);
        userNameTv = view.findViewById(R.id.user_name_tv);
        userGradeTv = view.findViewById(R.id.user_grade_tv);
        userSignIn = view.findViewById(R.id.user_sign_in);

        userDataLl = view.findViewById(R.id.userData_ll);
        userDataTv = view.findViewById(R.id.userData_tv);

        myPublishLl = view.findViewById(R.id.my_publish_ll);
        myPublishTv = view.findViewById(R.id.my_publish_tv);

        myReplyLl = view.findViewById(R.id.my_reply_ll);
        myReplyTv = view.findViewById(R.id.my_reply_tv);

        myCircleLl = view.findViewById(R.id.my_circle_ll);
        myCircleTv = view.findViewById(R.id.my_circle_tv);

        myMallLl = view.findViewById(R.id.my_mall_ll);
        myMallTv = view.findViewById(R.id.my_mall_tv);

        myGrowthLl = view.findViewById(R.id.my_growth_ll);
        myGrowthTv = view.findViewById(R.id.my_growth_tv);

        myAboutLl = view.findViewById(R.id.my_about_ll);
        myAboutTv = view.findViewById(R.id.my_about_tv);
        my_recommend_ll = view.findViewById(R.id.my_recommend_ll);
        my_grade_img = view.findViewById(R.id.my_grade_img);

        // Because initView runs on every resume, the profile and counts are requested again each
        // time the user returns from another screen.
        getuserinfo();
        setView();
        String replyNum = UserSp.getInstance().getReplynum(getActivity());
        String systemNum = UserSp.getInstance().getSystemnum(getActivity());
        // The dot is hidden only when both stored counts are exactly "0"; any other pair, for
        // example "2" and "0", shows it.
        if (replyNum.equals("0") && systemNum.equals("0")) {
            my_msg_point.setVisibility(View.GONE);
        } else {
            my_msg_point.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers this fragment as the click handler for every clickable view; it runs after
     * initView on each resume, so the listeners are attached to the views that were just looked
     * up.
     */
    private void initListener() {
        my_msg.setOnClickListener(this);
        settingImg.setOnClickListener(this);
        myimg.setOnClickListener(this);
        userSignIn.setOnClickListener(this);

        userDataLl.setOnClickListener(this);

        myPublishLl.setOnClickListener(this);

        myReplyLl.setOnClickListener(this);
        myCircleLl.setOnClickListener(this);
        myMallLl.setOnClickListener(this);
        myGrowthLl.setOnClickListener(this);
        myAboutLl.setOnClickListener(this);
        my_recommend_ll.setOnClickListener(this);
        userGradeTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id with no case does nothing.
        switch (v.getId()) {
            case R.id.user_grade_tv:
                // The grade label opens a web page with the points rules, using a fixed title and
                // the integral-rule URL.
                Intent gradeIntent = new Intent(getActivity(), WebViewUtilActivity.class);
                gradeIntent.putExtra("title","积分规则");
                gradeIntent.putExtra("url",MyApi.integralrule);
                startActivity(gradeIntent);
                break;

            case R.id.my_msg:
                Intent intent = new Intent(getActivity(), MyMsgActivity.class);
                startActivity(intent);
                break;

            case R.id.setting_img:
                Intent setingIntent = new Intent(getActivity(), MySettingActivity.class);
                // Passes the current userInfo under the key "userInfo" with a capital I; the
                // receiving screen must read that exact key, and the value is null if the profile
                // request has not succeeded yet.
                setingIntent.putExtra("userInfo", userInfo);
                startActivity(setingIntent);
                break;

            case R.id.user_sign_in:  // 签到
                Intent signInIntent = new Intent(getActivity(), SignInActivity.class);
                startActivity(signInIntent);
                break;

            case R.id.userData_ll:  //用户资料设置
                Intent userDataIntent = new Intent(getActivity(), UserDataActivity.class);
                // This key is lowercase "userinfo", unlike the settings screen's "userInfo".
                userDataIntent.putExtra("userinfo", userInfo);
                // Unlike the other rows, the user-data screen is started for a result, tagged with
                // REQUST_CODE_USERNAME.
                startActivityForResult(userDataIntent, REQUST_CODE_USERNAME);
                break;

            case R.id.my_publish_ll:  //我发表的
                Intent publishIntent = new Intent(getActivity(), MyPublishActivity.class);
                startActivity(publishIntent);
                break;
            case R.id.my_reply_ll:  //我回复的
                Intent replyIntent = new Intent(getActivity(), MyReplyPostActivity.class);
                startActivity(replyIntent);
                break;
            case R.id.my_circle_ll: //我的圈子
                Intent circleIntent = new Intent(getActivity(), MyJionCircleActivity.class);
                startActivity(circleIntent);
                break;
            case R.id.my_mall_ll:  //积分商城
                Intent mallIntent = new Intent(getActivity(), MallActivity.class);
                startActivity(mallIntent);
                break;
            case R.id.my_growth_ll:  //我的成长
                Intent todayTaskIntent = new Intent(getActivity(), TodayTaskActivity.class);
                startActivity(todayTaskIntent);
                break;
            case R.id.my_about_ll: //关于我们
                // Nothing opens right away: aboutlink first fetches the target URL, so no page
                // appears if that request fails or its status is not 1.
                aboutlink();

                break;

            case R.id.my_recommend_ll:
                suggestlink();
                break;


        }

    }

    private void setView() {
        UserSp.getInstance().getUserName(getActivity());
        UserSp.getInstance().getUserGrade(getActivity());
    }

    //获取用户信息
    private void getuserinfo() {
        // The dialog is dismissed in both the failure callback and the success callback, except
        // when the activity is already gone on success.
        showProgressDialog();
        // TreeMap keeps keys in ascending order, so "time" comes before "userId"; the timestamp
        // here is in milliseconds, not seconds as in aboutlink and suggestlink.
        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(getActivity()));
        params.put("time", System.currentTimeMillis() + "");
        NetUtil.getInstance().sendGet(getActivity(), MyApi.getuserinfo, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // The response can arrive after the fragment has been detached; returning early
                // avoids using a null activity for UserSp and view updates.
                if (getActivity() == null) {
                    return;
                }
                dissmissProgress();
                try {
                    // Any status other than 1 leaves the views as they were; a missing "status" or
                    // "msg" throws JSONException, which is caught below.
                    if(response.getInt("status") == 1){
                        JSONObject jsonObject = response.getJSONObject("msg");
                        userInfo = JSONUtil.jsonToBean(jsonObject.toString(), UserInfo.class);
                        userNameTv.setText(userInfo.username);
                        // The grade text is read from UserSp, not from this response.
                        userGradeTv.setText("等级:"+UserSp.getInstance().getUserGrade(getActivity()));
                        // The avatar view is made circular before the image is loaded into it.
                        myimg.setCircular().build();
                        NetUtil.getInstance().loadImage(userInfo.img, myimg);
                        // The background is loaded only when the URL passes
                        // ValidateUtil.strIsNull; otherwise the layout's own background stays.
                        if (!ValidateUtil.strIsNull(userInfo.background_image)) {
                            NetUtil.getInstance().loadImage(userInfo.background_image, my_bg);
                            NetUtil.getInstance().loadImage(userInfo.background_image, my_bg);
                        }
                        UserInfo.VipGrade vipGrade = userInfo.vipGrade;
                        // Only grades "4" and "5" show a badge, each with its own image; any other
                        // grade leaves the badge view's visibility unchanged.
                        switch (vipGrade.grade) {
                            case "4":
                                my_grade_img.setVisibility(View.VISIBLE);
                                my_grade_img.setBackgroundResource(R.mipmap.zuanshi);
                                break;
                            case "5":
                                my_grade_img.setVisibility(View.VISIBLE);
                                my_grade_img.setBackgroundResource(R.mipmap.huangguan);
                                break;
                            default:
                                break;
                        }
                        // Each count is shown in brackets after its label; for example, a post_num
                        // of 12 ends the text with "(12)".
                        myPublishTv.setText("我发表的"+"("+userInfo.post_num+")");
                        myReplyTv.setText("我回复的"+"("+userInfo.comment_num+")");
                        myCircleTv.setText("我的圈子"+"("+userInfo.group_num+")");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaile(String error) {
                super.onFaile(error);
                // On failure, only the dialog is dismissed, and the views keep whatever they
                // showed before.
                dissmissProgress();
            }
        });
    }



    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up and listeners set on every resume, not once at creation.
        initView(view);
        initListener();

    }

    //关于我们
    private void aboutlink (){
        Map<String, String> params = new TreeMap<>();
        // Seconds since the epoch; for example, 123456789 ms divided by 1000 gives "123456".
        params.put("time", System.currentTimeMillis()/1000+"");
        NetUtil.getInstance().sendGet(getActivity(), MyApi.abountlink, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // The activity check is part of the status test, so a detached fragment starts
                    // nothing.
                    if(response.getInt("status") == 1 && getActivity() != null){
                        String msg = response.getString("msg");
                        try {
                            // The server sends the link URL-encoded; decoding turns, for example,
                            // "a%2Fb" into "a/b" before it is passed as the web view's URL.
                            String decode = URLDecoder.decode(msg, "utf-8");
                            Intent webIntent = new Intent(getActivity(), WebViewUtilActivity.class);
                            webIntent.putExtra("url",decode);
                            webIntent.putExtra("title", "关于她们说");
                            startActivity(webIntent);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaile(String error) {
                // Failure is ignored here; no dialog was shown, so there is nothing to dismiss.
                super.onFaile(error);
            }
        });
    }

    //推荐下载链接
    private void suggestlink () {
        // It works the same way as aboutlink, differing only in the endpoint and the page title.
        Map<String, String> params = new TreeMap<>();
        params.put("time", System.currentTimeMillis()/1000+"");
        NetUtil.getInstance().sendGet(getActivity(), MyApi.suggestlink, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if(response.getInt("status") == 1 && getActivity() != null){
                        String msg = response.getString("msg");
                        try {
                            String decode = URLDecoder.decode(msg, "utf-8");
                            Intent webIntent = new Intent(getActivity(), WebViewUtilActivity.class);
                            webIntent.putExtra("url",decode);
                            webIntent.putExtra("title", "推荐姐妹下载她们说");
                            startActivity(webIntent);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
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
}
