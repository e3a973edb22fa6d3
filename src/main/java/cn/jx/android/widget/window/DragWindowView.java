/*
 * A floating window that follows the finger and, when released after a drag, slides to the nearer
 * left or right screen edge. The content view's touch listener passes raw pointer deltas to
 * updateLayout, which shifts the window's layout params and pushes them to the window manager. On
 * release, viewNearEdge animates x to the chosen edge through that same path and stores the edge
 * and y in preferences. show reads these values back, so a reopened window returns to its last
 * side and height.
 */
package cn.jx.android.widget.window;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.LayoutRes;

import cn.jx.android.util.PreferenceUtil;

public abstract class DragWindowView extends WindowView implements View.OnTouchListener
{
    /**
     * Runtime simple class name, so each subclass builds its own preference keys and keeps its own
     * saved position.
     */
    private  final String TAG = getClass().getSimpleName();
    private final String PREF_TOUCH_DRAG_X = TAG + "touch.drag.x";
    private final String PREF_TOUCH_DRAG_Y = TAG + "touch.drag.y";
    private final String PREF_TOUCH_DRAG_NEAR = TAG + "touch.drag.near";

    /**
     * Raw pointer position at the previous touch event; each move applies only the change since
     * then.
     */
    private int mLastX;
    private int mLastY;
    /**
     * Raw position at ACTION_DOWN, compared on release to tell a drag from a tap.
     */
    private int mStartX;
    private int mStartY;
    private Handler mHandler;
    /**
     * Screen size in pixels, read once in initView; the width sets the snap midpoint and the
     * animation speed.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Set by each snap, saved to preferences and restored in show, where a missing value defaults
     * to 1.
     */
    private int mNearEdge = 0; //0 left 1 right
    private boolean needNearEdge = true; // 是否需要靠边

    @Override
    public View initContentView(Context context)
    {
        // Inflated with no parent, so the layout root's own layout attributes are ignored and the
        // window manager supplies the params on show.
        View root = LayoutInflater.from(context).inflate(initLayout(), null, false);
        initView(root);
        return root;
    }

    @LayoutRes
    public abstract int initLayout();

    protected void initView(View root) {
        mHandler = new Handler();

        Context context = root.getContext();
        // Size is read only while unset, so a repeated initView keeps the first measurement.
        if(mScreenHeight <= 0)
        {
            mScreenHeight = context.getResources().getDisplayMetrics().heightPixels - 2;
            mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        root.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // true once the release ends a drag, which consumes the event
        boolean isDragged = false;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // A new touch stops a snap still in progress, so the finger and the animator never
                // move the window at the same time.
                if (valueAnimator != null)
                {
                    valueAnimator.cancel();
                }

                mStartX = mLastX = (int) event.getRawX();
                mStartY = mLastY = (int) event.getRawY();
            }
            break;

            case MotionEvent.ACTION_MOVE:
            {
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                // Moves by the delta since the last event: last x 300 and now 310 moves the window
                // 10 px right.
                updateLayout(rawX - mLastX, rawY - mLastY);
                mLastX = rawX;
                mLastY = rawY;
            }
            break;

            case MotionEvent.ACTION_UP:
            {
                float x = event.getRawX();
                float  y = event.getRawY();
                // More than 10 px from the down point on either axis counts as a drag; a smaller
                // wobble stays a tap and the event is left unconsumed.
                if(Math.abs(x - mStartX) > 10 || Math.abs(y - mStartY) > 10)
                    isDragged = true;
                if(isDragged && needNearEdge)
                    viewNearEdge();
            }
            break;

            default:
                break;
        }
        return isDragged;
    }

    /**
     * 悬浮窗靠最近的边缘停留
     */

    private ValueAnimator valueAnimator;
    /**
     * Compares the view's centre with the screen midpoint. On a 1080 px screen with a 100 px view,
     * x 400 gives 450 ≤ 540 and snaps to x 0, while x 500 gives 550 and snaps to 980.
     */
    private void viewNearEdge() {
        final WindowManager.LayoutParams params = (WindowManager.LayoutParams) getContentView().getLayoutParams();
        int targetX;

        if (params.x + getContentView().getWidth() / 2 <= mScreenWidth / 2)
        {
            targetX = 0;
            mNearEdge = 0;
        }
        else
        {
            targetX = mScreenWidth - getContentView().getWidth();
            mNearEdge = 1;
        }

        if (valueAnimator != null)
        {
            valueAnimator.cancel();
        }

        valueAnimator = ValueAnimator.ofInt(params.x, targetX);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        // Duration scales with distance at 500 ms per half screen width: moving 270 px on a 1080
        // px screen takes 270 × 500 / 540 = 250 ms.
        valueAnimator.setDuration((long) (Math.abs(params.x - targetX) * 500 / (mScreenWidth / 2.0)));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                final int value = (int) animation.getAnimatedValue();
                // params is the view's own layout params object, which updateLayout shifts in
                // place, so the delta value − params.x puts x exactly on the animated value.
                updateLayout(value - params.x, 0);
            }
        });
        valueAnimator.start();

        //布局位置全局保存，供下次win下次启动界面用
        PreferenceUtil.setInt(getActivity().getApplicationContext(), PREF_TOUCH_DRAG_X, targetX);
        // Saved as the target values right away, before the animation ends; show reads back the
        // edge and y.
        PreferenceUtil.setInt(getActivity().getApplicationContext(), PREF_TOUCH_DRAG_Y, params.y);
        PreferenceUtil.setInt(getActivity().getApplicationContext(), PREF_TOUCH_DRAG_NEAR, mNearEdge);
    }

    private void updateLayout(int x, int y)
    {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getContentView().getLayoutParams();
        // Deltas add to the current params rather than setting absolute positions.
        params.x += x;
        params.y += y;
        // An error from updateViewLayout is ignored, and the params keep their shifted values.
        try
        {
            getAttachedWindowManager().updateViewLayout(getContentView(), params);
        }
        catch (Exception e)
        {

        }
    }

    public WindowManager.LayoutParams generateLayoutParams()
    {
        WindowManager.LayoutParams params = super.generateLayoutParams();
        // These flags replace the base set instead of adding to it, so only these two apply.
        params.flags =  WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-start gravity makes x and y offsets from the screen's top-left corner, which the
        // snap targets 0 and width minus view width rely on.
        params.gravity = Gravity.TOP | Gravity.START;
        // Uses the overlay type on Android 8.0 and later and the phone type on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else
        {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        return params;
    }

    @Override
    public boolean show(Context context) {
        boolean isShowing = super.show(context);
        // Passing 0 for both specs measures unspecified, which gives the wrap size before any
        // layout pass; the edge and y placement need that size.
        getContentView().measure(0, 0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getContentView().getLayoutParams();
        mNearEdge = PreferenceUtil.getInt(context, PREF_TOUCH_DRAG_NEAR, 1);
        if (mNearEdge == 0)
            params.x = 0;
        else
            params.x = getContext().getResources().getDisplayMetrics().widthPixels - getContentView().getMeasuredWidth();
        // The default y puts the window's bottom at four fifths of screen height: a 2000 px screen
        // and a 200 px view give 1600 − 200 = 1400.
        params.y = PreferenceUtil.getInt(context, PREF_TOUCH_DRAG_Y, (int) (getContext().getResources().getDisplayMetrics().heightPixels / 5D * 4 - getContentView().getMeasuredHeight()));
        // Re-applies the params after the base show has added the window at its default spot.
        getAttachedWindowManager().updateViewLayout(getContentView(), params);
        return isShowing;
    }


    public int[] getViewLocation()
    {
        int[] location = new int[2];
        final WindowManager.LayoutParams params = (WindowManager.LayoutParams) getContentView().getLayoutParams();
        // Returns the window's layout offsets, not a measured on-screen position.
        location[0] = params.x;
        location[1] = params.y;
        return location;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        if(mHandler != null) {
            // Clears every pending callback on the handler created in initView before the base
            // hide hook runs.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onHide();
    }
}
