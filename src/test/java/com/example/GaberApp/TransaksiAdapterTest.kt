/*
 * Drives TransaksiAdapter on MainActivity's list and checks row texts, chip colours, buttons and
 * clicks, the format chosen by the saved language, the marquee of long item names, the once-only
 * due-date notification and the SBG PDF download. The top-level helpers are shared with the other
 * tests, and shows flattens a row into one string so most checks compare text.
 */
package com.example.GaberApp

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.GaberApp.adapters.TransaksiAdapter
import com.example.GaberApp.models.Transaksi
import com.google.android.material.chip.Chip
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Runs the main looper until [done] holds, as network callbacks arrive. */
fun waitFor(done: () -> Boolean) {
    // At most 200 rounds with 25 ms sleeps, about 5 seconds of waiting, before the test fails.
    repeat(200) {
        // Runs what is queued on the main looper, where Retrofit callbacks and the download
        // callback's posts land.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
    }
    fail("timed out")
}

/** MainActivity's list. */
fun MainActivity.list() = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView

/**
 * Throws if the row is not laid out; the tall h4000dp screen keeps every row of these short lists
 * laid out.
 */
fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

/** The texts that a view shows, top to bottom. */
fun View.shows(): String = when {
    // Hidden and gone views add nothing, so a row shows only its visible parts.
    visibility != View.VISIBLE -> ""
    // Buttons and chips are TextViews too, so their labels appear, e.g. Ajukan Pelunasan.
    this is TextView -> text.toString()
    // Non-empty child texts are joined, so a group with No. SBG: SBG-1 and Cincin emas gives No.
    // SBG: SBG-1 | Cincin emas.
    this is ViewGroup -> (0 until childCount).map { getChildAt(it).shows() }.filter { it.isNotEmpty() }.joinToString(" | ")
    else -> ""
}

/**
 * show opens MainActivity without a CIF, so the activity makes no request and the list holds only
 * the adapter under test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h4000dp")
class TransaksiAdapterTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Due dates are set relative to this, so overdue days and the notification window do not
     * depend on the run date.
     */
    private val today = LocalDate.now()

    /**
     * Every loan shares taksiran 2000000, pinjaman 1500000, biaya titip 36000, 30 days and pawn
     * date 2026-03-05; a null jatuhTempo gives no due date.
     */
    private fun loan(noSbg: String, status: String, jatuhTempo: LocalDate?, barang: String = "Cincin emas",
                     tebus: String? = null, verifikasi: String? = null) =
        Transaksi(noSbg, barang, "Perhiasan", "2000000", "1500000", 36000.0, 30, status, "2026-03-05",
            jatuhTempo?.toString(), tebus, verifikasi)

    /** Puts the adapter on MainActivity's list and lays it out. */
    private fun show(adapter: TransaksiAdapter) = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .list().also { it.adapter = adapter; shadowOf(Looper.getMainLooper()).idle() }

    private fun chip(row: View, id: Int, color: Int) =
        assertEquals(ContextCompat.getColor(app, color), row.findViewById<Chip>(id).chipBackgroundColor!!.defaultColor)

    @Test
    fun rowsShowTheLoans() {
        // Five days overdue, expected as Lewat 5 hari on a yellow quality chip.
        val lewat = today.minusDays(5)
        val list = show(TransaksiAdapter(listOf(loan("SBG-1", "Aktif", lewat),
            loan("SBG-2", "Nonaktif", LocalDate.of(2026, 1, 10), tebus = "2026-01-08"),
            loan("SBG-3", "Proses Lelang", LocalDate.of(2026, 1, 1)), loan("SBG-4", "Aktif", null))))
        // The fee is expected as $36,000 (1.2% × 2); 1.2% of 1,500,000 is 18,000, and twice that
        // is 36,000.
        assertEquals("No. SBG: SBG-1 | Cincin emas | Perhiasan | $2,000,000 | $1,500,000 | Mar 05, 2026 | " +
            lewat.format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US)) + " | 30 | $36,000 (1.2% \u00d7 2) | " +
            "Status: Aktif | Kolektibilitas: Lewat 5 hari | Ajukan Pelunasan", list.row(0).shows())
        chip(list.row(0), R.id.tvStatus, R.color.green_600)
        chip(list.row(0), R.id.tvKualitasKredit, R.color.yellow_600)
        // A Nonaktif loan shows its redemption date and ends without any request button.
        assertTrue(list.row(1).shows().endsWith(
            "| Tanggal tebus: Jan 08, 2026 | Status: Nonaktif | Kolektibilitas: Lancar"))
        chip(list.row(1), R.id.tvStatus, R.color.red_600)
        assertEquals(View.VISIBLE, list.row(1).findViewById<View>(R.id.imgStempelLunas).visibility)
        assertTrue(list.row(2).shows().endsWith("| Status: Proses Lelang | Kolektibilitas: Macet"))
        // Without a due date the quality reads - on a gray chip.
        assertTrue(list.row(3).shows().endsWith("| Kolektibilitas: - | Ajukan Pelunasan"))
        chip(list.row(3), R.id.tvKualitasKredit, R.color.gray_700)
    }

    @Test
    fun buttonsFollowTheModeAndHandTheLoanOn() {
        val aktif = loan("SBG-1", "Aktif", today)
        val loans = listOf(aktif, loan("SBG-2", "Aktif", today, verifikasi = "Menunggu Konfirmasi"))
        val diajukan = mutableListOf<Transaksi>()

        val pelunasan = TransaksiAdapter(loans)
        pelunasan.onAjukanPelunasanClick = { diajukan += it }
        val list = show(pelunasan)
        assertTrue(list.row(0).shows().endsWith("Lancar | Ajukan Pelunasan"))
        // The click hands the row's loan to onAjukanPelunasanClick.
        list.row(0).findViewById<View>(R.id.btnAjukanPelunasan).performClick()

        val perpanjangan = show(TransaksiAdapter(loans, isPelunasanMode = false))
        assertTrue(perpanjangan.row(0).shows().endsWith("Lancar | Ajukan Perpanjangan"))
        // A pending verification replaces the extension button with its message.
        assertTrue(perpanjangan.row(1).shows().endsWith("Lancar | Pengajuan perpanjangan menunggu konfirmasi"))

        val keduanya = TransaksiAdapter(loans, showBothButtons = true)
        keduanya.onAjukanPerpanjanganClick = { diajukan += it }
        val both = show(keduanya)
        assertTrue(both.row(0).shows().endsWith("Lancar | Ajukan Pelunasan | Ajukan Perpanjangan"))
        // With both buttons, the pending row still offers Ajukan Pelunasan.
        assertTrue(both.row(1).shows().endsWith("konfirmasi | Ajukan Pelunasan"))
        both.row(0).findViewById<View>(R.id.btnAjukanPerpanjangan).performClick()
        assertEquals(listOf(aktif, aktif), diajukan)
    }

    @Test
    fun savedLanguageChoosesMoneyAndDateFormat() {
        // The same prefs file and key that LocaleHelper reads; mode 0 is MODE_PRIVATE.
        val settings = app.getSharedPreferences("settings", 0)
        settings.edit().putString("language", "en").commit()
        assertTrue(show(TransaksiAdapter(listOf(loan("SBG-1", "Aktif", null)))).row(0).shows()
            .contains("| $1,500,000 | Mar 05, 2026 |"))
        settings.edit().putString("language", "id").commit()
        // Indonesian gives Rp 1.500.000 and 05 Maret 2026 for the same loan.
        assertTrue(show(TransaksiAdapter(listOf(loan("SBG-1", "Aktif", null)))).row(0).shows()
            .contains("| Rp 1.500.000 | 05 Maret 2026 |"))
    }

    @Test
    fun longItemNameScrollsAfterTheDelay() {
        // The repeated name is far wider than its scroll view; Cincin fits and never moves.
        val list = show(TransaksiAdapter(listOf(loan("SBG-1", "Aktif", today, "Kalung emas 24 karat ".repeat(20)),
            loan("SBG-2", "Aktif", today, "Cincin"))))
        val panjang = list.row(0).findViewById<HorizontalScrollView>(R.id.scrollJenisBarang)
        // At 1900 ms the start delay has not run out, so the view is still at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertEquals(0, panjang.scrollX)
        // By 2900 ms scrolling has begun, so the delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertTrue(panjang.scrollX > 0)
        // For content no wider than the view, the step returns without posting itself again.
        assertEquals(0, list.row(1).findViewById<HorizontalScrollView>(R.id.scrollJenisBarang).scrollX)
    }

    @Test
    fun loanDueWithinThreeDaysNotifiesOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val manager = app.getSystemService(NotificationManager::class.java)
        // Due in 2, 5 and -1 days: only the first lies in the next three days, so exactly one
        // notification is expected.
        val loans = listOf(loan("SBG-1", "Aktif", today.plusDays(2), "Gelang emas"),
            loan("SBG-2", "Aktif", today.plusDays(5)), loan("SBG-3", "Aktif", today.minusDays(1)))
        show(TransaksiAdapter(loans))
        val posted = shadowOf(manager).allNotifications
        assertEquals(1, posted.size)
        assertTrue(posted[0].extras.getString("android.title")!!.contains("SBG-1"))
        assertTrue(posted[0].extras.getString("android.text")!!.contains("Gelang emas"))

        manager.cancelAll()
        // A fresh adapter over the same loans posts nothing, so the earlier notification is
        // remembered beyond the first adapter.
        show(TransaksiAdapter(loans))
        assertEquals(0, shadowOf(manager).allNotifications.size)
    }

    @Test
    fun sbgButtonDownloadsThePdfAndOpensIt() {
        val pdf = "%PDF-1.4 SBG-1".toByteArray()
        val server = MockWebServer()
        // Queue order: the PDF answers the first click, the 404 the second.
        server.enqueue(MockResponse().setBody(Buffer().write(pdf)))
        server.enqueue(MockResponse().setResponseCode(404))
        server.start()
        System.setProperty("api.base.url", server.url("/").toString())
        val list = show(TransaksiAdapter(listOf(loan("SBG-1", "Aktif", today), loan("SBG-9", "Aktif", today))))
        val folder = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        shadowOf(app).clearNextStartedActivities() // MainActivity's permission request

        list.row(0).findViewById<View>(R.id.btnSbgDigital).performClick()
        val request = server.takeRequest()
        // The PDF is fetched with the SBG number as no_sbg and an X-API-Key header.
        assertEquals("/api_sbg_digital.php?no_sbg=SBG-1", request.path)
        assertEquals("YOUR_API_KEY", request.getHeader("X-API-Key"))
        var viewer: Intent? = null
        // The viewer starts only after the callback's post runs on the main looper, which waitFor
        // drives.
        waitFor { viewer = shadowOf(app).nextStartedActivity; viewer != null }
        assertEquals(Intent.ACTION_VIEW, viewer!!.action)
        // The authority is the package name plus .fileprovider, and the Downloads folder appears
        // as downloads.
        assertEquals("content://com.example.GaberApp.fileprovider/downloads/SBG_SBG-1.pdf", viewer!!.data.toString())
        assertArrayEquals(pdf, File(folder, "SBG_SBG-1.pdf").readBytes())

        list.row(1).findViewById<View>(R.id.btnSbgDigital).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.msg_sbg_gagal), ShadowToast.getTextOfLatestToast())
        // The 404 writes no file for SBG-9.
        assertFalse(File(folder, "SBG_SBG-9.pdf").exists())
        server.shutdown()
    }
}
