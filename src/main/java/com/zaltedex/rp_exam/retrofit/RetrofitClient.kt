/*
 * Builds one shared Retrofit instance whose OkHttp client runs every request through
 * ApiKeyInterceptor, and exposes a lazily created ApiInterface service.
 */
package com.zaltedex.rp_exam.retrofit

import app.network.ApiKeyInterceptor
import app.network.ApiSupplier
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    @JvmField
    val retrofit: Retrofit = run {
        val client = OkHttpClient.Builder()
            .addInterceptor(ApiKeyInterceptor())
            .build()

        Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url") ?: "https://quizapp.example/apis/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val apiService: ApiInterface by lazy {
        // Created once, on first access, by invoking ApiSupplier(0); the cast throws
        // ClassCastException if the result is not an ApiInterface.
        ApiSupplier(0).invoke() as ApiInterface
    }
}
