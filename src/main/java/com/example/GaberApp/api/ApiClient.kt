package com.example.GaberApp.api

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /** The API's base URL: the system property api.base.url, else the pawnshop's server; read on each use. */
    val BASE_URL: String
        get() = System.getProperty("api.base.url", "https://pawnshop.example/api/")

    val apiService: ApiService
        get() = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            // Callbacks touch views, so they run on the main thread.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(ApiService::class.java)
}
