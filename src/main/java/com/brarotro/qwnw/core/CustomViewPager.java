/*
 * Both constructors pass straight to ViewPager; the AttributeSet form is the one layout inflation
 * calls, so removing it would break inflating the pager.
 */
package com.brarotro.qwnw.core;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the full-screen menu images (R.id.pager). It behaves as a plain ViewPager.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
