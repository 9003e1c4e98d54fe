/*
 * Wraps one web-page share. getInstance stores the link, title, text and thumbnail, and
 * performShare hands them to the share library for the chosen platform. Its result callback shows
 * a toast and reports the share with a GET to MyApi.addshare.
 */
package com.garrolia.mgcommunity.util;

import android.app.Activity;

import com.android.longzhiye.lib.net.NetUtil;
import com.garrolia.mgcommunity.api.MyApi;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.TreeMap;

/**
 * 分享网页到微信好友或朋友圈；分享成功后告诉服务器
 */
public class UmengShareUtils {

    private final String url;
    private final String title;
    private final String text;
    private final String imageUrl;

    private UmengShareUtils(String url, String title, String text, String imageUrl) {
        this.url = url;
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
    }

    /**
     * @param imageUrl 缩略图，相对路径补上上传目录
     */
    public static UmengShareUtils getInstance(Activity activity, String url, String title, String text, String imageUrl) {
        // Each call builds a new instance, and the activity argument is not used here. A null
        // thumbnail stays null rather than going through NetUtil.imageUrl.
        return new UmengShareUtils(url, title, text, imageUrl == null ? null : NetUtil.imageUrl(imageUrl));
    }

    /**
     * @param type    1 帖子，3 投票，4 话题，5 圈子，6 个人主页
     * @param groupId 圈子 id，没有时为 "0"
     */
    public void performShare(SHARE_MEDIA platform, final Activity activity, final String type, final String groupId) {
        new ShareAction(activity).setPlatform(platform).withWeb(url, title, text, imageUrl)
                .setCallback(new ShareAction.Listener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        ViewUtil.showToast("分享成功");
                        // The report is sent only from onResult, so it depends on the share
                        // library calling that method. type and groupId are passed through
                        // unchanged.
                        addShare(activity, type, groupId);
                    }
                }).share();
    }

    private void addShare(Activity activity, String type, String groupId) {
        // The TreeMap sorts the keys (groupId, time, type, userId) before the map and
        // NetUtil.sort's result are sent. Time is in whole seconds.
        Map<String, String> params = new TreeMap<>();
        params.put("type", type);
        params.put("groupId", groupId);
        params.put("userId", UserSp.getInstance().getUserId(activity));
        params.put("time", "" + System.currentTimeMillis() / 1000);
        NetUtil.getInstance().sendGet(activity, MyApi.addshare, params, NetUtil.sort(params), new HttpResponseHandlerImpl());
    }
}
