/*
 * Follows the same pattern as ComyModel but with HomeApi, and the caller chooses the first
 * argument of apiExecute through isLoading instead of it always being true. None of the three
 * endpoints takes parameters.
 */
package com.galtatra.puhuiyouping.module.home.vm

import androidx.fragment.app.FragmentActivity

import cn.jx.android.base.mvvm.BaseRepositoryModel
import cn.jx.android.base.mvvm.BaseViewModel
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager

import com.galtatra.puhuiyouping.module.home.HomeApi

import io.reactivex.Observable

class HomeModel constructor(activity: FragmentActivity) :
    BaseViewModel<BaseRepositoryModel>(activity) {
    /**
     * T is an unchecked cast, so the subscriber's type must match what the endpoint emits.
     */
    public fun <T> banner_all_item(isLoading: Boolean, subscriber: APISubscriber<T>) {
        apiExecute(isLoading, RetrofitManager.getInstance().getApi(HomeApi::class.java).banner_all_item() as Observable<T>, subscriber)
    }
    public fun <T> user_getnav(isLoading: Boolean, subscriber: APISubscriber<T>) {
        apiExecute(isLoading, RetrofitManager.getInstance().getApi(HomeApi::class.java).user_getnav() as Observable<T>, subscriber)
    }
    public fun <T> get_recent(isLoading: Boolean, subscriber: APISubscriber<T>) {
        apiExecute(isLoading, RetrofitManager.getInstance().getApi(HomeApi::class.java).get_recent() as Observable<T>, subscriber)
    }


}
