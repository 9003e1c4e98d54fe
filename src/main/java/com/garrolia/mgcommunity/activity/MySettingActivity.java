/*
 * Settings screen that shows and toggles two per-user switches, post reply and post like, and
 * offers message-tip settings and logout. Their starting state comes from the UserInfo passed as
 * the "userInfo" extra. Each tap sends both values to MyApi.userconfig, then flips the local field
 * and icon. Logout clears the stored login and opens LoginActivity for a result, and whatever that
 * result is, the screen returns to MainActivity.
 */
package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.view.dialog.CustomDialog;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.UserInfo;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

/**
 * 设置页
 */
public class MySettingActivity extends TitleBarBaseActivity implements View.OnClickListener {
    private LinearLayout newMsgTipLl;
    private TextView pattern3g;
    private LinearLayout logoutTv;
    private CustomDialog dialog;
    private TextView postSwitch;
    private TextView postReply;
    private TextView commentReply;
    /**
     * Received from the launching intent and changed in place as the switches flip. It is the only
     * record here of the current switch values.
     */
    UserInfo userInfo;
    public static final int REQUEST_CODE_SELECT_LOGIN = 1;

    @Override
    public int setContentContainer() {
        return R.layout.activity_my_setting;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("设置");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
    }

    private void initView() {
        // The caller must supply a "userInfo" extra with non-null post_reply and post_like, since
        // both are read with equals right away.
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        newMsgTipLl = findViewById(R.id.new_msg_tip_ll);
        pattern3g = findViewById(R.id.pattern_3g);
        logoutTv = findViewById(R.id.logout_ll);
        postSwitch = findViewById(R.id.post_switch);
        postReply = findViewById(R.id.post_reply);
        commentReply = findViewById(R.id.comment_reply);
        // Only "0" shows the closed icon; any other value shows the open one.
        if (userInfo.post_reply.equals("0")) {
            postSwitch.setBackgroundResource(R.mipmap.ic_guanbi);
        } else {
            postSwitch.setBackgroundResource(R.mipmap.kaiqi);
        }
        if (userInfo.post_like.equals("0")) {
            commentReply.setBackgroundResource(R.mipmap.ic_guanbi);
        } else {
            commentReply.setBackgroundResource(R.mipmap.kaiqi);
        }

    }

    private void initListener() {
        newMsgTipLl.setOnClickListener(this);
        pattern3g.setOnClickListener(this);
        logoutTv.setOnClickListener(this);
        postSwitch.setOnClickListener(this);
        commentReply.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_switch:  //帖子回复开关
                // Sends the new reply value with the unchanged like value, since userconfig always
                // sends both. The field and icon change at once, not after the server answers.
                if (userInfo.post_reply.equals("0")) {
                    userconfig(userInfo.post_like, "1");
                    userInfo.post_reply = "1";
                    postSwitch.setBackgroundResource(R.mipmap.kaiqi);
                } else {
                    userconfig(userInfo.post_like, "0");
                    userInfo.post_reply = "0";
                    postSwitch.setBackgroundResource(R.mipmap.ic_guanbi);

                }
                break;
            case R.id.comment_reply: //帖子点赞开关
                // Works like the reply switch with the roles swapped: the new like value goes
                // first and the current reply value is kept.
                if (userInfo.post_like.equals("0")) {
                    userconfig("1", userInfo.post_reply);
                    userInfo.post_like = "1";
                    commentReply.setBackgroundResource(R.mipmap.kaiqi);
                } else {
                    userconfig("0", userInfo.post_reply);
                    userInfo.post_like = "0";
                    commentReply.setBackgroundResource(R.mipmap.ic_guanbi);

                }
                break;
            case R.id.new_msg_tip_ll:
                Intent intent = new Intent(this, MessageTipActivity.class);
                startActivity(intent);
                break;
            case R.id.logout_ll:
                // A new dialog is built on each tap and kept in the field so the button listeners
                // can dismiss it.
                dialog = new CustomDialog(this, 1);
                dialog.setTitle("");
                dialog.setContextText("确定退出登录?");
                dialog.setLeftButton(R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //清除登录信息
                        UserSp.getInstance().logout(MySettingActivity.this);
                        // Login data is cleared before LoginActivity starts, so the session is
                        // gone even if the user backs out of login.
                        Intent intent = new Intent(MySettingActivity.this, LoginActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_SELECT_LOGIN);
                        dialog.dismiss();
                    }
                });
                dialog.setRightButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so returning from LoginActivity in any way leads to
        // MainActivity. FLAG_ACTIVITY_CLEAR_TOP clears any activities that sit above an existing
        // MainActivity in the task.
        if (requestCode == REQUEST_CODE_SELECT_LOGIN) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    //功能设置
    /**
     * @param postlike  点赞开关
     * @param postreply 回复开关
     */
    private void userconfig(String postlike, String postreply) {
        // The progress dialog is dismissed in both onSuccess and onFaile. The response body is not
        // read, so a refusal from the server does not undo the local toggle.
        showProgressDialog();
        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("post_like", postlike + "");
        params.put("post_reply", postreply + "");
        // Unix time in whole seconds.
        params.put("time", System.currentTimeMillis() / 1000 + "");
        NetUtil.getInstance().sendGet(this, MyApi.userconfig, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dissmissProgress();
            }

            @Override
            public void onFaile(String error) {
                super.onFaile(error);
                dissmissProgress();
            }
        });
    }

}
