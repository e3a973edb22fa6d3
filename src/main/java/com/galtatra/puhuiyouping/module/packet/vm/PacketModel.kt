/*
 * Wraps PacketApi's get_red_money request for a view model, handing the Retrofit observable and
 * the caller's subscriber to the base class's apiExecute.
 */
package com.galtatra.puhuiyouping.module.packet.vm

import androidx.fragment.app.FragmentActivity

import cn.jx.android.base.mvvm.BaseRepositoryModel
import cn.jx.android.base.mvvm.BaseViewModel
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager

import com.galtatra.puhuiyouping.module.station.PacketApi

import io.reactivex.Observable

class PacketModel : BaseViewModel<BaseRepositoryModel> {

    constructor(activity: FragmentActivity) : super(activity) {

    }

    fun <T> get_red_money(subscriber: APISubscriber<T>) {
        // The cast is not checked at runtime, so T must match what get_red_money actually emits.
        var observable = RetrofitManager.getInstance().getApi(PacketApi::class.java)
            .get_red_money() as Observable<T>
        apiExecute(false, observable, subscriber)
    }

}
