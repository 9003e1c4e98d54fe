/*
 * Holds a topic's picture, title, creation time, description, link and paging values as plain
 * Strings.
 */
package com.garrolia.mgcommunity.model;

/**
 * 话题详情信息的内容
 * 
 */
public class TopicDetailModel {
	// 圈子图片
	public String picture;

	// 圈子名称
	public String title;

	// 话题创建时间
	public String created_at;

	// 描述内容
	public String descr;

	public String link;

	public String pageTotal;
	public String pageSize;
}
