/*
 * Declares the Retrofit form-post endpoints for sign-in, registration, password recovery and phone
 * binding. The three login calls return a User, while register, recovery and binding return a raw
 * String. Paths that start with a slash resolve against the host root; the others resolve against
 * the base URL's path. In get_mobile_token, the parameter named password is sent as the code
 * field.
 */
package com.galtatra.puhuiyouping.module.user

import com.galtatra.puhuiyouping.module.base.bean.User

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface UserApi {

    /**
     * 验证码登录
     */
    @FormUrlEncoded
    @POST("/auth/get_mobile_token")
    fun get_mobile_token(@Field("mobile") phone: String,
                         @Field("code") password: String): Observable<User>

    /**
     * 密码登录
     */
    @FormUrlEncoded
    @POST("/auth/get_login_pwd")
    fun get_login_pwd(@Field("mobile") phone: String,
                      @Field("password") password: String): Observable<User>

    /**
     * 微信登录
     */
    @FormUrlEncoded
    @POST("/auth/app_wx_login")
    fun app_wx_login(@Field("unionId") unionId: String,
                     @Field("openId") openId: String,
                     @Field("nickName") nickName: String,
                     @Field("avatarUrl") avatarUrl: String,
                     @Field("sex") sex: Int): Observable<User>

    /**
     * 用户注册
     */
    @FormUrlEncoded
    @POST("auth/user_register")
    fun user_register(@Field("mobile") phone: String,
                      @Field("code") code: String,
                      @Field("invite_code") invite_code: String,
                      @Field("password") password: String,
                      @Field("repassword") repassword: String
    ): Observable<String>

    /**
     * 找回登录密码
     */
    @FormUrlEncoded
    @POST("auth/set_retrieve_pwd")
    fun set_retrieve_pwd(@Field("mobile") phone: String,
                         @Field("code") code: String,
                         @Field("password") password: String,
                         @Field("repassword") repassword: String
    ): Observable<String>

    /**
     * 绑定手机号
     * @param type	绑定类型
     * @param phone	手机号
     * @param code	验证码
     */
    @FormUrlEncoded
    @POST("auth/bind_mobile")
    fun bind_mobile(@Field("type") type: String,
                    @Field("mobile") phone: String,
                    @Field("code") code: String
    ): Observable<String>
}
