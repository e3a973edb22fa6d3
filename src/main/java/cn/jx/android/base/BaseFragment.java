package cn.jx.android.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment 基类：加载布局，视图创建后调用 initView
 */
public abstract class BaseFragment extends Fragment implements IBaseInit, View.OnClickListener {
    protected String TAG = getClass().getSimpleName();

    protected Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept from onAttach; it stays set after detach.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the view to the container itself.
        return inflater.inflate(initLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so initView can find child views and call addClickViews.
        initView(savedInstanceState);
    }

    /**
     * 给指定 id 的 View 设置点击事件，统一在 onClick 中处理
     */
    protected void addClickViews(@IdRes int... ids) {
        for (int id : ids) {
            // requireView throws IllegalStateException before onCreateView or after onDestroyView;
            // every id must exist in the view.
            requireView().findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
