/*
 * Wraps ConfigApi calls for the version check, articles by key and user info, using the same
 * pattern as CommModel: get the Retrofit proxy, cast its Observable to the caller's T, and pass it
 * to apiExecute.
 */
package com.galtatra.puhuiyouping.module.base.ui

import androidx.fragment.app.FragmentActivity

import cn.jx.android.base.mvvm.BaseRepositoryModel
import cn.jx.android.base.mvvm.BaseViewModel
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.util.AppUtil

import com.galtatra.puhuiyouping.module.base.ConfigApi

import io.reactivex.Observable

class ConfigModel(activity: FragmentActivity) : BaseViewModel<BaseRepositoryModel>(activity) {

    fun <T> up_version(isLoading: Boolean, subscriber: APISubscriber<T>) {
        // Sends the installed version name, read through mActivity.get(), plus the fixed client
        // string "puhuiapp"; the caller chooses the first flag.
        val apiObservable = RetrofitManager.getInstance().getApi(ConfigApi::class.java).up_version(AppUtil.getVersionName(mActivity.get()), "puhuiapp") as Observable<T>
        apiExecute(isLoading, apiObservable, subscriber)
    }

    fun <T> article(key: String?, subscriber: APISubscriber<T>) {
        val apiObservable = RetrofitManager.getInstance().getApi(ConfigApi::class.java).article(key) as Observable<T>
        apiExecute(true, apiObservable, subscriber)
    }

    fun <T> userInfo(subscriber: APISubscriber<T>) {
        val apiObservable = RetrofitManager.getInstance().getApi(ConfigApi::class.java).userInfo() as Observable<T>
        // Uses the apiExecute overload that takes no boolean flag.
        apiExecute(apiObservable, subscriber)
    }
}
