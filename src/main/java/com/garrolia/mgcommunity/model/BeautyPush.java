package com.garrolia.mgcommunity.model;

/**
 * A received push as stored by BeautyPushDao: the notification's title and alert text, its extras
 * JSON (the "type" and "id" that MyPushReceiver routes on) and the time it arrived, in ms.
 */
public class BeautyPush {
    public Long id;
    public String title;
    public String alert;
    public String extra;
    public Long time;
}
