/*
 * Holds a user's profile, counters, VIP grade, money, location, birthday and interest labels. It
 * and both nested classes are Serializable.
 */
package com.garrolia.mgcommunity.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfo implements Serializable{
	public String id;
	public String username;
	public String mobile;
	public String userId;
	public String email;
	public String sex;
	public String remark;
	public String status;
	public String created_at;
	public String img;
	public String background_image;
	public String post_num;
	public String post_reply;
	public String comment_num;
	public String post_like;
	public String group_num;
	public String join_group_num;
	public String credits;
	public String vip;
	public VipGrade vipGrade;
	public String money;
	
	public String marital_status;
	public String province;
	public String city;
	public ArrayList<LabelModel> interest;
	public String birth_day;
	public String birth_month;
	public String birth_year;
	
	/**
	 * Non-static inner class: building one outside UserInfo needs an enclosing instance, as in
	 * info.new VipGrade(), and serializing it also writes that instance.
	 */
	public class VipGrade implements Serializable
{
		public String integral;
		public String grade; 
		public String name;//称号
	}

	/**
	 * Also an inner class, so it needs an enclosing UserInfo; isSelect starts false.
	 */
	public class LabelModel implements Serializable {
		public String integral;
		public String tagname;
		public String tagid;
		public boolean isSelect;//是否选中
	}

}
