/*
 * Builds tag views from an adapter, places them in wrapping rows and tracks a multi-selection by
 * position. setAdapter swaps the data-set observer and calls reloadData, which rebuilds every
 * child and attaches one click handler per position. Those handlers flip entries in mChecked and
 * report the ascending selection through OnTagSelectListener. onMeasure and onLayout walk the
 * children with the same wrap test. Selection lives only in mChecked, and nothing here changes the
 * child views' own state.
 */
package com.garrolia.mgcommunity.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式标签布局：按适配器顺序逐行排列标签，一行放不下就换行，第 i 个子 View 即适配器第 i 项。
 * 适配器 notifyDataSetChanged 时重建全部子 View；多选模式下点击标签切换选中。
 */
public class FlowTagLayout extends ViewGroup {

    // 多选
    public static final int FLOW_TAG_CHECKED_MULTI = 2;

    /**
     * Stays 0 until setTagCheckedMode is called, and clicks change nothing unless it equals
     * FLOW_TAG_CHECKED_MULTI.
     */
    private int mTagCheckMode;
    private ListAdapter mAdapter;
    private OnTagSelectListener mOnTagSelectListener;
    // 选中的位置
    private final SparseBooleanArray mChecked = new SparseBooleanArray();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadData();
        }

        @Override
        public void onInvalidated() {
            reloadData();
        }
    };

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTagCheckedMode(int tagCheckMode) {
        mTagCheckMode = tagCheckMode;
    }

    public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
        mOnTagSelectListener = onTagSelectListener;
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first so its later notifications no longer rebuild this
        // layout. Selection is cleared because its positions referred to the old data.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mChecked.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        reloadData();
    }

    private void reloadData() {
        removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // Walks backwards because removeAt shifts later entries down. With positions 1 and 4
        // checked and a new count of 3, only 4 is dropped.
        for (int i = mChecked.size() - 1; i >= 0; i--) {
            if (mChecked.keyAt(i) >= count) {
                mChecked.removeAt(i);
            }
        }
        for (int i = 0; i < count; i++) {
            final int position = i;
            // convertView is null, so the adapter builds a fresh view for every position on each
            // reload.
            View child = mAdapter.getView(i, null, this);
            addView(child);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTagCheckMode == FLOW_TAG_CHECKED_MULTI) {
                        // SparseBooleanArray.get returns false for a missing key, so the first
                        // click on a position checks it and the next clears it.
                        mChecked.put(position, !mChecked.get(position));
                        if (mOnTagSelectListener != null) {
                            mOnTagSelectListener.onItemSelect(FlowTagLayout.this, getSelectedList());
                        }
                    }
                }
            });
        }
    }

    private List<Integer> getSelectedList() {
        List<Integer> list = new ArrayList<>();
        // Scanning upward yields ascending positions. The scan stops at the child count, which
        // after reloadData equals the adapter count.
        for (int i = 0; i < getChildCount(); i++) {
            if (mChecked.get(i)) {
                list.add(i);
            }
        }
        return list;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int width = 0, height = 0, lineWidth = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild subtracts this layout's padding from the child's spec. Child margins
            // are not counted here or in onLayout.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // 放不下就换行
            if (lineWidth > 0 && lineWidth + child.getMeasuredWidth() > maxWidth) {
                // The lineWidth > 0 test keeps a child wider than maxWidth on its own row instead
                // of closing an empty row. With maxWidth 300 and widths 120, 120, 120, the third
                // would make 360, so the 240 row closes and the third starts a new row.
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += child.getMeasuredWidth();
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The widest row plus padding and the summed row heights plus padding go through
        // resolveSize, so an EXACTLY or AT_MOST spec still limits them.
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows break against the laid-out width, and x > paddingLeft plays the part of lineWidth >
        // 0 in onMeasure.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
