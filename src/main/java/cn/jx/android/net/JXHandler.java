/*
 * Handler base that holds its target only through a weak reference and forwards each message to
 * handleMsg only while that target has not been garbage-collected.
 */
package cn.jx.android.net;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * @description 弱引用Handler基类<br />
 */
public abstract class JXHandler<T>
        extends Handler {

    // 弱引用
    private final WeakReference<T> cacheT;

    public JXHandler(T t) {
        cacheT = new WeakReference<>(t);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        // 引用对象已回收时不再处理消息
        if (cacheT.get() == null) {
            return;
        }
        handleMsg(msg);
    }

    /**
     * Runs on the handler's looper thread, and only after the weak target was found still alive.
     */
    public abstract void handleMsg(@NonNull Message msg);
}
