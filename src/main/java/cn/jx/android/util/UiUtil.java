package cn.jx.android.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.Toast;

import cn.jx.android.base.BaseApplication;
import cn.jx.android.dilaog.AppDialog;

/**
 * UI 工具
 */
public class UiUtil {

    /**
     * Bound to the main looper, so posted toasts always show on the UI thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 吐司，任意线程可调用
     */
    public static void showToast(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Uses the application context, so BaseApplication must already have run onCreate.
            Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 左右抖动提示（如输入有误）
     *
     * @param listener 动画监听，可为空
     */
    public static void shakeViewAnim(Animation.AnimationListener listener, View view) {
        // Moves 0 to 10px on x. CycleInterpolator gives values from -1 to 1, so the view swings
        // ±10px.
        TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
        // 5 cycles in 500ms is 100ms per shake.
        animation.setInterpolator(new CycleInterpolator(5));
        animation.setDuration(500);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * 只有确定按钮的提示框
     *
     * @param observer 点击确定后回调，可为空
     */
    public static void showDialog(String msg, Context context, final DataChangeObserver<String> observer) {
        new AppDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (observer != null) {
                            observer.onDataChanged(null);
                        }
                    }
                })
                .create().show();
    }

    /**
     * View 转为图片
     */
    public static Bitmap getViewBitmap(View view) {
        // The view must be laid out, because a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 设置输入框是否可编辑
     */
    public static void notEdit(EditText editText, boolean edit) {
        // Both must be set; setting only focusable leaves the field editable by touch.
        editText.setFocusable(edit);
        editText.setFocusableInTouchMode(edit);
    }
}
