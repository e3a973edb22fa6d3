package cn.jx.android.base.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理
 */
public class JXActivityManager {

    private static volatile JXActivityManager instance;

    /**
     * Ordered by creation; the last element is the most recently created Activity that has not
     * been destroyed.
     */
    private final Stack<Activity> mActivityStack = new Stack<>();

    public static JXActivityManager getInstance() {
        if (instance == null) {
            synchronized (JXActivityManager.class) {
                if (instance == null) {
                    instance = new JXActivityManager();
                }
            }
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        mActivityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivityStack.remove(activity);
    }

    /**
     * 栈顶（当前）Activity
     */
    public Activity getTopActivity() {
        // Returns null when no Activity is registered.
        return mActivityStack.isEmpty() ? null : mActivityStack.lastElement();
    }

    /**
     * 结束指定类的 Activity
     */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy, so removeActivity calls from onDestroy cannot change the list
        // while it is being looped.
        for (Activity activity : new ArrayList<>(mActivityStack)) {
            // Uses an exact class match; subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /**
     * 结束除指定类以外的所有 Activity
     */
    public void finishNotSpecifiedActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(mActivityStack)) {
            // Subclasses of cls are not exact matches, so they get finished too.
            if (!activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }
}
