/*
 * Adds the session id as a "sid" query parameter to each outgoing request, except requests whose
 * URL contains one of the listed substrings. The interceptor's own account wins; without one, the
 * default account is read from AccountStore on every request, so a change of default applies to
 * later calls.
 */
package com.tortatix.lib.base.http

import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.model.user.Account

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class NetworkInterceptor(private val account: Account?) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val userSession = if (account != null) account.userSession else AccountStore.getDefaultAccount()?.userSession
        val sid = userSession?.sid
        var request = chain.request()
        // These requests are sent without the session id
        if (request.url.toString().contains("app/checkVersion")
            || request.url.toString().contains("downloadTrsFile")
            || request.url.toString().contains("getFileData")
            || request.url.toString().contains("getMessageData")
            || request.url.toString().contains("s/nf/download")
        ) {
            return chain.proceed(request)
        }
        // Appends and does not replace, so an existing sid is kept and a second one is added; a
        // null sid still adds the parameter name.
        val url = request.url.newBuilder().addQueryParameter("sid", sid).build()
        request = request.newBuilder().url(url).build()
        return chain.proceed(request)
    }
}
