// 替身：代替权限请求库 XXPermissions（com.hjq.permissions）的结果回调，只含本应用调用的方法。
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * @param permissions 已授予的权限
     * @param all         是否全部授予
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param permissions 被拒绝的权限
     * @param never       是否被永久拒绝（不再询问）
     */
    void onDenied(List<String> permissions, boolean never);
}
