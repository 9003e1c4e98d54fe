package com.garrolia.mgcommunity.model;

/**
 * All ids, including from_id and reply_id, are Strings.
 */
public class SystemMsgModel {


	public String created_at;
	//发布人ID
	public String from_id;
	public String id;
	//发布的缩略图
	public String img;
	//显示的消息
	public String message;
	//推送消息的类型
	public String postType;
	//圈子ID
	public String reply_id;
	//状态
	public String status;
	//类型
	public String type;
	//先发布人的用户名
	public String username;
}
