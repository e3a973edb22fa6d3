/*
 * Adapts a list of items to ViewPager pages whose views a subclass builds in onBindView, with no
 * Fragment involved. instantiateItem asks onBindView for a view, adds it to the pager and wires
 * the click and long-click listeners, and destroyItem removes that view again; the page view is
 * also the key object the pager tracks. The data methods change the held list and then notify the
 * pager. Because getItemPosition always answers POSITION_NONE, each notification rebuilds every
 * page through destroyItem and instantiateItem.
 */
package cn.jx.android.widget.viewpager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cn.jx.android.widget.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义ViewPager的布局View的实现在onBindView方法内执行
 * 直接继承 PagerAdapter，不依赖Fragment
 * @param <T>
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter implements IDataAdapter<T> {
    /**
     * Null until a list is passed in or a data method creates one, and getCount treats null as
     * zero pages. The constructor keeps the caller's list object itself, so setNewData and addData
     * change that same list.
     */
    protected List<T> mDataList;

    public BasePagerAdapter() {}

    public BasePagerAdapter(List<T> datas) {
        mDataList = datas;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The data is null when the list is null or the position is past its end, so onBindView
        // must accept null data.
        View view = onBindView(container,mDataList!=null && position < mDataList.size()?mDataList.get(position):null,position);
        container.addView(view);
        // Listeners are read when a page is built, so a listener set later only reaches pages
        // built after it, for example after the next notifyDataSetChanged.
        if (mOnItemClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no AdapterView parent, so null is passed, and the position also
                    // serves as the id.
                    mOnItemClickListener.onItemClick(null, v, position, position);
                }
            });
        }

        if (mOnItemLongClickListener != null) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mOnItemLongClickListener.onItemLongClick(null, v, position, position);
                }
            });
        }

        return view;
    }

    /**
     * 给Adapter绑定数据等相关操作
     *
     * @param container ViewPager ViewGroup
     * @param data      当前Item 对应数据
     * @param position  当前Item 所在位置
     * @return 返回绑定后的View
     */
    public abstract View onBindView(@NonNull ViewGroup container, T data, int position);


    /**
     * Clears in place instead of replacing the list. If datas is the very list already held,
     * clearing first empties it, so nothing is added back.
     */
    public void setNewData(List<T> datas) {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        } else
            mDataList.clear();
        addData(datas);
    }

    public void addData(List<T> datas) {
        if (mDataList == null) mDataList = new ArrayList<>();
        mDataList.addAll(datas);
        notifyDataSetChanged();
    }
    /**
     * index must lie between 0 and the current size or addAll throws; with 3 items, index 0 puts
     * datas before all of them and 3 appends.
     */
    public void addData(int index,List<T> datas) {
        if (mDataList == null) mDataList = new ArrayList<>();
        mDataList.addAll(index,datas);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mDataList;
    }

    public int getCount() {
        if (mDataList == null) {
            return 0;
        }
        return mDataList.size();
    }

    /**
     * object is the view returned by instantiateItem, which is why the cast holds.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;//刷新数据源之后，刷新item，默认为POSITION_UNCHANGED，不刷新item，Item不会重新创建
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    private AdapterView.OnItemClickListener mOnItemClickListener;

    //设置点击监听。
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;

    /**
     * This overload takes a long-click listener and sets the one that instantiateItem wires to
     * each page.
     */
    public void setOnItemClickListener(AdapterView.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    private AdapterView.OnItemLongClickListener mOnItemChildClickListener;

    public void setOnItemChildClickListener(AdapterView.OnItemLongClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public AdapterView.OnItemLongClickListener getChildClickListener() {
        return mOnItemChildClickListener;
    }


}
