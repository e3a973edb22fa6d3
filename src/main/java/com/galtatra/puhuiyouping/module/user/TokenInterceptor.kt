/*
 * An OkHttp interceptor that copies each outgoing request and adds the current user's token header
 * when one is set.
 */
package com.galtatra.puhuiyouping.module.user

import com.galtatra.puhuiyouping.module.base.comm.UserHelper

import okhttp3.Interceptor
import okhttp3.Response

open class TokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val requestBuilder = original.newBuilder()

        // With no user or a null token, the request goes on without the header; header() replaces
        // any token header already present.
        if(UserHelper.getInstance().user?.token != null){
            requestBuilder.header("token", UserHelper.getInstance().user?.token!!)
        }

        val request = requestBuilder.method(original.method(), original.body()).build()
        return chain.proceed(request)
    }

}
