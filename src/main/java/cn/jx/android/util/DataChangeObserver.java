package cn.jx.android.util;

/**
 * 数据变化回调
 */
public interface DataChangeObserver<T> {

    /**
     * The value can be null. For example, UiUtil.showDialog always passes null.
     */
    void onDataChanged(T t);
}
