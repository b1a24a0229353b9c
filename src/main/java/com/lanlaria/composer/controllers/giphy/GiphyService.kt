/*
 * Declares two GET endpoints relative to the client's base URL, each sending every map entry as a
 * query parameter.
 */
package com.lanlaria.composer.controllers.giphy

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface GiphyService {
    @GET("search")
    fun search(@QueryMap params: Map<String, String>) : Observable<GiphyResponse>

    @GET("trending")
    fun trending(@QueryMap params: Map<String, String>) : Observable<GiphyResponse>
}
