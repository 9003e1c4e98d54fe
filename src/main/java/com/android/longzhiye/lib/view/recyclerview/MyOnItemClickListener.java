package com.android.longzhiye.lib.view.recyclerview;

import android.view.View;

/**
 * recyclerview的item回调
 */
public interface MyOnItemClickListener {
    /**
     * 点击某个item回调
     *
     * @param view     点击的view
     * @param position 点击的位置
     */
    void onItemClick(View view, int position);
}
