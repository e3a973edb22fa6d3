package cn.jx.android.base;

import android.os.Bundle;

import androidx.annotation.LayoutRes;

/**
 * 页面初始化约定：先设置布局，再初始化视图
 */
public interface IBaseInit {

    /** 页面布局 */
    @LayoutRes
    int initLayout();

    /** 布局加载完成后初始化视图 */
    void initView(Bundle savedInstanceState);
}
