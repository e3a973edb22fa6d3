/*
 * Declares two form-encoded POST endpoints as a Retrofit interface: one changes a clerk config
 * switch, one sets a trade password. Each returns the response body as a String Observable.
 */
package com.galtatra.puhuiyouping.module.setting

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SettingApi {
    @FormUrlEncoded
    @POST("/Clerk/setConfig")
    fun setConfig(
        @Field("type")  type :Int?,
        @Field("status")  status :Int?
        ): Observable<String>

    //设置交易密码
    @POST("/User/setTradPwd")
    @FormUrlEncoded
    fun setTradPwd(
        @Field("phone") phone: String?,
        @Field("password") password: String?,
        @Field("confPassword") confPassword: String?,
        @Field("code") code: String?,
        @Field("username") username: String?,
        @Field("idcard") idcard: String?
    ): Observable<String>
}
