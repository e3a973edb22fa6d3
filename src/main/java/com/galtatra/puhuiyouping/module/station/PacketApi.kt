/*
 * Declares two Retrofit endpoints that return raw String bodies.
 */
package com.galtatra.puhuiyouping.module.station

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface PacketApi {
    @GET("user/get_red_money")
    fun get_red_money(): Observable<String>

    /**
     * The leading slash makes this path resolve against the host root, and null fields are left
     * out of the form body.
     */
    @FormUrlEncoded
    @POST("/actCollect")
    fun actCollect(@Field("station_id") station_id: String?,
                   @Field("type") type: Int?): Observable<String>


}
