/*
 * ViewPager whose swiping can be switched off at run time, and whose page changes and touch
 * handling catch their own exceptions. Both touch methods refuse events while paging is off, while
 * there are no child views, or while the adapter has zero pages; a null adapter alone does not
 * block them.
 */
package com.dalvanix.weather.forecast.realtime.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.utility.DebugLog;

public class CustomViewPager extends ViewPager {
    /**
     * Defaults to true. Turning it off blocks only touch paging; setCurrentItem still moves pages
     * from code.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public void setCurrentItem(int i) {
        // Any exception from the base call is logged and dropped, so the page can stay unchanged
        // without the caller knowing.
        try {
            super.setCurrentItem(i);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        try {
            super.setCurrentItem(item, smoothScroll);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            // Touches are refused while paging is off, while there are no child views, or while
            // the adapter has no pages; returning false leaves the event to other views.
            if (!this.pagingEnabled || getChildCount() == 0 || (getAdapter() != null && getAdapter().getCount() == 0)) {
                return false;
            }
            return super.onTouchEvent(motionEvent);
        } catch (Exception e) {
            // A failure while handling the touch is reported as not handled instead of being
            // thrown.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        try {
            // Returning false lets child views receive the gesture instead of the pager taking it
            // over as a swipe.
            if (!this.pagingEnabled || getChildCount() == 0 || (getAdapter() != null && getAdapter().getCount() == 0)) {
                return false;
            }
            return super.onInterceptTouchEvent(motionEvent);
        } catch (Exception e) {
            return false;
        }
    }
}
