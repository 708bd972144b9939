/*
 * Runs MainActivity against a MockWebServer and checks the two calls it makes in order, the loans
 * and then the remaining limits, and that the list shows both.
 */
package com.example.GaberApp

import android.Manifest
import android.content.Intent
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun showsTheCustomersLoansThenTheirSisaLimit() {
        val server = MockWebServer()
        // MockWebServer answers in queue order, not by path, so this body goes to the first
        // request, the loans call; fields missing from the JSON come out null.
        server.enqueue(MockResponse().setBody("""[{"no_sbg":"SBG-1","barang_jaminan":"Cincin emas",
            "taksiran":"2000000","pinjaman":"1500000","umur_pinjaman":30,"status":"Aktif"}]"""))
        server.enqueue(MockResponse().setBody("""[{"no_sbg":"SBG-1","sisa_limit":250000}]"""))
        server.start()
        // ApiClient reads this property on each use, so the activity's calls go to the mock
        // server.
        System.setProperty("api.base.url", server.url("/").toString())

        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("cif", "CIF-7")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
            shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        val list = activity.list()
        waitFor { list.childCount == 1 }
        assertEquals("/api_transaksi.php?cif=CIF-7", server.takeRequest().path)
        assertTrue(list.row(0).shows().startsWith("No. SBG: SBG-1 | Cincin emas |"))
        // The 250000 limit appears only after the second callback, so it needs its own wait.
        waitFor { list.row(0).shows().contains("| \$250,000 |") }
        assertEquals("/api_sisa_limit.php?cif=CIF-7", server.takeRequest().path)
        server.shutdown()
    }
}
