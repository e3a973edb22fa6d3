/*
 * Sends user account requests to the server: login, app_wx_login, registration, password retrieval
 * and mobile binding. Each method gets the UserApi proxy from the RetrofitManager singleton, calls
 * the endpoint of the same name with its arguments, casts the result to Observable<T> and passes
 * it with the caller's APISubscriber to the inherited apiExecute. Results therefore reach the
 * caller only through the subscriber, never as a return value. No state is kept between calls.
 */
package com.galtatra.puhuiyouping.module.user.vm

import androidx.fragment.app.FragmentActivity

import cn.jx.android.base.mvvm.BaseRepositoryModel
import cn.jx.android.base.mvvm.BaseViewModel
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager

import com.galtatra.puhuiyouping.module.user.UserApi

import io.reactivex.Observable

class UserModel(activity: FragmentActivity) : BaseViewModel<BaseRepositoryModel>(activity) {
    fun <T> get_login_pwd(
        user_name: String,
        user_pwd: String,
        subscriber: APISubscriber<T>
    ) {
        // T must match the element type the UserApi call emits; under erasure this cast is
        // unchecked, so a mismatch shows up only where the subscriber uses the delivered value.
        val observable = RetrofitManager.getInstance()
                .getApi(UserApi::class.java)
                .get_login_pwd(user_name, user_pwd) as Observable<T>
        // Every request in this class passes the same true flag, so changing it here affects only
        // this login call.
        apiExecute(true, observable, subscriber)
    }

    fun <T> app_wx_login(
        unionId: String,
        openId: String,
        nickName: String,
        avatarUrl: String,
        sex: Int,
        subscriber: APISubscriber<T>
    ) {
        val observable = RetrofitManager.getInstance()
            .getApi(UserApi::class.java)
            .app_wx_login(unionId, openId, nickName, avatarUrl, sex) as Observable<T>
        apiExecute(true, observable, subscriber)
    }

    fun <T> get_mobile_token(
        user_name: String,
        code: String,
        subscriber: APISubscriber<T>
    ) {
        val observable = RetrofitManager.getInstance()
            .getApi(UserApi::class.java)
            .get_mobile_token(user_name, code) as Observable<T>
        apiExecute(true, observable, subscriber)
    }

    /**
     * Password and repassword are forwarded separately, and this method makes no check that they
     * match.
     */
    fun <T> user_register(
        mobile: String,
        code: String,
        invite_code: String,
        password: String,
        repassword: String,
        subscriber: APISubscriber<T>
    ) {
        val observable = RetrofitManager.getInstance()
            .getApi(UserApi::class.java)
            .user_register(mobile, code, invite_code, password, repassword) as Observable<T>
        apiExecute(true, observable, subscriber)
    }

    fun <T> set_retrieve_pwd(
        mobile: String,
        code: String,
        password: String,
        repassword: String,
        subscriber: APISubscriber<T>
    ) {
        val observable = RetrofitManager.getInstance()
            .getApi(UserApi::class.java)
            .set_retrieve_pwd(mobile, code, password, repassword) as Observable<T>
        apiExecute(true, observable, subscriber)
    }

    fun <T> bind_mobile(
        mobile: String,
        code: String,
        subscriber: APISubscriber<T>
    ) {
        val observable = RetrofitManager.getInstance()
                .getApi(UserApi::class.java)
                .bind_mobile("openid_app", mobile, code) as Observable<T>
        apiExecute(true, observable, subscriber)
    }
}
