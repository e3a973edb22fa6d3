package cn.jx.android.base;

import android.app.Application;

/**
 * Application 基类，提供全局的 Application 对象
 */
public class BaseApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null before that.
     */
    public static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
