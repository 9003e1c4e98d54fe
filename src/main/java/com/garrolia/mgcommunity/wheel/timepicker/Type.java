package com.garrolia.mgcommunity.wheel.timepicker;

/**
 * 选择器显示的滚轮
 */
public enum Type {
    // 年月日时分
    ALL
}
