/*
 * Lets callers stage display options (scale type, circular crop, corner radii) on a pending Fresco
 * hierarchy and then apply them in one step. Each setter lazily creates the pending
 * GenericDraweeHierarchy through initGenericDraweeHierarchy and returns this, so calls can be
 * chained. build() installs the pending hierarchy with setHierarchy and then clears it. Options
 * set before build() have no visible effect until it runs. A setter called after build() starts
 * from a fresh default hierarchy, not from the installed one.
 */
package com.android.longzhiye.lib.view.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.longzhiye.lib.util.MyLog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 自定义ImageView
 */
public class MyImageView extends SimpleDraweeView {

    private final String TAG = MyImageView.class.getSimpleName();
    /**
     * Pending hierarchy that the setters fill in; it is null when nothing is staged and is reset
     * to null by build().
     */
    private GenericDraweeHierarchy hierarchy;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MyImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    /**
     * Creates a default hierarchy only when none is staged, so chained setters keep adding to the
     * same instance.
     */
    private void initGenericDraweeHierarchy() {
        if (hierarchy == null) {
            hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources()).build();
        }
    }

    public void build() {
        if (hierarchy != null) {
            setHierarchy(hierarchy);
        }
        // Cleared even when nothing was staged, so later setters never change the hierarchy that
        // is already installed.
        hierarchy = null;
    }

    /**
     * 设置显示模式
     *
     * @param scaleType ImageView.ScaleType.CENTER_CROP 等同于 ScalingUtils.ScaleType.CENTER_CROP
     *                  ImageView.ScaleType.FIT_CENTER 等同于 ScalingUtils.ScaleType.FIT_CENTER
     *                  ImageView.ScaleType.FIT_XY     等同于 ScalingUtils.ScaleType.FIT_XY
     */
    public MyImageView setMyScaleType(ImageView.ScaleType scaleType) {
        initGenericDraweeHierarchy();
        // Stays null for every unmapped type, including a null argument, so the staged scale type
        // is left unchanged.
        ScalingUtils.ScaleType draweeScaleType = null;
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            draweeScaleType = ScalingUtils.ScaleType.CENTER_CROP;
        } else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
            draweeScaleType = ScalingUtils.ScaleType.FIT_CENTER;
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            draweeScaleType = ScalingUtils.ScaleType.FIT_XY;
        } else {
            MyLog.d(TAG, "图片缩放类型未进行处理，请选择其他类型");
        }

        if (draweeScaleType != null) {
            hierarchy.setActualImageScaleType(draweeScaleType);
        }
        return this;
    }

    /**
     * 设置为圆形
     */
    public MyImageView setCircular() {
        initGenericDraweeHierarchy();
        // This replaces any rounding set earlier, and setRounding replaces it too, so the last
        // call wins; for example, setCircular().setRounding(8) ends with corner radii of 8.
        hierarchy.setRoundingParams(RoundingParams.asCircle());

        return this;
    }

    /**
     * 设置圆角
     */
    public MyImageView setRounding(float allRounding) {
        // All four corners get the same radius; for example, 8 becomes (8, 8, 8, 8).
        return setRounding(allRounding, allRounding, allRounding, allRounding);
    }

    public MyImageView setRounding(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        initGenericDraweeHierarchy();
        hierarchy.setRoundingParams(new RoundingParams().setCornersRadii(topLeft, topRight, bottomRight, bottomLeft));

        return this;
    }

}
