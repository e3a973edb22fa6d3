/*
 * Builds the path of Glide's default disk cache folder inside the app cache directory, which is
 * used to report the cache size.
 */
package cn.jx.android.loader;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskCache;

public class ImgCache {

    public static String getStorageDirectory(Context context) {
        // Glide 默认的磁盘缓存目录（clearDiskCache 清的就是它）
        return context.getCacheDir().getPath() + "/" + DiskCache.Factory.DEFAULT_DISK_CACHE_DIR;
    }

}
