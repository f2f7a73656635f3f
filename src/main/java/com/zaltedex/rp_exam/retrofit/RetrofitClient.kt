package com.zaltedex.rp_exam.retrofit

import app.network.ApiKeyInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /**
     * Built once, when the object is first accessed. Every request passes through
     * ApiKeyInterceptor.
     */
    val retrofit: Retrofit = run {
        val client = OkHttpClient.Builder()
            .addInterceptor(ApiKeyInterceptor())
            .build()

        Retrofit.Builder()
            .baseUrl("https://quizapp.example/apis/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Created on first use and then shared by all callers.
     */
    val apiService: ApiInterface by lazy {
        retrofit.create(ApiInterface::class.java)
    }
}
