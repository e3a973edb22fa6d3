package cn.galtatra.puhuiyouping.api.user;

import android.content.Context;
import android.os.Bundle;

import cn.jx.android.router.IJXProvider;

/**
 * 用户模块
 */
public interface IUserProvider extends IJXProvider {

    /**
     * 修改密码
     */
    void changePwd(Context context, Bundle value);

    /**
     * 绑定手机
     */
    void bindModile(Context context, Bundle value);

    /**
     * 跳转到登录页面
     */
    void startToLogin(Context context, Bundle value);

    /**
     * 跳转到主页面
     */
    void startToMain(Context context, Bundle value);
}
