/*
 * Builds one Retrofit service on first use and keeps it, using the shared OkHttp client, the
 * configured base URL and RxJava 2 call adapters.
 */
package com.melletix.k9.http

import com.example.baselib.GlobalConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiClient {

    private var sAPIService: ApiService? = null
    private const val TAG = "ApiClient"

    val apiService: ApiService
        get() {
            // The base URL is read only on this first build, so later changes to the configured
            // URL do not reach the cached service.
            if (sAPIService == null) {

                val okHttpClient = CustomOkHttpClient.getOkHttpClient()
                val apiBaseURL = GlobalConfig.getAPIBaseURL()
                val retrofit = createRetrofit(apiBaseURL, okHttpClient)
                sAPIService = retrofit.create<ApiService>(ApiService::class.java)
            }
            return sAPIService!!
        }

    private fun createRetrofit(baseUrl: String, client: OkHttpClient): Retrofit {
        // Retrofit tries converter factories in the order they were added, so the scalar converter
        // claims String and primitive bodies before the mail converter sees them.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(MailConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
            .build()
    }
}
