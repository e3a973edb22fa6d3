/*
 * Declares Retrofit endpoints for the cart, order creation, the default address, shipping cost and
 * sku lookup. Reads and some edits use GET with query parameters, while adding to the cart,
 * creating an order, shipping cost and sku lookup send form-encoded POST bodies. Most calls return
 * the response as a plain String inside an RxJava Observable, leaving its parsing to the caller;
 * only cartlist maps to a typed list of Order.
 */
package com.galtatra.puhuiyouping.module.home

import com.galtatra.puhuiyouping.module.home.bean.Order

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ShopCartApi {
    /**
     * 获取购物车数据
     */
    @GET("order/cartlist")
    fun cartlist(@Query("page") page: Int?): Observable<List<Order>>

    /**
     * 获取购物车角标
     */
    @GET("order/carnum")
    fun carnum(): Observable<String>

    /**
     * 添加购物车
     */
    @POST("order/cartadd")
    @FormUrlEncoded
    fun cartadd(
        @Field("goods_id") goods_id: String?,
        @Field("sku_id") sku_id: String?,
        @Field("goods_num") goods_num: String?
    ): Observable<String>

    /**
     * 编辑购物车
     */
    @GET("order/cartedit")
    fun cartedit(
        @Query("goods_id") goods_id: String?,
        @Query("sku_id") sku_id: String?,
        @Query("goods_num") goods_num: String?
    ): Observable<String>

    /**
     * 删除购物车
     */
    @GET("order/cartdel")
    fun cartdel(
        @Query("cart_id") cart_id: String?
    ): Observable<String>

    /**
     * 提交订单
     */
    @POST("order/app_create")
    @FormUrlEncoded
    fun app_create(
        @Field("msg") msg: String?, //		消费用户
        @Field("coupon_price") coupon_price: String?, //		优惠券分摊总价
        @Field("coupon_id") coupon_id: String?, //		优惠券id
        @Field("payment_type") payment_type: String?, //		支付方式
        @Field("goodsstr") goodsstr: String?, //		商品请求数据
        @Field("shipping_money") shipping_money: String?, //		快递费用
        @Field("payment_pwd") payment_pwd: String?, //		支付密码
        @Field("address_id") address_id: String? //		地址id
    ): Observable<String>

    /**
     * 获取默认地址
     */
    @GET("address/get_default_address")
    fun get_default_address(): Observable<String>

    /**
     * 计算快递费用
     */
    @POST("product/get_shipment_price_app")
    @FormUrlEncoded
    fun get_shipment_price(
        @Field("address_id") address_id: String,
        @Field("goods_list") goods_list: String
    ): Observable<String>

    /**
     *   询问商品sku详情
     */
    @POST("product/get_goodssku")
    @FormUrlEncoded
    fun get_goodssku(
        @Field("goods_id") goods_id: String?,
        @Field("sku_ids") sku_ids: String?,
    ): Observable<String>

    /**
     * The Kotlin parameter is named cart_id but is sent as the "id" query parameter.
     */
    @GET("order/user/consignment")
    fun consignment(
        @Query("id") cart_id: String?
    ): Observable<String>

}
