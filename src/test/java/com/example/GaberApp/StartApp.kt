package com.example.GaberApp

import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The app's start on this host: MainActivity for the CIF in -Dcif, against the API at -Dapi.base.url. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h4000dp")
class StartApp {
    @Test
    fun start() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("cif", System.getProperty("cif"))
        val list = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().list()
        waitFor { list.adapter != null }
        Thread.sleep(1000) // gives the sisa limit call a second to answer; waitFor then runs its callback
        waitFor { true }
        for (i in 0 until list.childCount) println(list.getChildAt(i).shows())
    }
}
