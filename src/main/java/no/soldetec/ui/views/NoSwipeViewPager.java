package no.soldetec.ui.views;

import ui.widget.FixedDurationScroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A pager whose pages change only from code, through a scroller set by reflection.
 */
public class NoSwipeViewPager extends ViewPager {

	public NoSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // replace ViewPager's scroller field, looked up by name, with a custom scroller
        try {
            Class<?> viewpager = ViewPager.class;
            // The field name must match the ViewPager class in use. If the field is missing or has
            // another type, the exception is printed and the default scroller stays.
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            
            DecelerateInterpolator sInterpolator = new DecelerateInterpolator();
            FixedDurationScroller mScroller = new FixedDurationScroller(getContext(), sInterpolator);
            
            scroller.set(this, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// Never allow swiping to switch between pages
		return false;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
	    // Never allow swiping to switch between pages
		return false;
	}
}
