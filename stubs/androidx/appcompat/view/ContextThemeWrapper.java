// 替身：代替 AndroidX AppCompat 的 androidx.appcompat.view.ContextThemeWrapper（本构建不含 AppCompat）。
// Glide 取占位图时先试 AppCompat（DrawableDecoderCompat.loadDrawableV7 里 new 这个类），JVM 校验该类时须能找到它；
// 之后调 AppCompatResources 找不到，Glide 自己捕获 NoClassDefFoundError，改用平台方式取图。
package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}
