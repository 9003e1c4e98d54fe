/*
 * Subclass of the library tab strip that adds nothing; it provides only the two-argument
 * constructor used when inflating from XML.
 */
package com.garrolia.mgcommunity.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 页签栏，交给 com.astuetz:pagerslidingtabstrip
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
