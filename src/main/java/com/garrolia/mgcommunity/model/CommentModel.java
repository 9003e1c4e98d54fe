package com.garrolia.mgcommunity.model;

/**
 * Counts, ids and the isLike flag stay Strings, so callers must compare or parse them.
 */
public class CommentModel {
	// 评论id
	public String id;
	// 帖子ID
	public String post_id;
	// 评论内容
	public String comment;
	// 点赞次数
	public String like_num;
	// 评论是否点赞 0-否 大于0-是
	public String isLike;
	// 用户名字
	public String username;
	// 创建时间
	public String created_at;
	// 用户头像
	public String img;
	// 用户ID
	public String user_id;
	// 对象的用户名
	public String author;
	// 评论修改时间
	public String updated_at;

}
