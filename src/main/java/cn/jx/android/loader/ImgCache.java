package cn.jx.android.loader;

import android.content.Context;

public class ImgCache {

    public static String getStorageDirectory(Context context) {
        String storageDirectory = context.getExternalCacheDir().getPath() + "/" + "imgCache";
        return storageDirectory;
    }

}
