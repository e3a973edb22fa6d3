package cn.galtatra.puhuiyouping.api.packet;

import android.content.Context;

import androidx.fragment.app.Fragment;

import cn.jx.android.router.IJXProvider;

/**
 * 红包模块
 */
public interface IPacketProvider extends IJXProvider {

    /**
     * Opens the collect station page from the given context.
     */
    void toCollectStation(Context context);

    /**
     * Returns the packet page Fragment for the host screen to embed.
     */
    Fragment getPacketFragment();
}
