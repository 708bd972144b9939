/*
 * Declares the two GET calls, each relative to ApiClient's base URL with the CIF as query
 * parameter cif, e.g. api_transaksi.php?cif=CIF-7.
 */
package com.example.GaberApp.api

import com.example.GaberApp.models.SisaLimitPerTransaksi
import com.example.GaberApp.models.Transaksi
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {
    @GET("api_transaksi.php")
    fun getTransaksi(@Query("cif") cif: String): Call<List<Transaksi>>

    @GET("api_sisa_limit.php")
    fun getSisaLimit(@Query("cif") cif: String): Call<List<SisaLimitPerTransaksi>>
}
