package com.galtatra.puhuiyouping.module.base.down

import android.os.Handler
import android.os.Looper

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 文件下载
 */
class DownHandler private constructor() {

    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 下载url到 dir/fileName，回调在主线程
     */
    fun download(url: String?, dir: String, fileName: String, callback: Callback) {
        // url must not be null; the !! throws here on the calling thread, before any callback.
        val request = Request.Builder().url(url!!).build()
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback.onFailure(e) }
            }

            // Runs on an OkHttp worker thread; every callback is posted to the main looper.
            override fun onResponse(call: Call, response: Response) {
                try {
                    if (!response.isSuccessful) {
                        throw IOException("下载失败：" + response.code())
                    }
                    val body = response.body()!!
                    // contentLength is -1 when the size is unknown, and that value is passed to
                    // onProgress as total.
                    val total = body.contentLength()
                    // The result is ignored; if the directory still does not exist,
                    // FileOutputStream throws and onFailure is called.
                    File(dir).mkdirs()
                    var current = 0L
                    body.byteStream().use { input ->
                        FileOutputStream(File(dir, fileName)).use { output ->
                            val buffer = ByteArray(8192)
                            var len = input.read(buffer)
                            while (len != -1) {
                                output.write(buffer, 0, len)
                                current += len
                                // The running total is copied into a val so each posted lambda
                                // reports the count at that moment, not a later value of current.
                                val progress = current
                                // One post per read of up to 8 KB, so a large file queues many
                                // progress messages.
                                mainHandler.post { callback.onProgress(total, progress) }
                                len = input.read(buffer)
                            }
                        }
                    }
                    mainHandler.post { callback.onComplete() }
                } catch (e: Exception) {
                    mainHandler.post { callback.onFailure(e) }
                } finally {
                    // Runs on success and on failure so the connection is always released.
                    response.close()
                }
            }
        })
    }

    companion object {
        /**
         * One client shared by all downloads.
         */
        private val instance = DownHandler()

        @JvmStatic
        fun getInstance(): DownHandler {
            return instance
        }
    }
}
