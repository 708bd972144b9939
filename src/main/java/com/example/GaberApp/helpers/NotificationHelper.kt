/*
 * Posts the due-date notification for one SBG on the jatuh_tempo channel, making sure the channel
 * exists first. The title carries the SBG number, and the text carries the item name with the due
 * date.
 */
package com.example.GaberApp.helpers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.example.GaberApp.R
import java.text.DateFormat
import java.util.Date

object NotificationHelper {
    private const val CHANNEL_ID = "jatuh_tempo"

    fun showJatuhTempo(context: Context, noSbg: String, namaBarang: String, tanggalTempo: Date) {
        val manager = context.getSystemService(NotificationManager::class.java)
        // Creating a channel that exists already changes nothing.
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.channel_jatuh_tempo),
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )
        // LONG date style in the device's default locale.
        val tanggal = DateFormat.getDateInstance(DateFormat.LONG).format(tanggalTempo)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notifikasi)
            .setContentTitle(context.getString(R.string.notif_jatuh_tempo_judul, noSbg))
            .setContentText(context.getString(R.string.notif_jatuh_tempo_isi, namaBarang, tanggal))
            .build()
        // The id comes from the SBG number, so a later notification for the same SBG replaces the
        // earlier one.
        manager.notify(noSbg.hashCode(), notification)
    }
}
