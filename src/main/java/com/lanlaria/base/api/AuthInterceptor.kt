/*
 * OkHttp calls authenticate after an unauthorized response. It renews the token synchronously,
 * stores it and retries the original request with the new Authorization header, or returns null to
 * give up.
 */
package com.lanlaria.base.api

import com.lanlaria.base.AppModel
import com.lanlaria.base.util.TokenUtils
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

object AuthInterceptor : Authenticator {

    private val refreshing = ThreadLocal<Boolean>()

    override fun authenticate(route: Route?, response: Response?): Request? {
        // The renewal call goes through this same client, so a rejection of it re-enters here on
        // this thread; the flag stops that recursion.
        if (refreshing.get() == true) {
            return null
        }
        val newToken = try {
            refreshing.set(true)
            FrindEndpoints.refreshApiToken(AppModel.getInstance().apiRefreshToken)
                    .execute()
                    .headers()
                    .get("Authorization")
        } finally {
            // Cleared in finally, so a throwing call still leaves later renewals possible.
            refreshing.set(false)
        }
        if (newToken == null || newToken.isBlank()) {
            return null
        }
        TokenUtils.storeToken(newToken)
        return response?.request()?.newBuilder()!!.header("Authorization", newToken).build()

    }

}
