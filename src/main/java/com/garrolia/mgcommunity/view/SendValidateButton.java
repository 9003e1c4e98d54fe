/*
 * Keeps the running CountDownTimer in mTimer, and a non-null mTimer also marks the countdown as
 * active until onFinish clears it.
 */
package com.garrolia.mgcommunity.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 获取验证码按钮：startTickWork 后倒计时 60 秒，期间不可点击，结束后恢复原文字
 */
public class SendValidateButton extends TextView {

    private static final int SECONDS = 60;

    private CharSequence mDefaultText;
    private CountDownTimer mTimer;

    public SendValidateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTickWork() {
        // A second call during the countdown is ignored, so the saved text is never replaced by
        // the countdown label.
        if (mTimer != null) {
            return;
        }
        mDefaultText = getText();
        setEnabled(false);
        setText(SECONDS + "秒后重发");
        mTimer = new CountDownTimer(SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 59,001 ms left shows 60, and 58,999 shows 59.
                setText((millisUntilFinished + 999) / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                mTimer = null;
                setText(mDefaultText);
                setEnabled(true);
            }
        };
        mTimer.start();
    }
}
