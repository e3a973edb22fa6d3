/*
 * Static helpers wrap Glide to load images into ImageViews with a placeholder and an error image,
 * and they prefix relative string URLs with a host stored by init(). Until init() runs, mHost_url
 * is null and URLs pass through unchanged. Disk-cache clearing is moved off the main thread,
 * memory clearing is moved onto it, and the cache size is reported from ImgCache's folder.
 */
package cn.jx.android.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.jx.android.util.FileUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class ImgLoader {

    /**
     * Shared static prefix for every later string load.
     */
    private static String mHost_url;

    public static void init(Context context, String url){
        mHost_url = url;
    }

    //使用Drawable原图加载
    public static void loadImg(ImageView imageView, String imgUrl, int resId) {
        // Plain concatenation: a host H and "img/a.png" become H + "img/a.png", so one of the two
        // must supply the slash. Any URL starting with "http", including "https", is left as is.
        if (!TextUtils.isEmpty(mHost_url) && !TextUtils.isEmpty(imgUrl) && !imgUrl.startsWith("http")){
            imgUrl = mHost_url + imgUrl;
        }
        Glide.with(imageView.getContext()).load(imgUrl)
                .apply(new RequestOptions().placeholder(resId).error(resId))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    public static void loadImg(ImageView imageView, Uri imageUri, int resId) {
        Glide.with(imageView.getContext()).load(imageUri)
                .apply(new RequestOptions().placeholder(resId).error(resId))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    //图片按比例缩放
    public static void loadImgFit(ImageView imageView, String imgUrl, int resId) {
        // Uses the same prefix rule as loadImg; centerInside then scales the image down to fit
        // within the view while keeping its aspect ratio.
        if (!TextUtils.isEmpty(mHost_url) && !TextUtils.isEmpty(imgUrl) && !imgUrl.startsWith("http")){
            imgUrl = mHost_url + imgUrl;
        }
        Glide.with(imageView.getContext()).load(imgUrl)
                .apply(new RequestOptions()
                        .centerInside()
                        .placeholder(resId).error(resId))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    //只显示gif动态图的第一帧
    public static void loadGifRes(ImageView imageView, int resId) {
        // asBitmap decodes a single still image, so an animated resource shows only its first
        // frame.
        Glide.with(imageView.getContext())
                .asBitmap()
                .load(resId)
                .apply(new RequestOptions().placeholder(resId).error(resId))
                .into(imageView);
    }


    /*清理磁盘缓存建议放在子线程*/
    public static void clearDiskCache(final Context context, final Runnable runnable) {
        // Glide's clearDiskCache must not run on the main thread, so a main-thread caller gets a
        // new worker thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(context).clearDiskCache();
                    // In both branches the callback is posted to the main thread only after
                    // clearing finishes.
                    new Handler(Looper.getMainLooper()).post(runnable);
                }
            }).start();
        } else {
            Glide.get(context).clearDiskCache();
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    //清理内存缓存可以在子线程也可以在主线程中
    public void clearMemoryCache(final Context context) {
        // Glide's clearMemory must run on the main thread, so other threads post it there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(context).clearMemory();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Glide.get(context).clearMemory();
                }
            });
        }
    }

    //获取缓存大小
    public static String getCacheSize(Context context) {
        try {
            // Measures the disk cache folder and formats its size; any exception gives "0Byte".
            return FileUtil.getFormatSize(FileUtil.getFolderSize(new File(ImgCache.getStorageDirectory(context))));
        } catch (Exception e) {
            e.printStackTrace();
            return "0Byte";
        }
    }
}
