/*
 * Lists the customer's loans. onCreate shows an empty list at once, asks for the notification
 * permission on Android 13 and later, then fetches the loans for the CIF. ApiClient posts the
 * callback to the main thread, so the callback may set the adapter directly.
 */
package com.example.GaberApp

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.GaberApp.adapters.TransaksiAdapter
import com.example.GaberApp.api.ApiClient
import com.example.GaberApp.models.Transaksi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The customer's loans. The CIF comes in the intent extra "cif", from the sign-in. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val recyclerView = RecyclerView(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        setContentView(recyclerView)

        // Without this permission the due-date notifications never show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }

        // Without a CIF no request is made and the list stays empty; TransaksiAdapterTest opens
        // the activity this way.
        val cif = intent.getStringExtra("cif") ?: return
        ApiClient.apiService.getTransaksi(cif).enqueue(object : Callback<List<Transaksi>> {
            override fun onResponse(call: Call<List<Transaksi>>, response: Response<List<Transaksi>>) {
                val adapter = TransaksiAdapter(response.body() ?: return)
                recyclerView.adapter = adapter
                // The limits are requested only after the adapter is on the list, as a second call
                // for the same CIF.
                adapter.loadSisaLimit(cif)
            }

            override fun onFailure(call: Call<List<Transaksi>>, t: Throwable) {
            }
        })
    }
}
