/*
 * Shows the new-message reminder screen. It sets the layout and title, then looks up the post
 * switch, post reply and comment reply text views; nothing in the shown code reads or changes
 * them.
 */
package com.garrolia.mgcommunity.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.garrolia.mgcommunity.R;

public class MessageTipActivity extends TitleBarBaseActivity{
    private TextView postSwitch;
    private TextView postReply;
    private TextView commentReply;
    @Override
    public int setContentContainer() {
        return R.layout.activity_message_tip;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("新消息提醒");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView(){
        postSwitch = findViewById(R.id.post_switch);
        postReply = findViewById(R.id.post_reply);
        commentReply = findViewById(R.id.comment_reply);
    }
}
