package cn.jx.android.base.lazy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 懒加载 Fragment 的 ViewPager 适配器：只有当前页面进入 onResume（配合 BaseLazyFragment_v120）
 */
public class BaseLazyFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Both lists are held by reference; after changing them, call notifyDataSetChanged.
     */
    private final List<Fragment> mFragments;
    private final List<String> mTitles;

    public BaseLazyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        // Pages other than the current one are held at STARTED, so only the visible page reaches
        // onResume and runs its lazy initView.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragments = fragments;
        mTitles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // When titles is not null, it needs at least as many entries as fragments, or get throws
        // IndexOutOfBoundsException.
        return mTitles == null ? null : mTitles.get(position);
    }
}
