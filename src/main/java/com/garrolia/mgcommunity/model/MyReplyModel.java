package com.garrolia.mgcommunity.model;

/**
 * type and pic_list are kept as raw Strings and are not split or parsed here.
 */
public class MyReplyModel {
	//帖子ID
	public String id;
	//帖子内容
	public String content;
	//帖子类型  1为文本、2为图片
	public String type;
	// 评论信息
	public String comment;
	//评论ID
	public String cid;
	// 时间
	public String created_at;
	// 评论人名字
	public String username;
	//头像
	public String img;
	// 图片列表
	public String pic_list;
}
