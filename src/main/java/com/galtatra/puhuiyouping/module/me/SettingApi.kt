/*
 * Declares the Retrofit endpoints for addresses, profile editing, shop and team lists, feedback,
 * payment password, goods top-up and image upload. Each method maps to one HTTP request. Form
 * fields are sent through @FormUrlEncoded or @Multipart, and query values through @Query. Each
 * call returns an RxJava Observable that emits the parsed response body.
 */
package com.galtatra.puhuiyouping.module.me

import com.galtatra.puhuiyouping.module.base.bean.Address
import com.galtatra.puhuiyouping.module.base.bean.User

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * Paths starting with "/" resolve from the host root and drop any path in the base URL, while the
 * others resolve relative to it. Retrofit leaves out any field or query whose argument is null.
 * The two edit_address overloads post to the same endpoint: one sends only id and is_default, the
 * other sends the full address.
 */
interface SettingApi {

    /**
     * 地址列表
     */
    @GET("address/get_all_address")
    fun get_all_address(
        @Query("page") page: Int?
    ): Observable<List<Address>>


    /**
     * 绑定手机
     */
    @POST("/bindMobile")
    @FormUrlEncoded
    fun bindMobile(
        @Field("mobile") mobile: String?,
        @Field("code") code: String?
    ): Observable<String>

    /**
     * 该接口用于申请开店
     */
    @POST("user/set_shop")
    @FormUrlEncoded
    fun set_shop(
        @Field("shop_mobile") shop_mobile: String?,
        @Field("shop_uname") shop_uname: String?,
        @Field("shop_name") shop_name: String?,
        @Field("shop_fanwei") shop_fanwei: String?,
        @Field("shop_details") shop_details: String?
    ): Observable<String>
    /**
     * 团队长列表
     */
    @GET("user/getagentd")
    fun getagentd(
        @Query("page") page: Int?
    ): Observable<List<User>>

    /**
     * 编辑地址 设置默认地址
     */
    @FormUrlEncoded
    @POST("address/edit_address")
    fun edit_address(
        @Field("id") id: String?, @Field("is_default") is_default: Int?
    ): Observable<String>

    /**
     * 新增地址
     */
    @POST("address/add_address")
    @FormUrlEncoded
    fun add_address(
        @Field("name") name: String?,
        @Field("mobile") mobile: String?,
        @Field("province") province: String?,
        @Field("city") city: String?,
        @Field("county") county: String?,
        @Field("detail") detail: String?,
        @Field("is_default") is_default: Int?
    ): Observable<String>

    /**
     * 获取邀请码
     */
    @GET("/inviteCode")
    fun inviteCode(): Observable<String>

    /**
     * 个人资料修改
     */
    @POST("user/editUser")
    @FormUrlEncoded
    fun editUser(
        @Field("nickname") nickname: String?,
        @Field("sex") sex: String?,
        @Field("headpic") headpic: String?
    ): Observable<String>

    /**
     * 店员配置设置
     */
    @POST("/Clerk/setConfig")
    @FormUrlEncoded
    fun setConfig(
        @Field("type") type: Int?,
        @Field("status") status: Int?
    ): Observable<String>
    /**
     * 删除地址
     */
    @PUT("address/del_address")
    @FormUrlEncoded
    fun del_address(
        @Field("id") id: String?
    ): Observable<String>

    /**
     * 编辑地址
     */
    @FormUrlEncoded
    @POST("address/edit_address")
    fun edit_address(
        @Field("id") id: String?,
        @Field("name") name: String?,
        @Field("mobile") mobile: String?,
        @Field("province") province: String?,
        @Field("city") city: String?,
        @Field("county") county: String?,
        @Field("detail") detail: String?,
        @Field("is_default") is_default: Int?
    ): Observable<String>

    /**
     * 反馈
     */
    @POST("/feedback")
    @FormUrlEncoded
    fun feedback(
        @Field("content") content: String?,
        @Field("mobile") mobile: String?
    ): Observable<String>

    /**
     * Sends all six values as form fields. Phone, code, username and idcard go together with the
     * password and its confirmation.
     */
    @POST("/User/setTradPwd")
    @FormUrlEncoded
    fun setTradPwd(
        @Field("phone") phone: String?, @Field("password") password: String?,
        @Field("confPassword") confPassword: String?, @Field("code") code: String?,
        @Field("username") username: String?, @Field("idcard") idcard: String?
    ): Observable<String>


    /**
     * Sends goods_id and num as query parameters. If num is null, it is left out of the URL rather
     * than sent empty.
     */
    @GET("user/get_top_goods")
    fun get_top_goods(
        @Query("goods_id") goods_id: String?, @Query("num") num: Int?
    ): Observable<String>

    /**
     * Posts the goods id, payment type, quantity and payment password as form fields. The response
     * body is handed back as a raw String.
     */
    @POST("user/get_top")
    @FormUrlEncoded
    fun get_top(
        @Field("goods_id") goods_id: String?, @Field("payment_type") payment_type: String?,
        @Field("num") num: Int?, @Field("payment_pwd") payment_pwd: String?
    ): Observable<String>

    @Multipart
    @POST("index/upload/app_img_id")
    fun app_img_id(
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>
    ): Observable<String>?
}
