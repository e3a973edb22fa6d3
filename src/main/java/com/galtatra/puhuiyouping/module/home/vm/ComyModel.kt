/*
 * Each method gets ComyApi from RetrofitManager, calls the endpoint of the same name with its
 * arguments, casts the Observable to the caller's T, and passes it to apiExecute with true as the
 * first argument. The cast is unchecked, so a subscriber whose T does not match what the endpoint
 * emits is not caught here.
 */
package com.galtatra.puhuiyouping.module.home.vm

import androidx.fragment.app.FragmentActivity

import cn.jx.android.base.mvvm.BaseRepositoryModel
import cn.jx.android.base.mvvm.BaseViewModel
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager

import com.galtatra.puhuiyouping.module.home.ComyApi

import io.reactivex.Observable

class ComyModel constructor(activity: FragmentActivity) :
    BaseViewModel<BaseRepositoryModel>(activity) {
    fun <T> all_category(subscriber: APISubscriber<T>) {
        apiExecute(
            true,
            RetrofitManager.getInstance().getApi(ComyApi::class.java).all_category() as Observable<T>,
            subscriber
        )
    }

    /**
     * id may be null and is passed to the endpoint unchanged.
     */
    fun <T> category_cid(id: String?, subscriber: APISubscriber<T>) {
        apiExecute(
            true,
            RetrofitManager.getInstance().getApi(ComyApi::class.java).category_cid(id) as Observable<T>,
            subscriber
        )
    }
    /**
     * id and page are both nullable and are handed to the endpoint as they are.
     */
    fun <T> get_cate_pros(id: String?, page:Int?, subscriber: APISubscriber<T>) {
        apiExecute(
            true,
            RetrofitManager.getInstance().getApi(ComyApi::class.java).get_cate_pros(id,page) as Observable<T>,
            subscriber
        )
    }

    /**
     * The search term and page are forwarded unchanged, so paging is up to the caller.
     */
    fun <T> search(name: String?, page: Int?, subscriber: APISubscriber<T>) {
        apiExecute(
            true,
            RetrofitManager.getInstance().getApi(ComyApi::class.java).search(name, page) as Observable<T>,
            subscriber
        )
    }

    fun <T> get_product(id: String?, subscriber: APISubscriber<T>) {
        apiExecute(
            true,
            RetrofitManager.getInstance().getApi(ComyApi::class.java).get_product(id) as Observable<T>,
            subscriber
        )
    }


}
