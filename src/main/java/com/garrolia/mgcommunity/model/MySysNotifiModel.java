package com.garrolia.mgcommunity.model;

/**
 * status holds "0" or "1" as a String, so compare it as text.
 */
public class MySysNotifiModel {
	//状态：0-未读 1-已读
	public String status;
	//创建时间
	public String time_at;
	//内容
	public String content;
	//类别
	public String type;
}
