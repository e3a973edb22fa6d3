/*
 * Swaps ViewPager's private scroller by reflection for a FixedSpeedScroller that uses an
 * AccelerateInterpolator and a duration of 400, so animated page changes run through that
 * scroller. If the field lookup or assignment fails, the exception is swallowed and the pager
 * keeps its own scroller.
 */
package cn.jx.android.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

//通过反射替换ViewPager的滑动器，固定页面切换时长
public class JXViewPager extends ViewPager {
    public JXViewPager(@NonNull Context context) {
        super(context);
        init();
    }

    public JXViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        try {
            // The name must match the private field in androidx ViewPager. Both constructors call
            // this after super, so the scroller the parent created is overwritten.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            // 创建新的滑动速率值得滑动器
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(), new AccelerateInterpolator());
            scroller.setmDuration(400);// 设置切换时长
            mScroller.set(this, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }
    }

}
