/*
 * Empty class with no fields or methods; it holds no vote data.
 */
package com.garrolia.mgcommunity.model;

public class VoteModel {

}
