/*
 * A ViewPager that by default does not take touch events away from its children, so child views
 * keep their gestures. setTouchSlide(true) restores ViewPager's normal interception.
 */
package cn.jx.android.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class TabViewPager extends ViewPager {
    public TabViewPager(@NonNull Context context) {
        super(context);
    }

    public TabViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 控制当前TabViewPager是否拦截触摸事件，默认不拦截
     */
    private boolean isTouchSlide = false;

    public void setTouchSlide(boolean isTouchSlide) {
        this.isTouchSlide = isTouchSlide;
    }

    /**
     * isTouchSlide为false时不拦截事件，事件交给子View处理
     *
     * @param ev
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns false when disabled, so children keep the events. Events that no child consumes
        // still reach onTouchEvent, so the pager can still be dragged there.
        if (isTouchSlide)
            return super.onInterceptTouchEvent(ev);
        else
            return isTouchSlide;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
