/*
 * Declares Retrofit endpoints for the home screen: banners, the navigation menu, recent products,
 * a paged form POST and an invite code, each returned as an RxJava Observable.
 */
package com.galtatra.puhuiyouping.module.home

import com.galtatra.puhuiyouping.module.base.bean.PageData
import com.galtatra.puhuiyouping.module.home.bean.Banner
import com.galtatra.puhuiyouping.module.home.bean.Comy
import com.galtatra.puhuiyouping.module.home.bean.MenuBean

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface HomeApi {

    /**
     * 获取banner图
     */
    @GET("banner/banner_all_item")
    fun banner_all_item(): Observable<List<Banner>>

    /**
     * 获取首页分类
     */
    @GET("nav/user_getnav")
    fun user_getnav(
    ): Observable<List<MenuBean>>

    @GET("product/get_recent")
    fun get_recent(
    ): Observable<List<Comy>>

    /**
     * Paths starting with "/" resolve against the host root and drop any path in the base url,
     * unlike the relative paths above; this applies to inviteCode too.
     */
    @FormUrlEncoded
    @POST("/Supply/cooperationGood")
    fun cooperationGood(
        @Field("page") page: Int?,
        @Field("list_row") list_row: Int?
    ): Observable<PageData<String>>

    @GET("/inviteCode")
    fun inviteCode(): Observable<String>

}
