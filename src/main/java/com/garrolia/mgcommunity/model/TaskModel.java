package com.garrolia.mgcommunity.model;

/**
 * taskStatus is a boolean and defaults to false. displayorder is a String, so sort by parsing it.
 */
public class TaskModel {
    //任务ID
    public String taskid;
    //判断任务完成情况
    public boolean taskStatus;
    //任务类型
    public String type;
    //任务类型代表字段
    public String scriptname;
    //任务名称
    public String name;
    //任务的显示顺序
    public String displayorder;
    //金币等级倍数
    public String gradegold;
    //金币奖励
    public String awardgold;
    //图片类型
    public String icon;
}
