/*
 * Holds an id and a picture, both public Strings, with no logic.
 */
package com.garrolia.mgcommunity.model;

public class BgImgModel {
	public String id;
	public String picture;

}
