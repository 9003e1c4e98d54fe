/*
 * Hosts the four bottom tabs and switches their fragments inside main_content. The tabs and
 * fragments arrays share indexes 0 to 3, and currentTab holds the visible index. onCreate shows
 * tab 0 and then opens GuideActivity over it when no interest tags are stored. Each onResume
 * either refreshes the unread reply and system counts for a logged-in user, or falls back to tab 0
 * when the user has logged out while tab 3 was showing. Tab 3 can only be chosen through a login
 * check.
 */
package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.util.ValidateUtil;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.api.MyApi;
import com.garrolia.mgcommunity.fragment.CircleFragment;
import com.garrolia.mgcommunity.fragment.FindFragment;
import com.garrolia.mgcommunity.fragment.HomeFragment;
import com.garrolia.mgcommunity.fragment.MyFragment;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * 主界面：底部四个标签 首页、发现、圈子、我的。
 * 还没有选过兴趣标签时先进入引导页，引导结束后回到这里。
 * “我的”需要登录，退出登录后回到首页。
 */
public class MainActivity extends TitleBarBaseActivity implements View.OnClickListener {
    /**
     * The order set in onCreate fixes each tab's index: home 0, find 1, circle 2, my 3. showTab's
     * switch maps those same indexes to fragment types.
     */
    private TextView[] tabs;
    /**
     * showTab fills these lazily. A null slot means that tab has never been shown, so its fragment
     * was never added.
     */
    private Fragment[] fragments = new Fragment[4];
    /**
     * The value -1 means nothing is shown yet, so the first showTab call has no fragment to hide.
     */
    private int currentTab = -1;

    @Override
    public int setContentContainer() {
        return R.layout.activity_main;
    }

    @Override
    public boolean initTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabs = new TextView[]{(TextView) findViewById(R.id.main_home_tv), (TextView) findViewById(R.id.main_find_tv),
                (TextView) findViewById(R.id.main_circle_tv), (TextView) findViewById(R.id.main_my_tv)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // This runs before the guide check, so HomeFragment is already added under GuideActivity
        // and is what the user sees once the guide closes.
        showTab(0);
        if (ValidateUtil.strIsNull(UserSp.getInstance().getTagId(this))) {
            startActivity(new Intent(this, GuideActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (UserSp.getInstance().isLogin(this)) {
            // This runs on every resume, including the return from the guide or login screen. The
            // result only updates UserSp.
            noticeunread();
        } else if (currentTab == 3) {
            showTab(0);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            // For the my tab, isLoginAndToLogin opens the login screen and returns false when
            // logged out, so currentTab stays unchanged. The other three tabs switch without a
            // check.
            if (v == tabs[i] && (i != 3 || UserSp.getInstance().isLoginAndToLogin(this))) {
                showTab(i);
            }
        }
    }

    /**
     * 标签的 Fragment 第一次显示时创建，之后切换只显示、隐藏
     */
    private void showTab(int index) {
        // Tapping the visible tab again does nothing, so no empty transaction is committed.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            // Fragments are hidden rather than removed, so each keeps its view and state between
            // switches.
            transaction.hide(fragments[currentTab]);
        }
        // The first visit adds a new instance. For example, going from 0 to 3 the first time hides
        // HomeFragment and adds MyFragment; going back to 0 hides MyFragment and shows the
        // existing HomeFragment.
        if (fragments[index] == null) {
            switch (index) {
                case 1:
                    fragments[index] = new FindFragment();
                    break;
                case 2:
                    fragments[index] = new CircleFragment();
                    break;
                case 3:
                    fragments[index] = new MyFragment();
                    break;
                // Index 0 lands here.
                default:
                    fragments[index] = new HomeFragment();
                    break;
            }
            transaction.add(R.id.main_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        for (int i = 0; i < tabs.length; i++) {
            // The chosen label gets main_color and the other three are reset to discuss_content.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.main_color : R.color.discuss_content));
        }
        // currentTab is set only after the commit, so the next call hides this fragment.
        currentTab = index;
    }

    /**
     * 未读的回复数和系统通知数，存入 UserSp 供消息界面显示
     */
    private void noticeunread() {
        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("time", System.currentTimeMillis() / 1000 + "");
        // This request shows no progress dialog, because it runs quietly on each resume.
        NetUtil.getInstance().sendGet(this, MyApi.noticeunread, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // The counts are stored as the strings the server sends. Any other status
                    // keeps the previously stored counts.
                    if (response.getInt("status") == 1) {
                        JSONObject msg = response.getJSONObject("msg");
                        UserSp.getInstance().setReplynum(MainActivity.this, msg.getString("replynum"));
                        UserSp.getInstance().setSystemnum(MainActivity.this, msg.getString("systemnum"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaile(String error) {
                // A failed request leaves the stored counts untouched.
                super.onFaile(error);
            }
        });
    }
}
