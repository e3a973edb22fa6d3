/*
 * Base for floating views added directly to a WindowManager. show builds the content view once
 * through initContentView, remembers the context and activity used to build it, adjusts the params
 * from the host and adds the view. hide removes the view, and the isShow flag turns a second show
 * or hide in a row into a no-op returning false. getAttachedWindowManager takes the manager from
 * the remembered context, then from the view's context, then from the top activity. Subclasses
 * supply initContentView and generateLayoutParams and may override the empty lifecycle hooks.
 */
package cn.jx.android.widget.window;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.jx.android.base.manager.JXActivityManager;

import java.lang.reflect.Field;

/**
 * 悬浮窗架构
 */

public abstract class WindowView
{
    /**
     * Set only when the show that builds the content view gets an Activity context; null
     * otherwise.
     */
    protected Activity mActivity;

    private View mContentView;

    private boolean isShow = false;

    /**
     * Context from the show call that built the content view; later shows with other contexts
     * don't replace it.
     */
    private Context mAttachedContext;

    public abstract View initContentView(Context context);

    public boolean show(Context context)
    {
        return show(context, generateLayoutParams());
    }

    public boolean show(Context context, WindowManager.LayoutParams layoutParams)
    {
        if (context == null || isShow)
        {
            return false;
        }

        // The content view is reused across shows; onCreate runs once after each build.
        if (mContentView == null)
        {
            mContentView = initContentView(context);
            mAttachedContext = context;
            if (context instanceof Activity)
            {
                mActivity = ((Activity) context);
            }
            onCreate();
        }

        // Mirrors the host activity's fullscreen flag onto this window.
        if (checkFlags())
        {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }


        // Gravity.CENTER holds both the horizontal and vertical centre bits, so only windows
        // centred on both axes pass; CENTER_HORIZONTAL alone fails.
        if ((layoutParams.gravity & Gravity.CENTER) == Gravity.CENTER)
        {
            privateFlags(layoutParams);
        }

        try
        {
            // isShow becomes true only after addView succeeds; if addView throws, the error is
            // printed and show returns false.
            getAttachedWindowManager().addView(mContentView, layoutParams);
            registerChangedListener();
            onShow();
            isShow = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return isShow;
    }
    public boolean hide()
    {
        // The public hide always takes the removeViewImmediate path.
        return hide(false);
    }

    private boolean hide(boolean removeView)
    {
        return hide(removeView, false);
    }

    private boolean hide(boolean removeView, boolean releaseContentView)
    {
        if (!isShow)
        {
            return false;
        }
        WindowManager windowManager = getAttachedWindowManager();
        if (windowManager != null)
        {
            if (removeView)
            {
                try
                {
                    // If removal throws, the content view is dropped, so the next show builds a
                    // new one and calls onCreate again.
                    windowManager.removeView(mContentView);
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                    mContentView = null;
                }
            }
            else
            {
                windowManager.removeViewImmediate(mContentView);
            }
            unregisterChangedListener();
            onHide();
            isShow = false;
        }
        else
        {
            // With no window manager, nothing is removed and isShow stays true.
            return false;
        }
        return true;
    }

    public boolean isShowing()
    {
        return isShow;
    }

    public View getContentView()
    {
        return mContentView;
    }

    public Activity getActivity()
    {
        return mActivity;
    }
    public Context getContext()
    {

        // Prefers the context from show, then the view's context; returns null before the first
        // show.
        if (mAttachedContext != null)
        {
            return mAttachedContext;
        }

        if (mContentView != null)
        {
            return mContentView.getContext();
        }
        return null;
    }

    /**
     * Hook called once per content view build, before the view is added.
     */
    public void onCreate()
    {
    }

    public void onShow()
    {
    }

    public void onHide()
    {

    }

    public void onResume(Activity activity)
    {

    }

    public void onPause(Activity activity)
    {

    }

    private void registerChangedListener()
    {

    }

    private void unregisterChangedListener()
    {
    }


    /**
     * 从宿主中检测标志是否存在
     */
    private boolean checkFlags()
    {
        Context context = getContext();

        // Only Activity contexts are checked; any other context gives false.
        if (context instanceof Activity)
        {
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            if ((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
            {

                return true;

            }
        }

        return false;
    }

    /**
     * Reads privateFlags and the PRIVATE_FLAG_NO_MOVE_ANIMATION constant by reflection, ORs the
     * constant in and writes the result back; if either field can't be reached, the params stay
     * unchanged.
     */
    private void privateFlags(WindowManager.LayoutParams params)
    {

        try
        {
            Class<?> cls = Class.forName("android.view.WindowManager$LayoutParams");
            Field field = cls.getField("privateFlags");
            int privateFlags = field.getInt(params);
            privateFlags |= cls.getField("PRIVATE_FLAG_NO_MOVE_ANIMATION").getInt(params);
            field.setInt(params, privateFlags);
        }
        catch (Exception e)
        {
        }
    }


    public WindowManager getAttachedWindowManager()
    {
        WindowManager windowManager = null;
        if (mAttachedContext != null)
        {
            windowManager = (WindowManager) mAttachedContext.getSystemService(Context.WINDOW_SERVICE);
        }
        else if (mContentView != null)
        {
            try
            {

                Context context = mContentView.getContext();
                if (context instanceof Activity)
                {
                    windowManager = ((Activity) context).getWindowManager();
                }
                else
                {
                    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                }
            }

            catch (Throwable e)
            {
                windowManager = null;
            }
        }
        if (windowManager == null)
        {
            // Last fallback: the window service of the activity manager's top activity.
            windowManager = (WindowManager) JXActivityManager.getInstance().getTopActivity().getSystemService(Context.WINDOW_SERVICE);
        }

        return windowManager;
    }

    public WindowManager.LayoutParams generateLayoutParams()
    {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable leaves key input to the app's other windows; not touch modal passes
        // touches outside this window to the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Requests portrait orientation while this window is shown.
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        return params;
    }
}
