package com.example.GaberApp.helpers

import android.content.Context
import java.util.Locale

object LocaleHelper {
    /** The language saved in the app's settings, else the device's. */
    fun getLanguage(context: Context): String =
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("language", null)
            ?: Locale.getDefault().language
}
