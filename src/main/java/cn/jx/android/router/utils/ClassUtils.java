package cn.jx.android.router.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import dalvik.system.DexFile;

/**
 * 查找指定包下的所有类名（路由表）
 */
public class ClassUtils {

    private static final String CLASS_SUFFIX = ".class";

    /**
     * 先在 classpath（目录与 jar）中查找，找不到时扫描 apk 中的 dex
     *
     * @param packageName 包名
     * @return 该包下所有类的全名（内部类名中的 $ 保留）
     */
    public static Set<String> getClassByPackageName(Context context, String packageName) throws IOException {
        // Classes from every path are put into one set, so duplicates across jars are merged.
        Set<String> classNames = new HashSet<>();
        String path = packageName.replace('.', '/');
        // Resource lookup uses '/' paths. For example, "a.b" becomes "a/b".
        Enumeration<URL> urls = ClassUtils.class.getClassLoader().getResources(path);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                // The URL path is percent-encoded, so it is decoded first; for example, %20
                // becomes a space.
                File[] files = new File(URLDecoder.decode(url.getFile(), "UTF-8")).listFiles();
                // listFiles returns null when the path is not a directory.
                if (files == null) continue;
                // Only direct children are listed; subpackages are not included.
                for (File file : files) {
                    String name = file.getName();
                    if (file.isFile() && name.endsWith(CLASS_SUFFIX)) {
                        classNames.add(packageName + "." + name.substring(0, name.length() - CLASS_SUFFIX.length()));
                    }
                }
            } else if ("jar".equals(url.getProtocol())) {
                JarFile jarFile = ((JarURLConnection) url.openConnection()).getJarFile();
                Enumeration<JarEntry> entries = jarFile.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (name.startsWith(path + "/") && name.endsWith(CLASS_SUFFIX)
                            && name.indexOf('/', path.length() + 1) < 0) {
                        classNames.add(name.substring(0, name.length() - CLASS_SUFFIX.length()).replace('/', '.'));
                    }
                }
            }
        }
        // On a device the classpath lookup usually finds nothing, so the installed apk is scanned.
        if (classNames.isEmpty()) {
            //apk 中的 dex
            DexFile dexFile = new DexFile(context.getApplicationInfo().sourceDir);
            Enumeration<String> entries = dexFile.entries();
            while (entries.hasMoreElements()) {
                String className = entries.nextElement();
                // This prefix match also takes in subpackages, unlike the two branches above.
                if (className.startsWith(packageName + ".")) {
                    classNames.add(className);
                }
            }
            dexFile.close();
        }
        return classNames;
    }
}
