/*
 * Holds a title, picture, link and paging values as public Strings.
 */
package com.garrolia.mgcommunity.model;

public class TestModel {

	public String title;
	
	// 图像的支持
	public String picture;
	// 图像的连接地址
	public String link;



	public String pageTotal;
	public String pageSize;

}
