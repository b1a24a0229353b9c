/*
 * Builds one Retrofit client for the Giphy GIF endpoints, with Gson parsing and RxJava 2
 * Observables. findAll sends a request to search when it gets a query and to trending otherwise,
 * and GiphyConfigurationBuilder supplies the query parameters for each.
 */
package com.lanlaria.composer.controllers.giphy

import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object GiphyClient {
    private val retrofit: Retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl("https://api.giphy.com/v1/gifs/")
            .build()

    private val endpoints = retrofit.create(GiphyService::class.java)

    /**
     * Only null picks trending; an empty string still goes to search.
     */
    fun findAll(query: String? = null): Observable<GiphyResponse> {
        return if (query != null) endpoints.search(GiphyConfigurationBuilder(query).build())
        else endpoints.trending(GiphyConfigurationBuilder().build())
    }
}
