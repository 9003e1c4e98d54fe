package com.garrolia.mgcommunity.model;

/**
 * Flags such as isDouble, retroactive and isCheckin are Strings, not booleans.
 */
public class SignModel {
    //double倍数
    public String isDouble;
    //是否显示补签
    public String retroactive;
    //今日奖励
    public String todayAward;
    //过关金币
    public String grade;
    //是否签到
    public String isCheckin;
    //签到天数
    public String checkin_num;
    //签到返还的金钱
    public String userMoney;
}
