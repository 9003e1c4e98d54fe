/*
 * Callback that FlowTagLayout invokes after each click in multi-select mode.
 */
package com.garrolia.mgcommunity.view;

import java.util.List;

/**
 * 标签选中变化的回调，selectedList 为选中的位置（从小到大）
 */
public interface OnTagSelectListener {
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
