/*
 * Wraps CommApi endpoints for a view model bound to an activity: login code, pay-password check,
 * order creation and payment, password reset and payment cancel. Each method gets the CommApi
 * proxy from RetrofitManager, casts the returned Observable to Observable<T> so the caller picks
 * the result type through its APISubscriber, and passes both to the inherited apiExecute. The
 * leading boolean takes the position that ConfigModel.up_version fills from its isLoading
 * argument.
 */
package com.galtatra.puhuiyouping.module.base.ui

import androidx.fragment.app.FragmentActivity

import cn.jx.android.base.mvvm.BaseRepositoryModel
import cn.jx.android.base.mvvm.BaseViewModel
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager

import com.galtatra.puhuiyouping.module.base.CommApi

import io.reactivex.Observable

class CommModel(activity: FragmentActivity) : BaseViewModel<BaseRepositoryModel?>(activity) {

    /**
     * The cast is unchecked because of erasure; a T that does not match the emitted items fails
     * only when the subscriber receives them.
     */
    fun <T> get_login_code(user_name: String, type: Int, subscriber: APISubscriber<T>) {
        val apiObservable = RetrofitManager.getInstance().getApi(
            CommApi::class.java
        ).get_login_code(user_name, type) as Observable<T>
        apiExecute(true, apiObservable, subscriber)
    }

    fun <T> ispaypwd(subscriber: APISubscriber<T>) {
        val apiObservable = RetrofitManager.getInstance().getApi(
            CommApi::class.java
        ).ispaypwd() as Observable<T>
        // This is the only method here that passes false as the first apiExecute argument.
        apiExecute(false, apiObservable, subscriber)
    }

    fun <T> app_create(
        payment_type: String?,
        goodsstr: String?,
        shipping_money: String?,
        payment_pwd: String?,
        address_id: String?,
        subscriber: APISubscriber<T>
    ) {
        // The three leading empty strings are fixed by this method, so callers can't set those
        // parameters.
        val apiObservable = RetrofitManager.getInstance().getApi(
            CommApi::class.java
        ).app_create("", "", "", payment_type, goodsstr, shipping_money, payment_pwd, address_id) as Observable<T>
        apiExecute(true, apiObservable, subscriber)
    }

    fun <T> pre_app(
        payment_type: String?,
        id: String?,
        payment_pwd: String?,
        subscriber: APISubscriber<T>
    ) {
        val apiObservable = RetrofitManager.getInstance().getApi(
            CommApi::class.java
        ).pre_app(payment_type, id, payment_pwd) as Observable<T>
        apiExecute(true, apiObservable, subscriber)
    }

    fun <T> get_top(
        goods_id: String,
        payment_type: String,
        num: Int,
        payment_pwd: String,
        subscriber: APISubscriber<T>
    ) {
        val apiObservable = RetrofitManager.getInstance().getApi(
            CommApi::class.java
        ).get_top(goods_id, payment_type, num, payment_pwd) as Observable<T>
        apiExecute(true, apiObservable, subscriber)
    }

    fun <T> order_points(
        payment_type: String,
        num: Int,
        payment_pwd: String,
        subscriber: APISubscriber<T>
    ) {
        val apiObservable = RetrofitManager.getInstance().getApi(
            CommApi::class.java
        ).order_points(payment_type, num, payment_pwd) as Observable<T>
        apiExecute(true, apiObservable, subscriber)
    }


    fun <T> resetPwd(
        user_name: String,
        smsCode: String,
        user_pwd: String,
        subscriber: APISubscriber<T>
    ) {
        val apiObservable = RetrofitManager.getInstance().getApi(
            CommApi::class.java
        ).resetPwd(user_name, smsCode, user_pwd) as Observable<T>
        apiExecute(true, apiObservable, subscriber)
    }

    fun <T> pay(
        goods_id: String,
        order_money: String,
        pay_type: String,
        order_id: String,
        subscriber: APISubscriber<T>
    ) {
        val apiObservable = RetrofitManager.getInstance().getApi(
            CommApi::class.java
        ).pay(goods_id, order_money, pay_type, order_id) as Observable<T>
        // This is the only method here that uses the four-argument apiExecute overload; the extra
        // false follows the usual leading true.
        apiExecute(true, false, apiObservable, subscriber)
    }

    fun <T> pay(
        order_id: String,
        subscriber: APISubscriber<T>
    ) {
        // This overload sends only the order id, unlike the four-argument pay above.
        val apiObservable = RetrofitManager.getInstance().getApi(
            CommApi::class.java
        ).pay(order_id) as Observable<T>
        apiExecute(true, apiObservable, subscriber)
    }

    fun <T> cancelPay(
        order_id: String,
        subscriber: APISubscriber<T>
    ) {
        val apiObservable = RetrofitManager.getInstance().getApi(
            CommApi::class.java
        ).cancelPay(order_id) as Observable<T>
        apiExecute(true, apiObservable, subscriber)
    }
}
