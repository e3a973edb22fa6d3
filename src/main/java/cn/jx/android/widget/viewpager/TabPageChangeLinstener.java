/*
 * Moves and resizes an indicator view under a row of tabs as the ViewPager scrolls, blending the
 * current tab's position and width with the next tab's by the scroll offset. The indicator is
 * inset on both sides by the first tab's left padding. It is placed on the first tab once the
 * group has laid out.
 */
package cn.jx.android.widget.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

public class TabPageChangeLinstener implements ViewPager.OnPageChangeListener {
    /**
     * First tab's left padding, read once after layout. It stays null if the group had no
     * children, and then indicatorChange does nothing.
     */
    private Integer ffsetX;
    private final ViewGroup mTab_group;
    private final View mIndicator_view;

    public TabPageChangeLinstener(ViewGroup mTab_group,View mIndicator_view) {
        this.mTab_group = mTab_group;
        this.mIndicator_view = mIndicator_view;
        // Posted so it runs after layout, when tab positions and widths are known.
        mTab_group.post(new Runnable() {
            @Override
            public void run() {
                if (mTab_group.getChildCount() > 0) {
                    ffsetX = mTab_group.getChildAt(0).getPaddingLeft();
                }
                indicatorChange(0, 0);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        indicatorChange(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    private void indicatorChange(int position, float positionOffset) {
        if (ffsetX == null) {
            return;
        }
        if (position < mTab_group.getChildCount()) {
            View currentTab = mTab_group.getChildAt(position);
            // On the last page, next and current are the same tab, so the indicator stays put.
            View nextTab = mTab_group.getChildAt(Math.min(position+1, mTab_group.getChildCount() - 1));//最后一页时停在最后一个标签
            // Example: current tab width 100 at x 0, next tab width 140 at x 100, offset 0.5,
            // padding 10; width is 100+20-20=100 and x is 0+50+10=60.
            mIndicator_view.getLayoutParams().width = (int) (currentTab.getWidth()+(nextTab.getWidth()-currentTab.getWidth())*positionOffset-ffsetX*2);
            mIndicator_view.setX(currentTab.getX()+(nextTab.getX()-currentTab.getX())*positionOffset+ffsetX);
            mIndicator_view.requestLayout();
        }

    }


}
