package com.android.longzhiye.lib.net;

import org.json.JSONObject;

/**
 * 根据需要结合使用
 * 
 */
public interface HttpResponseHandler {

	//请求成功
	public void onSuccess(JSONObject jo);

	//请求异常
	public void onFaile(String message);
}
