/*
 * Declares Retrofit GET endpoints for the user profile, an article by id and a version check;
 * userInfo and up_version map to User and Version, and article stays a String.
 */
package com.galtatra.puhuiyouping.module.base

import com.galtatra.puhuiyouping.module.base.bean.User
import com.galtatra.puhuiyouping.module.base.bean.Version
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface ConfigApi {

    // 用户信息
    @GET("user/info")
    fun userInfo(): Observable<User>

    @GET("/article")
    fun article(
        @Query("id") id: String?,
    ): Observable<String>

    @GET("/up_version")
    fun up_version(
        @Query("version") version: String?,
        @Query("appid") appid: String?,
    ): Observable<Version>
}
