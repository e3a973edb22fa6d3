package cn.jx.android.widget.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.jx.android.widget.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 通用适配器：绑定布局与数据，自带条目点击、长按、子 View 点击事件
 *
 * @param <T>
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> implements IDataAdapter<T> {

    /**
     * Layout inflated for every row; the adapter has only one view type.
     */
    private final int mLayoutResId;
    protected List<T> mDataList;

    protected AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
    private AdapterView.OnItemClickListener mOnItemChildClickListener;

    public BaseRecyclerAdapter(@LayoutRes int layoutResId) {
        this(layoutResId, null);
    }

    public BaseRecyclerAdapter(@LayoutRes int layoutResId, List<T> datas) {
        mLayoutResId = layoutResId;
        // A null list becomes an empty ArrayList, so later calls never see null. A non-null list
        // is kept by reference, so later changes by the caller show through.
        mDataList = datas == null ? new ArrayList<T>() : datas;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent is passed only
        // so the layout params come from it.
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, final int position) {
        //getItemCount 可能大于数据数，此时 data 为 null
        onBindHolder(holder, position < mDataList.size() ? mDataList.get(position) : null, position);
        //点击时再取监听，onBindHolder 中可设置 mOnItemClickListener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The field is read at click time, so a listener set after binding still
                    // applies. The bind-time position is passed as both position and id, and the
                    // AdapterView argument is always null.
                    mOnItemClickListener.onItemClick(null, v, position, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false when no long-click listener is set, so the click is not consumed.
                return mOnItemLongClickListener != null
                        && mOnItemLongClickListener.onItemLongClick(null, v, position, position);
            }
        });
    }

    /**
     * 对item数据实现绑定逻辑
     *
     * @param holder   ViewHolder
     * @param data     当前Item 对应数据（超出数据范围时为 null）
     * @param position 当前Item 所在位置
     */
    public abstract void onBindHolder(BaseViewHolder holder, T data, int position);

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public List<T> getData() {
        return mDataList;
    }

    @Override
    public void setNewData(List<T> datas) {
        // Builds a new list and copies into it, so later changes to the caller's list do not reach
        // the adapter; null gives an empty list.
        mDataList = new ArrayList<>();
        if (datas != null) {
            mDataList.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public void addData(List<T> datas) {
        // Appends to the current list; a null argument throws.
        mDataList.addAll(datas);
        notifyDataSetChanged();
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    //设置点击监听。
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    //设置子 View 点击监听，配合 setItemChildClick 使用
    public void setOnItemChildClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    /**
     * 子 View 点击时回调 OnItemChildClickListener
     */
    protected void setItemChildClick(View view, final int position) {
        // Replaces any click listener already on view; position is fixed when this is called.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemChildClickListener != null) {
                    mOnItemChildClickListener.onItemClick(null, v, position, position);
                }
            }
        });
    }
}
