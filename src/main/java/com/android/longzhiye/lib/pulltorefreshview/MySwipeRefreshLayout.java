package com.android.longzhiye.lib.pulltorefreshview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * 下拉刷新、上拉加载：下拉调用 onHeadRefresh()，内容（ListView 或 ScrollView）
 * 到底后继续上拉或滚到底部时调用一次 onFootRefresh()，直到 setLoadMore(false)
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

	private MyOnRefreshListener myOnRefreshListener;
	private boolean loadMore;
	private float downY;
	private final int touchSlop;

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (myOnRefreshListener != null) {
					myOnRefreshListener.onHeadRefresh();
				}
			}
		});
		getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				View target = getTarget();
				if (target != null && target.canScrollVertically(-1) && !target.canScrollVertically(1)) {
					footRefresh();
				}
			}
		});
	}

	public void setMyOnRefreshListener(MyOnRefreshListener listener) {
		myOnRefreshListener = listener;
	}

	public void setLoadMore(boolean loadMore) {
		this.loadMore = loadMore;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			View target = getTarget();
			if (downY - ev.getY() > touchSlop && target != null && !target.canScrollVertically(1)) {
				footRefresh();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void footRefresh() {
		if (!loadMore && !isRefreshing() && isEnabled() && myOnRefreshListener != null) {
			loadMore = true;
			myOnRefreshListener.onFootRefresh();
		}
	}

	/**
	 * 内容视图：刷新圈（ImageView）以外的子视图
	 */
	private View getTarget() {
		for (int i = 0; i < getChildCount(); i++) {
			if (!(getChildAt(i) instanceof ImageView)) {
				return getChildAt(i);
			}
		}
		return null;
	}
}
