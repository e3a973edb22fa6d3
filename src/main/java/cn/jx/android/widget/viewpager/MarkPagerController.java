/*
 * Keeps a row of dot images inside a ViewGroup in step with a ViewPager, and can also advance the
 * pager automatically. bindView hooks the adapter's data observer and page selection so the dots
 * are rebuilt, bindMarkRes sets the two images, and Build draws the first set. setRun(true) adds a
 * lifecycle observer, a handler and a touch listener. Auto-advance is a loop: a delayed message
 * moves to the next page, the page change rebuilds the dots, and the rebuild queues the next
 * message while isToRun is set. Touches pause the loop, and lifecycle resume and pause start and
 * stop it.
 */
package cn.jx.android.widget.viewpager;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.ViewPager;

//
//ViewPager.SimpleOnPageChangeListener 页面监听（动态改变标记点）
//DataSetObserver                      监听数据变化（动态改变标记点）
//LifecycleEventObserver               生命周期感应，控制轮播的开启与停止
//可以把MarkPagerController 当作一个标记点Adapter，该Adapter可以感应生命周期，Adapter数据更改，页面改变
public class MarkPagerController implements LifecycleEventObserver {

    private final String TAG = MarkPagerController.class.getSimpleName() ;
    private ViewPager mViewPager;
    private ViewGroup mMarkGroup;
    private int selectRes;
    private int unSelectRes;


    /**
     * The adapter must already be set on the pager; otherwise the fields are still stored but
     * nothing is registered and null is returned. On success, this is returned for chaining.
     */
    public MarkPagerController bindView(ViewPager viewPager, ViewGroup markGroup) {
        mViewPager = viewPager;
        mMarkGroup = markGroup;
        if (viewPager.getAdapter() == null)
            return null;

        viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                notifyDataSetChanged();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                notifyDataSetChanged();
            }
        });
        return this;
    }


    //isRun 用于标记当前是否执行
    private boolean isRun,isToRun;
    /**
     * Non-null only after setRun(true) with a LifecycleOwner context; until then, addRunnable and
     * removeRunnable do nothing.
     */
    private Handler runHandler;

    @SuppressLint("HandlerLeak")
    public MarkPagerController setRun(boolean isToRun) {
        this.isToRun = isToRun;
        if (mViewPager != null && isToRun ) {
            // If the context is not a LifecycleOwner, this logs and returns null without creating
            // the handler, so auto-advance never starts.
            if (mViewPager.getContext() instanceof LifecycleOwner) {
                ((LifecycleOwner) mViewPager.getContext()).getLifecycle().addObserver(this);
            }else{
                Log.i(TAG,"Build: viewPager.getContext() is no’t LifecycleOwner");
                return null;
            }
            runHandler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    // Cleared before paging so that the rebuild triggered by the page change can
                    // queue the next message.
                    isRun = false;
                    int index = -1;
                    // Wraps to the start: with 3 pages and current item 2, index becomes 3, which
                    // equals the count, so it turns to 0.
                    if ((index = mViewPager.getCurrentItem() + 1) == mViewPager.getAdapter().getCount())
                        index = 0;
                    mViewPager.setCurrentItem(index,true);
                }
            };
            // DOWN and MOVE cancel the pending advance, and UP and CANCEL queue it again with the
            // full delay. Returning false still lets ViewPager handle the swipe.
            mViewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            removeRunnable();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            addRunnable();
                            break;
                    }
                    return false;
                }
            });
            return this;
        }
        Log.i(TAG,"Build: viewPager.getContext() is no’t LifecycleOwner");
        return this;
    }


    public MarkPagerController bindMarkRes(int selectRes,int unSelectRes) {

        this.selectRes = selectRes;
        this.unSelectRes = unSelectRes;
        return this;
    }
    /**
     * bindView must have run first, since the rebuild uses mMarkGroup and mViewPager.
     */
    public void Build() {
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        mMarkGroup.removeAllViews();
        // With zero or one page, the group stays empty and no advance is queued.
        if (mViewPager.getAdapter() == null || mViewPager.getAdapter().getCount() < 2)
            return;
        int pagerCount = mViewPager.getAdapter().getCount();
        for (int i = 0; i < pagerCount; i++) {
            ImageView imageView = new ImageView(mViewPager.getContext());
            // For example, with current item 1 of 3, the dots get unSelectRes, selectRes,
            // unSelectRes.
            imageView.setImageResource(mViewPager.getCurrentItem() == i ? selectRes : unSelectRes);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 3dp in pixels; density 2 gives 6. The first dot gets only a right margin, the last
            // only a left margin, and middle dots both, so neighbours sit two margins apart with
            // no outer margin. The params are LinearLayout ones.
            int margin = (int) (3 * (mMarkGroup.getContext().getResources().getDisplayMetrics().density));
            if(i==0)
                linearParams.rightMargin = margin;
            else if(i==pagerCount-1)
                linearParams.leftMargin = margin;
            else {
                linearParams.leftMargin = margin;
                linearParams.rightMargin = margin;
            }
            imageView.setLayoutParams(linearParams);
            mMarkGroup.addView(imageView);
        }

        // addRunnable ignores the call while a message is pending, so repeated rebuilds do not
        // stack messages.
        if(isToRun)
            addRunnable();
    }

    //开启runnable轮播
    public void addRunnable() {
        // isRun allows one pending message at a time. The adapter must not be null here.
        if (runHandler != null && !isRun && mViewPager.getAdapter().getCount() > 1) {
            isRun = true;
            runHandler.sendEmptyMessageDelayed(0,3000 );//每页停留3秒
        }
    }

    //停止runnable轮播，进行释放资源
    public void removeRunnable() {
        if (runHandler != null) {
            isRun = false;
            // A null token removes every pending message and callback on this handler.
            runHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 生命周期驱动回调
     *
     * @param source
     * @param event
     */
    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Registered in setRun; resuming restarts the countdown and pausing cancels it.
        switch (event) {
            case ON_RESUME:
                addRunnable();
                break;
            case ON_PAUSE:
                removeRunnable();
                break;
            default:
                break;
        }
    }
}
