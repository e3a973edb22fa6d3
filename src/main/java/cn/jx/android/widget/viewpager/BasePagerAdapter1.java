/*
 * Works like BasePagerAdapter, but the adapter creates each page view itself: an ImageView when no
 * layout resource is set, or else the inflated layout. It then hands that view to onBindView to
 * fill. Listeners are wired before binding, and the view is added to the pager before either step.
 * The data methods change the held list and notify the pager, and since getItemPosition answers
 * POSITION_NONE, every notification destroys all pages and creates them again, inflating each one
 * anew.
 */
package cn.jx.android.widget.viewpager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cn.jx.android.widget.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 直接绑定ViewPager与数据源，通过onBindView回调绑定，该ViewPager自带点击事件
 * 模式 onBindView方法一定要去实现，给出绑定View的执行
 * 方便ViewPager 继承该方法
 *
 * @param <T>
 */
public abstract class BasePagerAdapter1<T> extends PagerAdapter implements IDataAdapter<T> {

    /**
     * Layout resource used for every page; null means a plain ImageView. Only the protected
     * constructor sets it.
     */
    private Integer mResId = null;
    protected List<T> mDataList;

    public BasePagerAdapter1() {
    }

    public BasePagerAdapter1(List<T> datas) {
        mDataList = datas;
    }

    protected BasePagerAdapter1(List<T> datas,Integer resId) {
        mDataList = datas;
        mResId = resId;
    }
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view;
        if (mResId == null) {
            view = new ImageView(container.getContext());
        } else {
            // Inflating with a null root ignores the layout params of the XML root, so the page
            // takes the params ViewPager gives it on addView.
            view = LayoutInflater.from(container.getContext()).inflate(mResId,null,false);
        }
        container.addView(view);
        // Listeners are captured per page at creation, so a listener set later only reaches pages
        // created after it.
        if (mOnItemClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        // Unlike BasePagerAdapter, the list is read directly, so mDataList must be non-null and
        // hold this position. onBindView receives a view that is already attached to the pager and
        // already carries its listeners.
        onBindView(view, mDataList.get(position) ,position);

        return view;
    }

    /**
     * 对item数据实现绑定逻辑
     *
     * @param convertView ViewPager Item View（未指定布局时为ImageView）
     * @param data        当前Item 对应数据
     * @param position    当前Item 所在位置
     */
    public abstract void onBindView(@NonNull View convertView, T data, int position);


    /**
     * Clears in place, so the caller's list from the constructor is emptied too. If datas is that
     * same list object, clearing first leaves nothing to add back.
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
     * index must be between 0 and the current size inclusive or addAll throws; with 2 items, index
     * 2 appends and index 0 prepends.
     */
    public void addData(int index,List<T> datas) {
        if (mDataList == null) mDataList = new ArrayList<>();
        mDataList.addAll(index,datas);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list. Changing it without a notify leaves the pages showing old data.
     */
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
     * object is the view from instantiateItem, matching the identity test in isViewFromObject.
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
     * This overload takes a long-click listener and sets the one used at page creation.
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
