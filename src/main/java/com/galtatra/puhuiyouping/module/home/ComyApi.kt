/*
 * Declares Retrofit GET endpoints for product categories, category products, product details and
 * search. Each call returns an RxJava Observable, and with Retrofit's RxJava adapter the request
 * runs when the Observable is subscribed.
 */
package com.galtatra.puhuiyouping.module.home

import com.galtatra.puhuiyouping.module.home.bean.Comy
import com.galtatra.puhuiyouping.module.home.bean.ComyInfo
import com.galtatra.puhuiyouping.module.home.bean.MenuBean

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface ComyApi {

    /**
     * 获取全部产品分类
     */
    @GET("category/all_category")
    fun all_category(): Observable<List<MenuBean>>

    @GET("category/category_cid")
    fun category_cid(@Query("id") id: String?): Observable<List<MenuBean>>

    /**
     * 根据分类id查询子分类下商品数据
     */
    @GET("product/get_cate_pros")
    fun get_cate_pros(
        @Query("id") id: String?,
        @Query("page") page: Int?
    ): Observable<List<Comy>>

    /**
     * 查询产品详情
     */
    @GET("product/get_product")
    fun get_product(
        @Query("id") id: String?,
    ): Observable<ComyInfo>

    @GET("product/search")
    fun search(
        @Query("name") name: String?,
        @Query("page") page: Int?
    ): Observable<List<Comy>>


}
