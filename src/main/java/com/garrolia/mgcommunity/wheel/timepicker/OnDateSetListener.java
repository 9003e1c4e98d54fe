/*
 * Called by TimePickerDialog's confirm button just before the dialog dismisses itself.
 */
package com.garrolia.mgcommunity.wheel.timepicker;

/**
 * 点“确定”后回调选中的时间（毫秒）
 */
public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
