// 替身：代替权限请求库 XXPermissions（com.hjq.permissions）内部的权限申请页：
// 一个无界面的 Fragment，向系统申请缺少的权限，收到结果后回报给 OnPermissionCallback 并移除自己。
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 1025;

    private List<String> all;
    private List<String> missing;
    private OnPermissionCallback callback;

    static void request(Activity activity, List<String> all, List<String> missing, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.all = all;
        fragment.missing = missing;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            // 被系统重建时已没有回调，直接移除
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        List<String> granted = new ArrayList<>(all);
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : missing) {
            int index = Arrays.asList(permissions).indexOf(permission);
            if (index < 0 || index >= grantResults.length || grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                granted.remove(permission);
                denied.add(permission);
                // 拒绝后系统不再给出申请理由，即为永久拒绝
                never |= !shouldShowRequestPermissionRationale(permission);
            }
        }
        OnPermissionCallback cb = callback;
        callback = null;
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (denied.isEmpty()) {
            cb.onGranted(granted, true);
        } else {
            if (!granted.isEmpty()) {
                cb.onGranted(granted, false);
            }
            cb.onDenied(denied, never);
        }
    }
}
