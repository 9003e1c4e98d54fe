/*
 * Reads and writes the signed-in user's profile, unread counts, chosen interest tags and popup
 * settings in one private SharedPreferences file named "user". The single, lazily created instance
 * holds no state of its own: each call opens the file through the Context it is given, and writes
 * go through apply. Being logged in means only that a user id is stored, so logout removes the id
 * together with the other per-user keys while the tags and popup settings remain.
 */
package com.garrolia.mgcommunity.sharedpreferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.longzhiye.lib.util.ValidateUtil;
import com.garrolia.mgcommunity.activity.LoginActivity;

/**
 * 用户信息，存于一个 SharedPreferences 文件
 */
public class UserSp {

    private static final String NAME = "user";
    private static final String USER_ID = "userId";
    private static final String USER_NAME = "userName";
    private static final String USER_PHONE = "userPhone";
    private static final String USER_GRADE = "userGrade";
    private static final String REPLY_NUM = "replynum";
    private static final String SYSTEM_NUM = "systemnum";
    private static final String TAG_ID = "tagId";
    private static final String TIME = "time";
    private static final String IS_NEED_POP = "isNeedPop";

    /**
     * This is created on the first getInstance call. The synchronized method keeps two threads
     * from each creating one.
     */
    private static UserSp instance;

    public static synchronized UserSp getInstance() {
        if (instance == null) {
            instance = new UserSp();
        }
        return instance;
    }

    /**
     * Android caches SharedPreferences by file name, so every call here gets the same object
     * whichever Context is passed.
     */
    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private String get(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    private void put(Context context, String key, String value) {
        // apply writes to disk in the background, but the new value is visible to the next get
        // straight away.
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * 未登录时为 ""
     */
    public String getUserId(Context context) {
        return get(context, USER_ID, "");
    }

    public void setUserId(Context context, String userId) {
        put(context, USER_ID, userId);
    }

    public String getUserName(Context context) {
        return get(context, USER_NAME, "");
    }

    public void setUsername(Context context, String userName) {
        put(context, USER_NAME, userName);
    }

    public String getUserPhone(Context context) {
        return get(context, USER_PHONE, "");
    }

    public void setUserPhone(Context context, String userPhone) {
        put(context, USER_PHONE, userPhone);
    }

    /**
     * 等级称号
     */
    public String getUserGrade(Context context) {
        return get(context, USER_GRADE, "");
    }

    public void setUserGrade(Context context, String userGrade) {
        put(context, USER_GRADE, userGrade);
    }

    public boolean isLogin(Context context) {
        // Login state depends only on the stored user id. After logout the id falls back to its
        // default, and this turns false.
        return !ValidateUtil.strIsNull(getUserId(context));
    }

    /**
     * 未登录时打开登录界面
     */
    public boolean isLoginAndToLogin(Context context) {
        if (isLogin(context)) {
            return true;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from a non-Activity Context, such as the application Context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // false tells the caller to stop. MainActivity, for example, then keeps its current tab.
        return false;
    }

    /**
     * 退出登录：清除登录用户的信息，兴趣标签等本机设置保留
     */
    public void logout(Context context) {
        // TAG_ID, TIME and IS_NEED_POP survive, so MainActivity does not open the guide again and
        // the popup timing carries over to the next account.
        sp(context).edit().remove(USER_ID).remove(USER_NAME).remove(USER_PHONE).remove(USER_GRADE)
                .remove(REPLY_NUM).remove(SYSTEM_NUM).apply();
    }

    /**
     * 未读回复数，默认 "0"
     */
    public String getReplynum(Context context) {
        return get(context, REPLY_NUM, "0");
    }

    public void setReplynum(Context context, String replynum) {
        put(context, REPLY_NUM, replynum);
    }

    /**
     * 未读系统通知数，默认 "0"
     */
    public String getSystemnum(Context context) {
        return get(context, SYSTEM_NUM, "0");
    }

    public void setSystemnum(Context context, String systemnum) {
        put(context, SYSTEM_NUM, systemnum);
    }

    /**
     * 兴趣标签 id，逗号分隔
     */
    public String getTagId(Context context) {
        return get(context, TAG_ID, "");
    }

    public void setTagId(Context context, String tagId) {
        put(context, TAG_ID, tagId);
    }

    /**
     * 上次弹出签到框的时间（毫秒）
     */
    public long getTime(Context context) {
        // The default 0 means no time has been stored yet.
        return sp(context).getLong(TIME, 0);
    }

    public void setTime(Context context, long time) {
        sp(context).edit().putLong(TIME, time).apply();
    }

    public boolean getIsNeedPop(Context context) {
        // This defaults to true until something stores false.
        return sp(context).getBoolean(IS_NEED_POP, true);
    }

    public void setIsNeedPop(Context context, boolean isNeedPop) {
        sp(context).edit().putBoolean(IS_NEED_POP, isNeedPop).apply();
    }
}
