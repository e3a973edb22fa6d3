package com.galtatra.puhuiyouping.module.base.down

/**
 * 下载回调（主线程）
 */
interface Callback {
    /**
     * 下载进度
     * @param total 总大小
     * @param current 已下载大小
     */
    fun onProgress(total: Long, current: Long)

    /**
     * Gets the network error, a non-2xx status or a write error; onComplete is not called in that
     * case.
     */
    fun onFailure(e: Throwable)

    /**
     * Called after the whole file is written and the streams are closed.
     */
    fun onComplete()
}
