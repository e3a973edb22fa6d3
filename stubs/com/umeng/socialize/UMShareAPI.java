// 替身：代替友盟社会化组件（com.umeng.socialize）的第三方登录入口，只含本应用调用的方法。
// 这里没有安装微信，getPlatformInfo 回答 onCancel；只有测试自己调用 setWeixinProfile 设过微信资料时，
// 才把这份资料（unionid、openid、name、iconurl、gender）交给 onComplete。正式代码不得调用 setWeixinProfile。
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    /** 回调里的动作编号（本应用不读取） */
    private static final int ACTION_GET_PROFILE = 0;

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    /** 测试设定的微信资料，为 null 表示微信未安装 */
    private static Map<String, String> weixinProfile;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** 仅供测试：设定一份微信资料；unionid 为 null 时清除，恢复“微信未安装” */
    public static void setWeixinProfile(String unionid, String openid, String name, String iconurl, String gender) {
        if (unionid == null) {
            weixinProfile = null;
            return;
        }
        Map<String, String> profile = new HashMap<>();
        profile.put("unionid", unionid);
        profile.put("openid", openid);
        profile.put("name", name);
        profile.put("iconurl", iconurl);
        profile.put("gender", gender);
        weixinProfile = profile;
    }

    /** 获取第三方平台用户资料，结果在主线程回调 */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> profile = weixinProfile == null ? null : new HashMap<>(weixinProfile);
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (platform == SHARE_MEDIA.WEIXIN && profile != null) {
                    listener.onComplete(platform, ACTION_GET_PROFILE, profile);
                } else {
                    listener.onCancel(platform, ACTION_GET_PROFILE);
                }
            }
        });
    }
}
