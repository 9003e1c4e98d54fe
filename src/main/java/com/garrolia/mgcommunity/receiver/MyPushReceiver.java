/*
 * Handles JPush broadcasts. Registration and custom messages are only logged, a received
 * notification logs its fields, and an opened notification is routed by the integer type in its
 * extras JSON. Types 1 and 3 go to CirclePostDetailActivity, 2 to VoteDetailActivity and 4 to
 * MySysNotificationActivity. If that screen is the top activity, and for posts and votes its
 * static postId matches the pushed id, only its broadcast is sent; otherwise the screen starts in
 * a new task and the broadcast follows.
 */
package com.garrolia.mgcommunity.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.android.longzhiye.lib.util.MyLog;
import com.garrolia.mgcommunity.activity.CirclePostDetailActivity;
import com.garrolia.mgcommunity.activity.MySysNotificationActivity;
import com.garrolia.mgcommunity.activity.VoteDetailActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushReceiver extends BroadcastReceiver {
	private static final String TAG = MyPushReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// The log below calls bundle.toString(), so each intent handled here must carry extras.
		Bundle bundle = intent.getExtras();
		MyLog.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + bundle.toString());
		// Each branch compares the action with one JPush constant, so at most one branch runs; any
		// other action is only logged.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			MyLog.d(TAG, "JPush用户注册成功");
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			MyLog.d(TAG, "接受到推送下来的自定义消息:"+bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			MyLog.d(TAG, "接受到推送下来的通知");
			bundle.getString(JPushInterface.EXTRA_EXTRA);
			// Only logs the notification's fields; nothing is shown, stored or opened.
			receivingNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			MyLog.d(TAG, "用户点击打开了通知");
			// customMsg does all routing for the opened notification before openNotification
			// parses the same extras.
			customMsg(context,bundle);
			openNotification(context, bundle);
		} else {
			MyLog.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * 点击展开通知或者接收到通知时触发
	 */
	private void receivingNotification(Context context, Bundle bundle) {
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		MyLog.d(TAG, " title : " + title);
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		MyLog.d(TAG, "message : " + message);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		MyLog.d(TAG, "extras : " + extras);
	}

	/**
	 * 用户点击打开了通知
	 */
	private void openNotification(Context context, Bundle bundle) {
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		try {
			// Malformed extras make the constructor throw; catching Exception keeps the receiver
			// from crashing.
			new JSONObject(extras).optString("myKey");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自定义消息
	 */
	private void customMsg(Context context, Bundle pushBundle) {
		String title = pushBundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		MyLog.d(TAG, " title : " + title);
		String message = pushBundle.getString(JPushInterface.EXTRA_ALERT);
		MyLog.d(TAG, "message : " + message);
		String extra = pushBundle.getString(JPushInterface.EXTRA_EXTRA);
		MyLog.d(TAG, "extra : " + extra);
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Since Android 5.0 this returns only this app's own tasks. The top activity's class name
		// decides between signalling the open screen and starting a new one. With no task of the
		// app's own (swiped out of recents) the list is empty and every type starts its screen.
		List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
		// A missing task and a null topActivity both end as an empty className, so the equals
		// checks below never meet null.
		ActivityManager.RunningTaskInfo topTask = runningTasks.isEmpty() ? null : runningTasks.get(0);
		ComponentName component = topTask == null ? null : topTask.topActivity;
		String className = component == null ? "" : component.getClassName();
		MyLog.d(TAG, className);
		try {
			// Malformed extras throw JSONException, which is caught at the end, so nothing opens.
			JSONObject jo = new JSONObject(extra);
			// getString returns a JSON number as text, so type may be a string or a number.
			// {"type":"1","id":"42"} takes case 1, while "abc" makes parseInt throw
			// NumberFormatException, which the JSONException catch does not handle.
			int type = Integer.parseInt(jo.getString("type"));
			switch (type) {
			case 1:
				// 跳转到帖子详情
				if (CirclePostDetailActivity.postId != null && CirclePostDetailActivity.postId.equals(jo.getString("id"))&&"com.garrolia.mgcommunity.activity.CirclePostDetailActivity".equals(className)) {
					Intent postDetail = new Intent();
					// Carries the pushed id under postId to whatever receiver is registered for
					// this action.
					postDetail.setAction("com.garrolia.mgcommunity.activity.post.msg");
					Bundle bd = new Bundle();
					bd.putString("postId", jo.getString("id"));
					postDetail.putExtras(bd);
					context.sendBroadcast(postDetail);
				}else{
					
					Intent intent = new Intent(context, CirclePostDetailActivity.class);
					Bundle bd = new Bundle();
					bd.putString("postId", jo.getString("id"));
					intent.putExtras(bd);
					// Required to start an Activity from a receiver's Context, which is not an
					// Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

					// 发送广播
					Intent msg = new Intent();
					// Sent in both branches, so listeners on this action hear of every post push,
					// whether or not a screen was started.
					msg.setAction("com.garrolia.mgcommunity.activity.post.msg");
					Bundle msgBundle = new Bundle();
					msgBundle.putString("postId", jo.getString("id"));
					msg.putExtras(msgBundle);
					context.sendBroadcast(msg);
				}
				break;
			case 2:
				// 跳转到投票详情
				if (VoteDetailActivity.postId != null&& VoteDetailActivity.postId.equals(jo.getString("id"))&&"com.garrolia.mgcommunity.activity.VoteDetailActivity".equals(className)) {
					Intent postDetail = new Intent();
					// Only receivers whose filter includes this votepost action get it, not those
					// listening for the post action.
					postDetail.setAction("com.garrolia.mgcommunity.activity.votepost.msg");
					Bundle bd = new Bundle();
					bd.putString("postId", jo.getString("id"));
					postDetail.putExtras(bd);
					context.sendBroadcast(postDetail);
				} else {
					
					Intent intent = new Intent(context, VoteDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("postId", jo.getString("id"));
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					
					Intent msg = new Intent();
					msg.setAction("com.garrolia.mgcommunity.activity.votepost.msg");
					Bundle msgBundle= new Bundle();
					msgBundle.putString("postId", jo.getString("id"));
					msg.putExtras(msgBundle);
					context.sendBroadcast(msg);
				}
				break;
			// The app has no chat screen: the id is a post id, which CirclePostDetailActivity opens
			// or, when that post is already on top, refreshes through the post action.
			case 3:
				// 跳转到聊天

				if (CirclePostDetailActivity.postId != null && CirclePostDetailActivity.postId.equals(jo.getString("id"))&&"com.garrolia.mgcommunity.activity.CirclePostDetailActivity".equals(className)) {
					Intent chatMsg = new Intent();
					chatMsg.setAction("com.garrolia.mgcommunity.activity.post.msg");
					Bundle chatBundle = new Bundle();
					chatBundle.putString("postId", jo.getString("id"));
					chatMsg.putExtras(chatBundle);
					context.sendBroadcast(chatMsg);
				}else {

					Intent intent = new Intent(context, CirclePostDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("postId", jo.getString("id"));
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

					// 发送广播
					Intent msg = new Intent();
					msg.setAction("com.garrolia.mgcommunity.activity.post.msg");
					Bundle msgBundle = new Bundle();
					msgBundle.putString("postId", jo.getString("id"));
					msg.putExtras(msgBundle);
					context.sendBroadcast(msg);
				};
				break;
			// Needs no id. The list screen is opened or signalled with its own action and no extras.
			case 4:
				// 跳转到个人消息列表
				if ("com.garrolia.mgcommunity.activity.MySysNotificationActivity".equals(className)) {
					// 发送广播
					Intent msg = new Intent();
					// No id is compared here: being the top activity is enough to signal the open
					// list instead of starting another.
					msg.setAction(MySysNotificationActivity.SYSTEM_MSG_BROADCAST_ACTION);
					context.sendBroadcast(msg);
				} else {
					// Started without extras, unlike the post and vote screens.
					Intent intent = new Intent(context, MySysNotificationActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					
					Intent msg = new Intent();
					msg.setAction(MySysNotificationActivity.SYSTEM_MSG_BROADCAST_ACTION);
					context.sendBroadcast(msg);
				}
				break;
			// Unknown types, such as 5, end here with nothing opened or broadcast.
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
	}
}
