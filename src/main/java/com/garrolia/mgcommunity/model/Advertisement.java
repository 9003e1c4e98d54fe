/*
 * Plain holder for one advertisement entry; all eight fields are public Strings.
 */
package com.garrolia.mgcommunity.model;

public class Advertisement {

	public String id;

	public String type;

	public String img;

	public String title;

	public String url;

	public String sort_id;

	public String start_time;

	public String end_time;

}
