package cn.jx.android.widget;

import java.util.List;

/**
 * 列表数据适配器（供 ListStatusController 刷新/加载更多）
 */
public interface IDataAdapter<T> {

    /** 设置新数据（刷新） */
    void setNewData(List<T> datas);

    /** 追加数据（加载更多） */
    void addData(List<T> datas);
}
