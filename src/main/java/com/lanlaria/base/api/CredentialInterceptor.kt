package com.lanlaria.base.api

import com.lanlaria.base.AppModel
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds JSON accept, form content type and the current API token to every request.
 */
object CredentialInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()
                .a("Accept", "application/json")
                .a("Content-type", "application/x-www-form-urlencoded")
        val requestWithCredentials =
                AppModel.getInstance().let {
                    requestBuilder.a(
                            "Authorization",
                            it.apiToken

                    )
                            .a(originalRequest.b(), originalRequest.d())
                            .build()
                }
        return chain.proceed(requestWithCredentials)
    }

}
