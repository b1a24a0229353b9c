/*
 * Retrofit interface for the backend: each method is a POST to a path relative to the base URL.
 * The event calls send url-encoded form fields, and token renewal sends the refresh token as a
 * header. Observable methods issue their request when subscribed, while renewal returns a Call
 * that can be run synchronously.
 */
package com.lanlaria.base.api

import com.lanlaria.base.api.models.FrindResponse
import com.lanlaria.base.api.models.RefreshTokenResponse
import com.lanlaria.base.api.models.Wallpaper
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface FrindService {

    @FormUrlEncoded
    @POST("event/action")
    fun postEventAction(
            @Field("event") event: String,
            @Field("action") action: String,
            @Field("iduser") idUser: String,
            @Field("writetonode") writeToNode: String): Observable<FrindResponse<Void>>

    @FormUrlEncoded
    @POST("event/updatestatus")
    fun postEventChangeStatus(
            @Field("event") event: String,
            @Field("status") status: String,
            @Field("closeevent") closeEvent: String,
            @Field("directlink") directLink: String,
            @Field("writetoqueue") writeToQueue: String): Observable<FrindResponse<Void>>

    /**
     * Sends no fields; the result wraps a list of wallpaper categories.
     */
    @POST("wallpapers/getcategory")
    fun getWallpapers(): Observable<FrindResponse<List<Wallpaper>>>

    /**
     * The new token is taken from the response's Authorization header, not from this body.
     */
    @POST("auth/renew")
    fun refreshApiToken(@Header("refreshtoken") refreshToke: String): Call<RefreshTokenResponse>

}
