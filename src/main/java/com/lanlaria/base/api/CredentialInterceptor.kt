/*
 * Adds a JSON Accept header, a form-urlencoded Content-type and the current API token as
 * Authorization to every outgoing request, keeps its method and body, and passes it down the
 * chain.
 */
package com.lanlaria.base.api

import com.lanlaria.base.AppModel
import okhttp3.Interceptor
import okhttp3.Response

object CredentialInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()
                .addHeader("Accept", "application/json")
                .addHeader("Content-type", "application/x-www-form-urlencoded")
        // The token is read from AppModel on each request rather than cached here; addHeader
        // appends, so any header already on the request stays alongside.
        val requestWithCredentials =
                AppModel.getInstance().let {
                    requestBuilder.addHeader(
                            "Authorization",
                            it.apiToken

                    )
                            .method(originalRequest.method(), originalRequest.body())
                            .build()
                }
        return chain.proceed(requestWithCredentials)
    }

}
