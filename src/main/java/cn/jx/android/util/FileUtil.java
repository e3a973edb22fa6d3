package cn.jx.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 文件夹大小（字节）
     */
    public static long getFolderSize(File file) {
        // Walks sub-folders recursively. Returns 0 for a file or a path that does not exist,
        // because listFiles returns null.
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        }
        return size;
    }

    /**
     * 格式化文件大小
     */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int i = 0;
        // Stops at TB. For example, 1536 gives "1.50KB", and 1024⁵ gives "1024.00TB".
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return new BigDecimal(Double.toString(size)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }

    /**
     * 由媒体 Uri 得到文件；content:// 的内容复制到缓存目录（Android 10 起不能直接读路径）
     */
    public static File getFileFromMediaUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Each call writes a new file named after the current time with a .jpg suffix, whatever
        // the content type; the caller removes it.
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null on a read or write failure; a partial file may be left in the cache
            // dir.
            return null;
        }
        return file;
    }
}
