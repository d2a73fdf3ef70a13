/*
 * A ViewPager that ignores touch, so pages change only from code such as setCurrentItem, and whose
 * page animations run at a fixed duration. It does this by swapping the pager's internal scroller
 * for FixedSpeedScroller at construction.
 */
package com.elderex.hasantravels.views.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class NonSwipeableViewPager extends ViewPager {

	public NonSwipeableViewPager(Context context) {
        super(context);
        this.initScroller();
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initScroller();
    }

    private void initScroller() {
        try {
            // mScroller is a private field of ViewPager, reached by reflection; if the lookup or
            // assignment fails, the exception is printed and the default scroller stays.
            Field fld = ViewPager.class.getDeclaredField("mScroller");
            fld.setAccessible(true);
            fld.set(this, new FixedSpeedScroller(getContext()));
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false from both touch handlers means the pager neither takes touches from its
        // children nor reacts to drags.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public class FixedSpeedScroller extends Scroller {
        public FixedSpeedScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // ignores the requested duration and always scrolls in 350 ms
            super.startScroll(startX, startY, dx, dy, 350);
        }
    }
}
