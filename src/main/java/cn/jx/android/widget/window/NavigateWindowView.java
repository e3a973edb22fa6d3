/*
 * Adds two wrappers to WindowView: doShow shows only for a non-null activity, using freshly
 * generated params, and doHide hides only while the window is showing.
 */
package cn.jx.android.widget.window;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 模板窗口，默认width,height是WRAP_CONTENT，有show的方法
 */
public abstract class NavigateWindowView extends WindowView
{

    @Override
    public WindowManager.LayoutParams generateLayoutParams()
    {
        return super.generateLayoutParams();
    }

    public void doShow(Activity activity)
    {
        if(activity != null)
        {
            show(activity, generateLayoutParams());
        }
    }

    public void doHide()
    {
        if(isShowing())
        {
            hide();
        }
    }
}
