package cn.galtatra.puhuiyouping.api.me;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.jx.android.router.IJXProvider;

/**
 * 我的模块
 */
public interface IMeProvider extends IJXProvider {

    /**
     * Returns the "me" page Fragment for the host screen to embed.
     */
    Fragment getMeFragment();

    /**
     * 收货地址
     */
    void startAddress(Activity context, Bundle value, int requestCode);

    /**
     * 订单列表
     */
    void startOrderList(Context context, Bundle value);

    /**
     * 退单
     */
    void startOrderRefund(Context context, Bundle value);

    /**
     * 订单详情
     */
    void startOrderInfo(Context context, Bundle value);
}
