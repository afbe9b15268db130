/*
 * Builds Retrofit ApiService instances on clients from CustomOkHttpClient, with plain-value and
 * mail converters and RxJava 3 call adapters. apiService is built once, on first access, for no
 * account at the default base URL. The create methods build a new client and Retrofit on every
 * call, either at the account's base URL or at an explicit host.
 */
package com.tortatix.lib.base.http

import com.tortatix.lib.base.config.EnvConfig
import com.tortatix.lib.base.model.user.Account

import kotlin.jvm.JvmStatic

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiClient {
    private const val TAG = "ApiClient"

    /**
     * Renames the property's JVM getter, which would otherwise clash with getApiService() below.
     */
    @get:JvmName("sharedApiService")
    val apiService: ApiService by lazy {
        val okHttpClient = CustomOkHttpClient.getOkHttpClient(null)
        createRetrofit(EnvConfig.getAPIBaseURL(null), okHttpClient).create(ApiService::class.java)
    }

    /**
     * The shared service, for callers that ask for it as a function.
     */
    fun getApiService(): ApiService = apiService

    @JvmStatic
    fun createApiService(account: Account?): ApiService {
        val okHttpClient = CustomOkHttpClient.getOkHttpClient(account)
        okHttpClient.cookieJar
        return createRetrofit(EnvConfig.getAPIBaseURL(account), okHttpClient).create(ApiService::class.java)
    }


    @JvmStatic
    fun createApiServiceWithHost(account: Account?,host:String): ApiService {
        val okHttpClient = CustomOkHttpClient.getOkHttpClient(account)
        okHttpClient.cookieJar
        return createRetrofit(host, okHttpClient)
            .create(ApiService::class.java)
    }

    private fun createRetrofit(baseUrl: String, client: OkHttpClient): Retrofit {
        // Retrofit asks converter factories in the order added, so the scalars one handles String
        // and primitive bodies before the mail converter is tried.
        return Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(MailConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .client(client)
            .build()
    }
}
