package com.garrolia.mgcommunity.model;

/**
 * Every field, including money_price, is a String.
 */
public class RecordModel {
	// 兑换记录中的ID
	public String bonus_id;

	// 兑换的商品ID
	public String goods_id;
	// 兑换的名称
	public String name;
	// 商品兑换所需的金币
	public String money_price;
	// 兑换时间显示 两个字段只有一个
	public String bonus_sn;
	/**
	 * Only one of bonus_sn and used_time is set, so display code has to check both.
	 */
	public String used_time;

	// 商品图片地址
    public String link;

}
