package com.example.GaberApp.helpers

import android.content.Context

/** Remembers, across restarts, which SBGs already had their due-date notification. */
object NotificationTracker {
    private fun prefs(context: Context) =
        context.getSharedPreferences("notification_tracker", Context.MODE_PRIVATE)

    fun hasNotified(context: Context, noSbg: String): Boolean = prefs(context).getBoolean(noSbg, false)

    fun markAsNotified(context: Context, noSbg: String) {
        prefs(context).edit().putBoolean(noSbg, true).apply()
    }
}
