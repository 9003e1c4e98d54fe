/*
 * Holds one circle's display data: name, picture, counts, times, description, moderator and paging
 * values. All are Strings except the int isJoin.
 */
package com.garrolia.mgcommunity.model;

public class MyCircleModel {
	//小组名字
    public String name;
    //小组头像
    public String picture;
    //发帖数
    public String post_num;
    //最后的更新时间
    public String updated_at;
    //今日帖子数量
    public String nowDayNum;
    //成员数量
    public String user_num;
    //话题ID
    public String id;
    //评论数量
    public String comment_num;
    //创建时间
    public String created_at;
    //是否加入圈子 0未加入1已经加入2未登录
    public int isJoin;
	public String title;//小组名字
	public String descript;
	public String sort_id;
	public String recommend;
	public String label;
    /**
     * Paging values travel on each item as Strings and must be parsed before any arithmetic.
     */
    public String pageSize;
	public String pageTotal;
	public String group_category_id;
	public String user_id;
	public String author;//版主
	public String groupInfo;

}
