/*
 * Holds one vote option's text; content starts as an empty string, not null.
 */
package com.garrolia.mgcommunity.model;

public class VoteSelectModel {
	public String content="";
}
