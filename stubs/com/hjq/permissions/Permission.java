// 替身：代替权限请求库 XXPermissions（com.hjq.permissions）的权限常量，只含本应用用到的。
package com.hjq.permissions;

import android.Manifest;

public final class Permission {

    /** 外部存储写权限 */
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Permission() {
    }
}
