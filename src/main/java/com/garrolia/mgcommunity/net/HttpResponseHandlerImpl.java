/*
 * Turns the integer status of a server reply into a toast for the user, and status -5 also opens
 * the login screen. Statuses with no case, such as 1, show nothing. Every reply is logged
 * afterwards, and failures are only logged.
 */
package com.garrolia.mgcommunity.net;

import android.content.Intent;

import com.android.longzhiye.lib.net.HttpResponseHandler;
import com.android.longzhiye.lib.util.MyLog;
import com.garrolia.mgcommunity.activity.LoginActivity;
import com.garrolia.mgcommunity.application.MyApplication;
import com.garrolia.mgcommunity.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseHandlerImpl implements HttpResponseHandler {

	private final String TAG = HttpResponseHandlerImpl.class.getSimpleName();
	
	@Override
	public void onSuccess(JSONObject resultJson) {
		// 按返回的状态码提示用户
		try {			
			// getInt throws JSONException when status is missing or not a number; the catch
			// swallows it, so the reply is still logged below.
			switch (resultJson.getInt("status")) {
			case -1:
				ViewUtil.showToast("帐号或密码错误");
				break;
			case -2:
				ViewUtil.showToast("账户不存在");
				break;
			case -3:
				ViewUtil.showToast("参数不全");
				break;
			case -4:
				ViewUtil.showToast("该手机号已注册");
				break;
			case 9:
				ViewUtil.showToast("登陆超时");
				break;
			case 10:
				ViewUtil.showToast("参数异常");
				break;
			case -6:
				ViewUtil.showToast("签名错误");
				break;
			case -8:
				ViewUtil.showToast("验证码失效或错误");
				break;
			case -9:
				ViewUtil.showToast("验证码错误");
				break;
				// Both -200 and 0 show the server's own msg text; without msg, getString throws
				// and no toast appears.
				case -200:
					ViewUtil.showToast(resultJson.getString("msg"));
					break;
			case -5:
				ViewUtil.showToast("请重新登录");
				// NEW_TASK is needed because the application context is not an Activity.
				Intent intent = new Intent(MyApplication.getContext(), LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApplication.getContext().startActivity(intent);
				break;
			case -7:
				ViewUtil.showToast("ip受限");
				break;
			case 11:
				ViewUtil.showToast("昵称已存在");
				break;
			case 0:
				ViewUtil.showToast(resultJson.getString("msg"));
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyLog.d(TAG, resultJson.toString());
	}

	@Override
	public void onFaile(String errorMsg) {
		// A failure is only logged; the user sees no toast.
		MyLog.d(TAG, errorMsg);
	}

}
