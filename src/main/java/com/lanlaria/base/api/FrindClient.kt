/*
 * Builds one shared OkHttp client with the credential interceptor and the token authenticator.
 * Retrofit wraps it with Gson and RxJava2 adapters, and the FrindService proxy is created from it
 * once.
 */
package com.lanlaria.base.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object FrindClient {

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder().addInterceptor(CredentialInterceptor).authenticator(AuthInterceptor).build()

    /**
     * Relative endpoint paths resolve under the base URL, which must end in a slash.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl("https://api.backend.example/public/api/")
            .build()

    val endpoints: FrindService =
            retrofit.create(FrindService::class.java)!!

}
