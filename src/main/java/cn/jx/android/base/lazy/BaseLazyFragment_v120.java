package cn.jx.android.base.lazy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.jx.android.base.IBaseInit;

/**
 * 懒加载 Fragment（fragment 1.2.0+）：配合 BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT，
 * 只有当前页会走到 onResume，第一次 onResume 时才调用 initView
 */
public abstract class BaseLazyFragment_v120 extends Fragment implements IBaseInit, View.OnClickListener {
    protected String TAG = getClass().getSimpleName();

    protected Context mContext;

    /**
     * Reset in onDestroyView, so a rebuilt view gets initView again on its next onResume.
     */
    private boolean isLoaded = false;//是否已加载
    private Bundle mSavedInstanceState;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so that the deferred initView gets the same state that came with this view.
        mSavedInstanceState = savedInstanceState;
        return inflater.inflate(initLayout(), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only on the first resume after the view is created, not on every return to the
        // page.
        if (!isLoaded) {
            isLoaded = true;
            initView(mSavedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The old view is gone, so the next view must be initialised again.
        isLoaded = false;
    }

    /**
     * 给指定 id 的 View 设置点击事件，统一在 onClick 中处理
     */
    protected void addClickViews(@IdRes int... ids) {
        for (int id : ids) {
            // Only valid once the view exists, which means from initView onward.
            requireView().findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
