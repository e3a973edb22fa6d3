/*
 * Declares Retrofit endpoints for creating and paying orders, cancelling payment, login codes,
 * password reset and points purchases. Each call returns an RxJava Observable typed as String, and
 * the request is sent only when it is subscribed. Every POST is form-encoded, so each @Field
 * becomes a name=value pair in the body, and a null argument is left out.
 */
package com.galtatra.puhuiyouping.module.base

import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface CommApi {

    /**
     *  创建订单
     *  @goodsstr eg:{"1_3":"1"},
     */
    @FormUrlEncoded
    @POST("order/app_create")
    fun app_create(
        @Field("msg") msg: String?,
        @Field("coupon_price") coupon_price: String?,
        @Field("coupon_id") coupon_id: String?,
        @Field("payment_type") payment_type: String?,
        @Field("goodsstr") goodsstr: String?,
        @Field("shipping_money") shipping_money: String?,
        @Field("payment_pwd") payment_pwd: String?,
        @Field("address_id") address_id: String?
    ): Observable<String>

    @FormUrlEncoded
    @POST("order/pay/pre_app")
    fun pre_app(
        @Field("payment_type") payment_type: String?,
        @Field("id") id: String?,
        @Field("payment_pwd") payment_pwd: String?
    ): Observable<String>

    /**
     * The leading slash resolves /pay against the host root, dropping any path in the base URL,
     * whereas paths such as order/pay/pre_app resolve under that path.
     */
    @FormUrlEncoded
    @POST("/pay")
    fun pay(@Field("order_id") order_id: String?): Observable<String>

    /**
     * Overloads the one-argument pay on the same path; since null fields are omitted, passing only
     * order_id sends the same body as the other overload.
     */
    @FormUrlEncoded
    @POST("/pay")
    fun pay(
        @Field("goods_id") goods_id: String?,
        @Field("order_money") order_money: String?,
        @Field("pay_type") pay_type: String?,
        @Field("order_id") order_id: String?
    ): Observable<String>

    @FormUrlEncoded
    @POST("/cancelPay")
    fun cancelPay(@Field("order_id") order_id: String?): Observable<String>


    @FormUrlEncoded
    @POST("user/get_top")
    fun get_top(
        @Field("goods_id") goods_id: String?,
        @Field("payment_type") payment_type: String?,
        @Field("num") num: Int?,
        @Field("payment_pwd") payment_pwd: String?
    ): Observable<String>

    // 发送登录验证码
    @FormUrlEncoded
    @POST("/auth/get_login_code")
    fun get_login_code(
        @Field("mobile") phone: String,
        @Field("type") type: Int
    ): Observable<String>

    /**
     * Sends the number under phone, while get_login_code sends it under mobile.
     */
    @FormUrlEncoded
    @POST("/user/resetPwd")
    fun resetPwd(
        @Field("phone") phone: String,
        @Field("code") code: String,
        @Field("password") password: String
    ): Observable<String>

    @FormUrlEncoded
    @POST("user/order_points")
    fun order_points(
        @Field("payment_type") payment_type: String?,
        @Field("num") num: Int?,
        @Field("payment_pwd") payment_pwd: String?
    ): Observable<String>

    // 是否支付密码
    @GET("/user/ispaypwd")
    fun ispaypwd(): Observable<String>
}
