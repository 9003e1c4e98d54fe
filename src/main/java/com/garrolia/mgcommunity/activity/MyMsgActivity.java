/*
 * Shows the message hub with two entries, replies and system notifications, each with a badge fed
 * by a count string kept in UserSp. The badges are filled once in onCreate through initView.
 * Tapping an entry opens its screen, stores "0" as that count and hides the badge at once, so the
 * badge also stays hidden the next time the screen is created.
 */
package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;

/**
 * 消息页
 */
public class MyMsgActivity extends TitleBarBaseActivity implements View.OnClickListener {

    private LinearLayout reply_my_ll;
    private LinearLayout system_notification_ll;
    private TextView msgNumTv;
    private TextView msgPointTv;
    public static int REQUST_CODE_MY_SYS_MSG = 1;

    @Override
    public int setContentContainer() {
        return R.layout.activity_my_msg;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("消息");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        //回复我的
        msgNumTv = findViewById(R.id.msg_num_tv);
        msgPointTv = findViewById(R.id.msg_point_tv);
        reply_my_ll = findViewById(R.id.reply_my_ll);
        system_notification_ll = findViewById(R.id.system_notification_ll);
        reply_my_ll.setOnClickListener(this);
        system_notification_ll.setOnClickListener(this);
        // Both counts are compared with "0" as strings, so UserSp must return non-null values here
        // or equals throws. Any other string, such as "3", is shown as the badge text.
        String replynum = UserSp.getInstance().getReplynum(MyMsgActivity.this);
        String systemnum = UserSp.getInstance().getSystemnum(MyMsgActivity.this);
        if (replynum.equals("0")) {
            msgNumTv.setVisibility(View.GONE);
        } else {
            msgNumTv.setText(replynum);
            msgNumTv.setVisibility(View.VISIBLE);
        }
        if (systemnum.equals("0")) {
            msgPointTv.setVisibility(View.GONE);
        } else {
            msgPointTv.setText(systemnum);
            msgPointTv.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        // Taps on any view other than the two registered rows fall through the switch with no
        // effect.
        switch (v.getId()) {
            case R.id.reply_my_ll:
                Intent intent = new Intent(MyMsgActivity.this, SystemMsgActivity.class);
                startActivity(intent);
                //清空回复数
                UserSp.getInstance().setReplynum(MyMsgActivity.this, "0");
                // The badge is hidden directly because initView runs only from onCreate, so
                // nothing else refreshes it while this screen stays alive.
                msgNumTv.setVisibility(View.GONE);
                break;
            case R.id.system_notification_ll:
                Intent intent1 = new Intent(MyMsgActivity.this, MySysNotificationActivity.class);
                startActivity(intent1);
                //清空系统消息数
                UserSp.getInstance().setSystemnum(MyMsgActivity.this, "0");
                msgPointTv.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUST_CODE_MY_SYS_MSG) {
        }
    }
}
