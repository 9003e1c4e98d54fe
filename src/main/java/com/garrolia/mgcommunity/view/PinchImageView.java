/*
 * Keeps one Matrix as the image's only transform. fitCenter resets it to fit the view and records
 * that scale as mBaseScale. zoom scales it between that base and MAX_SCALE times the base, and
 * drags translate it. After every zoom or drag, fixBounds shifts the matrix back inside the
 * limits. Touches feed a pinch detector and, while no pinch runs, a detector for drag, double tap
 * and single tap.
 */
package com.garrolia.mgcommunity.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放图片：双指缩放、双击放大/还原、放大后拖动，初始适应控件居中，图片不离开控件边界
 */
public class PinchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    // 适应控件时的缩放比例
    private float mBaseScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super is called because this class's own setScaleType override drops every call.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mMatrix.postTranslate(-distanceX, -distanceY);
                fixBounds();
                return true;
            }

            // The 1.01 margin absorbs float error so a view at base scale counts as not zoomed.
            // The factor base/scale then lands exactly on base, while 2 doubles the scale up to
            // the 4x cap.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // 未放大时放大两倍，否则还原
                zoom(getScale() > mBaseScale * 1.01f ? mBaseScale / getScale() : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap is reported only once it can no longer be a double tap, and it is
                // reported as a normal click on this view.
                return performClick();
            }
        });
    }

    /**
     * 始终用 MATRIX 缩放，忽略外部设置（包括 null）
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 父类构造时 mMatrix 还未初始化
        if (mMatrix != null) {
            fitCenter();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // The gesture detector is skipped during a pinch so two-finger movement does not also
        // drag. Returning true keeps the full event stream coming.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    // 放大后还能拖动时不让 ViewPager 翻页
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = imageRect();
        // The 1px slack ignores rounding: a left edge at -0.5 reports no scrolling to the left, so
        // a parent may take the swipe.
        return rect != null && (direction < 0 ? rect.left < -1 : rect.right > getWidth() + 1);
    }

    private void fitCenter() {
        mMatrix.reset();
        RectF rect = imageRect();
        // Without a drawable of positive intrinsic size, or before the view has a size, the matrix
        // stays identity and mBaseScale becomes 1.
        if (rect != null && getWidth() > 0 && getHeight() > 0) {
            mMatrix.setRectToRect(rect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        mBaseScale = getScale();
        setImageMatrix(mMatrix);
    }

    private void zoom(float factor, float focusX, float focusY) {
        float scale = getScale();
        // With base 0.5, current 1.5 and factor 2, the product 3 is clamped to the cap 2, so the
        // matrix scales by 2/1.5 around the focus point.
        float target = Math.max(mBaseScale, Math.min(scale * factor, mBaseScale * MAX_SCALE));
        mMatrix.postScale(target / scale, target / scale, focusX, focusY);
        fixBounds();
    }

    // 比控件小时居中，比控件大时不露出空白
    private void fixBounds() {
        RectF rect = imageRect();
        if (rect != null) {
            mMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    private static float offset(float start, float end, float size) {
        if (end - start <= size) {
            // When the span fits, the shift centers it: with size 100, the span 10..50 moves by 20
            // to 30..70. When it is larger, a gap at either end is closed: -20..80 moves by 20 to
            // 0..100.
            return (size - end - start) / 2;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }

    private RectF imageRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // The matrix is only changed by CENTER setRectToRect, equal-factor postScale and
        // translations, so scale x is the uniform scale.
        return values[Matrix.MSCALE_X];
    }
}
