package com.garrolia.mgcommunity.model;

/**
 * A saved post draft as stored by MyPostDao: the circle it is for, its text, its picture paths as
 * a JSON array string and the time it was saved, in ms.
 */
public class MyPost {
    public Long id;
    public String circleId;
    public String content;
    public String pictures;
    public Long time;
}
