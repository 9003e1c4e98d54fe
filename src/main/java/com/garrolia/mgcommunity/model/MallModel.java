/*
 * Holds one mall item, the user's money and paging counts, all as public Strings.
 */
package com.garrolia.mgcommunity.model;

public class MallModel {
	public String userMoney;
	//兑换的商品ID
	public String id;
	//商品图片地址
	public String picture;
	//商品名称
	public String name;
	//商品兑换所需的金币
	public String money_price;

	public String link;

	public String pageTotal;
	public String pageSize;
}
