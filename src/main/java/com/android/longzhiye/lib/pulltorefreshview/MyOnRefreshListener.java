/*
 * Callbacks for pull-to-refresh, one for the head and one for the foot.
 */
package com.android.longzhiye.lib.pulltorefreshview;

/**
 * 上拉、下拉刷新回调
 */
public interface MyOnRefreshListener {

	public void onHeadRefresh();
	
	public void onFootRefresh();
}
