package com.garrolia.mgcommunity.model;

import java.io.Serializable;

/**
 * Serializable so it can travel in an Intent or Bundle. All its fields are Strings, which keeps
 * that possible.
 */
public class TopicModel implements Serializable {
	// 圈子id
	public String id;
	// 圈子标题
	public String title;
	// 内容
	public String content;
	// 圈子图片
	public String picture;
	// 作者
	public String author;
	// 创建时间
	public String created_at;
	// 分类ID
	public String group_id;
	// 用户ID
	public String user_id;
	// 成员数量
	public String user_num;
	// 分类名字
	public String groupName;
	// 主题帖子数
	public String post_num;

	public String pageTotal;

	public String pageSize;

}
