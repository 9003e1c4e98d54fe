/*
 * Draws a list of strings as rows around the vertical center, with mCurrentItem on the center row
 * and mOffset as the pixel shift of a drag in progress. Moves add into mOffset, and each time it
 * passes half a row, scrollBy steps the index, wrapping when cyclic. On release the offset snaps
 * to 0. The listener fires only if the index differs from the one at touch-down; setItems and
 * setCurrentItem never fire it.
 */
package com.garrolia.mgcommunity.wheel.timepicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：上下拖动选择一项，中间一行为选中项，松手后停在最近的一项
 */
public class WheelView extends View {

    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int index);
    }

    private List<String> mItems = new ArrayList<>();
    private int mCurrentItem;
    private boolean mCyclic;
    private int mNormalColor = Color.GRAY;
    private int mSelectorColor = Color.BLACK;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 拖动中偏离选中项的距离
    private float mOffset;
    private float mLastY;
    private int mDownItem;
    private OnWheelChangedListener mListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public void setItems(List<String> items) {
        mItems = items;
        setCurrentItem(mCurrentItem);
    }

    public void setCurrentItem(int index) {
        // An empty list gives min(index, -1) = -1, raised to 0, so the index is 0 even with no
        // items.
        mCurrentItem = Math.max(0, Math.min(index, mItems.size() - 1));
        mOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setTextColor(int normalColor, int selectorColor) {
        mNormalColor = normalColor;
        mSelectorColor = selectorColor;
        invalidate();
    }

    public void setTextSize(float px) {
        mPaint.setTextSize(px);
        invalidate();
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        mListener = listener;
    }

    private float itemHeight() {
        // Row height is 2.2 times the text size, so 32 px text gives rows of 70.4 px.
        return mPaint.getTextSize() * 2.2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = mItems.size();
        if (size == 0) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        // 文字垂直居中的基线偏移
        float baseline = -(mPaint.ascent() + mPaint.descent()) / 2;
        // Counts the rows needed to cover half the height, plus one. A height of 300 with rows of
        // 70.4 gives 2 + 1 = 3, so seven rows are drawn.
        int half = (int) (centerY / h) + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                // Wraps negative indexes too: -1 with 5 items gives 4.
                index = (index % size + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            mPaint.setColor(i == 0 ? mSelectorColor : mNormalColor);
            // A positive offset, from dragging up, moves every row upward.
            canvas.drawText(mItems.get(index), getWidth() / 2f, centerY + i * h - mOffset + baseline, mPaint);
        }
        mPaint.setColor(mNormalColor);
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, mPaint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mDownItem = mCurrentItem;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up gives a positive distance, which advances toward later
                // items.
                scrollBy(mLastY - event.getY());
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOffset = 0;
                invalidate();
                if (mCurrentItem != mDownItem && mListener != null) {
                    mListener.onChanged(this, mCurrentItem);
                }
                break;
        }
        // Always true, so the view keeps receiving the move and up events of a gesture.
        return true;
    }

    private void scrollBy(float dy) {
        int size = mItems.size();
        if (size == 0) {
            return;
        }
        float h = itemHeight();
        mOffset += dy;
        // Loops so one large move can pass several items. With rows of 70 and dy 120, the index
        // advances twice and the offset ends at -20.
        while (mOffset > h / 2 && (mCyclic || mCurrentItem < size - 1)) {
            mCurrentItem = (mCurrentItem + 1) % size;
            mOffset -= h;
        }
        while (mOffset < -h / 2 && (mCyclic || mCurrentItem > 0)) {
            mCurrentItem = (mCurrentItem - 1 + size) % size;
            mOffset += h;
        }
        // 不循环时两端不能再拖
        if (!mCyclic && (mCurrentItem == 0 && mOffset < 0 || mCurrentItem == size - 1 && mOffset > 0)) {
            mOffset = 0;
        }
        invalidate();
    }
}
