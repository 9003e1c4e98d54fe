/*
 * Reports one click to the server as a GET to MyApi.addclicks, carrying the click type, the stored
 * user id and the current time.
 */
package com.garrolia.mgcommunity.util;

import android.content.Context;

import com.android.longzhiye.lib.net.NetUtil;
import com.garrolia.mgcommunity.api.MyApi;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;

import java.util.Map;
import java.util.TreeMap;

/**
 * 统计上报
 */
public class NetDataUtil {

    /**
     * 记录一次点击，type：1 广告，3 文章
     */
    public static void addclicks(Context context, int type) {
        // The TreeMap keeps keys sorted (time, type, userId), and the same map goes both into the
        // request and into NetUtil.sort for the fourth argument. Time is in whole seconds, so 1999
        // ms gives 1.
        Map<String, String> params = new TreeMap<>();
        params.put("type", "" + type);
        params.put("userId", UserSp.getInstance().getUserId(context));
        params.put("time", "" + System.currentTimeMillis() / 1000);
        NetUtil.getInstance().sendGet(context, MyApi.addclicks, params, NetUtil.sort(params), new HttpResponseHandlerImpl());
    }
}
