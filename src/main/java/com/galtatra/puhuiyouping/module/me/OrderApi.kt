package com.galtatra.puhuiyouping.module.me

import com.galtatra.puhuiyouping.module.me.bean.Order
import com.galtatra.puhuiyouping.module.me.bean.Wl

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * 订单
 */
interface OrderApi {

    /**
     * 退款
     */
    @POST("order/user/tui_kuan")
    @FormUrlEncoded
    fun tui_kuan(
        @Field("order_id") order_id: String?,
        @Field("radio") radio: String?,
        @Field("content") content: String?,
        @Field("goods_id") goods_id: String?,
        @Field("imgs") imgs: String?
    ): Observable<String>

    /**
     * 退款
     */
    @FormUrlEncoded
    @POST("order/user/tui_kuan_money")
    fun tui_kuan_money(
        @Field("order_id") order_id: String?,
        @Field("goods_id") goods_id: String?
    ): Observable<String>
    /**
     * 所有订单
     */
    @FormUrlEncoded
    @POST("order/user/all_order")
    fun orderManage(
        @Field("type") type: String?,
        @Field("page") page: Int?
    ): Observable<List<Order>>

    /**
     * 删除订单
     */
    @PUT("order/user/del_order")
    @FormUrlEncoded
    fun del_order(
        @Field("id") id: String?
    ): Observable<String>

    /**
     * 确认收货
     */
    @POST("order/user/receive")
    @FormUrlEncoded
    fun receive(
        @Field("id") id: String?
    ): Observable<String>
    /**
     * 订单详情
     */
    @GET("order/user/get_order_one")
    fun get_order_one(
        @Query("id") id: String?
        ): Observable<Order>

    /**
     * 查物流
     */
    @POST("order/get_kd")
    @FormUrlEncoded
    fun get_kd(
        @Field("id") id: String?
    ): Observable<Wl>
}
