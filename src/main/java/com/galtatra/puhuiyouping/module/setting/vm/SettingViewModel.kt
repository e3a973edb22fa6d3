/*
 * Wraps settings requests for a screen: it turns a SettingApi call into an Observable and passes
 * it, with the subscriber, to the base class's apiExecute.
 */
package com.galtatra.puhuiyouping.module.setting.vm

import androidx.fragment.app.FragmentActivity

import cn.jx.android.base.mvvm.BaseRepositoryModel
import cn.jx.android.base.mvvm.BaseViewModel
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager

import com.galtatra.puhuiyouping.module.setting.SettingApi

import io.reactivex.Observable

class SettingViewModel(activity: FragmentActivity) : BaseViewModel<BaseRepositoryModel>(activity) {


    fun <T> setConfig(type:Int, status: Int, subscriber: APISubscriber<T>) {
        // Because of the unchecked cast, T must match what SettingApi.setConfig emits.
        val observable = RetrofitManager.getInstance().getApi(SettingApi::class.java).setConfig(type, status) as Observable<T>
        apiExecute(false, observable, subscriber)
    }

}
