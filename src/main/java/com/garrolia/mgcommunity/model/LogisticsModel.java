/*
 * Holds a time, a description and ftime as public Strings, with no logic.
 */
package com.garrolia.mgcommunity.model;

public class LogisticsModel {
	//物流时间
	public String time;
	//详细描述
	public String context;
	public String ftime; 
}
