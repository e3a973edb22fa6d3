package cn.jx.android.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.jx.android.base.manager.JXActivityManager;
import cn.jx.android.lib.base.R;

/**
 * Activity 基类：设置布局、标题栏（ic_toolbar）、点击事件，并登记到 Activity 栈
 */
public abstract class BaseActivity extends FragmentActivity implements IBaseInit, View.OnClickListener {
    /**
     * Simple class name of the subclass, used as the log tag.
     */
    public String TAG = getClass().getSimpleName();

    protected Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that subclasses can use mContext inside initLayout and initView.
        mContext = this;
        // Registered before the layout is set, so the stack has the Activity even if inflation
        // fails; onDestroy removes it.
        JXActivityManager.getInstance().addActivity(this);
        // Must come before any findViewById, including the toolbar lookups below.
        setContentView(initLayout());
        //标题栏返回键
        View back = findViewById(R.id.tv_toolbar_left);
        // Layouts without a toolbar have no back view, so it is skipped.
        if (back != null) {
            back.setOnClickListener(this);
        }
        initView(savedInstanceState);
    }

    /**
     * 标题显示在标题栏 tv_toolbar_title 中
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * 给指定 id 的 View 设置点击事件，统一在 onClick 中处理
     */
    protected void addClickViews(@IdRes int... ids) {
        for (int id : ids) {
            // Every id must exist in the layout, or findViewById returns null and this throws a
            // NullPointerException.
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Subclasses that override this must call super, or the toolbar back button stops finishing
     * the page.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_toolbar_left) {//返回
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        JXActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
