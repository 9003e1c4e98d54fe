/*
 * Pairs an int image id with a String name; it has no behavior.
 */
package com.garrolia.mgcommunity.model;

public class FindImageModel {
	public int imageId;
	public String name;
}
