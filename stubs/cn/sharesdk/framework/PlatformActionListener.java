// 替身：代替 ShareSDK（cn.sharesdk.framework）的分享结果回调，只含本应用重写的方法。
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
