// 替身：代替鲁班图片压缩库 Luban（top.zibin.luban）的压缩回调，只含本应用调用的方法。
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    /** 压缩开始前调用 */
    void onStart();

    /** 压缩成功后调用，返回压缩后的图片文件 */
    void onSuccess(File file);

    /** 压缩出错时调用 */
    void onError(Throwable e);
}
