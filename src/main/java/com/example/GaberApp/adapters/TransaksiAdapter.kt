/*
 * Shows a list of pawn transactions as cards in a RecyclerView. For each row it formats amounts
 * and dates in the app language, works out a colour-coded collectibility label from the due date,
 * and shows the remaining limit held in sisaLimitMap. Depending on status and mode, it shows
 * buttons to request settlement or extension, and those buttons hand the clicked Transaksi back
 * through the two callback properties. Binding a row can also post a one-time due-date
 * notification. loadSisaLimit fills the limit map asynchronously and then redraws every row, and
 * the SBG icon starts a network download.
 */
package com.example.GaberApp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.GaberApp.R
import com.example.GaberApp.api.ApiClient
import com.example.GaberApp.helpers.LocaleHelper
import com.example.GaberApp.helpers.MarqueeHelper
import com.example.GaberApp.helpers.NotificationHelper
import com.example.GaberApp.helpers.NotificationTracker
import com.example.GaberApp.models.SisaLimitPerTransaksi
import com.example.GaberApp.models.Transaksi
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import java.text.NumberFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * sisaLimitMap is keyed by no_sbg and can be passed in or filled later by loadSisaLimit.
 * isPelunasanMode picks which single button appears for active rows, unless showBothButtons is
 * true.
 */
class TransaksiAdapter(
    private val transaksiList: List<Transaksi>,
    private val sisaLimitMap: MutableMap<String, Double> = mutableMapOf(),
    private val isPelunasanMode: Boolean = true,
    private val showBothButtons: Boolean = false // Paksa tampilkan kedua tombol
) : RecyclerView.Adapter<TransaksiAdapter.ViewHolder>() {

    /**
     * The host screen sets these callbacks; while they are null, tapping a button does nothing.
     */
    var onAjukanPelunasanClick: ((Transaksi) -> Unit)? = null
    var onAjukanPerpanjanganClick: ((Transaksi) -> Unit)? = null

    /**
     * Looks up every child view once per inflated row so that rebinding a recycled holder does no
     * further findViewById calls.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvNoSbg: TextView = itemView.findViewById(R.id.tvNoSbg)
        val btnSbgDigital: ImageView = itemView.findViewById(R.id.btnSbgDigital)
        val tvBarangJaminan: TextView = itemView.findViewById(R.id.tvJenisBarang)
        val tvKategori: TextView = itemView.findViewById(R.id.tvKategori)
        val tvTaksiran: TextView = itemView.findViewById(R.id.tvNilaiTaksiran)
        val tvPinjaman: TextView = itemView.findViewById(R.id.tvNilai)
        val tvTanggalGadai: TextView = itemView.findViewById(R.id.tvTanggalTransaksi)
        val tvJatuhTempo: TextView = itemView.findViewById(R.id.tvJatuhTempo)
        val tvUmurPinjaman: TextView = itemView.findViewById(R.id.tvUmurKredit)
        val tvBiayaTitip: TextView = itemView.findViewById(R.id.tvBunga)
        val tvStatus: Chip = itemView.findViewById(R.id.tvStatus)
        val tvVerifikasiPerpanjangan: TextView = itemView.findViewById(R.id.tvStatusPerpanjangan)
        val tvKolektibilitas: Chip = itemView.findViewById(R.id.tvKualitasKredit)
        val btnAjukanPelunasan: Button = itemView.findViewById(R.id.btnAjukanPelunasan)
        val btnAjukanPerpanjangan: Button = itemView.findViewById(R.id.btnAjukanPerpanjangan)
        val tvTanggalTebus: TextView = itemView.findViewById(R.id.tvTanggalPelunasan)
        val imgStempelLunas: ImageView = itemView.findViewById(R.id.imgStempelLunas)
        val tvSisaLimit: TextView = itemView.findViewById(R.id.tvSisaLimit)
        val rowSisaLimit: LinearLayout = itemView.findViewById(R.id.rowSisaLimit)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_transaksi, parent, false)
        return ViewHolder(view)
    }

    /**
     * Because holders are recycled, every visibility, text and listener set here is set on both
     * branches or reset first, so nothing from a previous row carries over.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val transaksi = transaksiList[position]
        val context = holder.itemView.context

        // Any language code other than "en" falls back to Indonesian formatting, so the locale is
        // only ever Locale.US or in-ID.
        val currentLang = LocaleHelper.getLanguage(context)
        val locale = if (currentLang == "en") Locale.US else Locale("in", "ID")
        val (kolekLabel, kolekWarnaRes) = getKolektibilitas(transaksi, context)
        // Amounts arrive as strings; unparsable or empty values show as zero instead of failing
        // the bind.
        val taksiran = transaksi.taksiran.toDoubleOrNull() ?: 0.0
        val nilai = transaksi.pinjaman.toDoubleOrNull() ?: 0.0
        val biayaTitip = transaksi.biaya_titip ?: 0.0
        val tenor = transaksi.umur_pinjaman

        val status_transaksi = transaksi.status?.trim()?.lowercase(Locale.getDefault()) ?: ""
        // Only the normalized status "nonaktif" counts as paid off; it drives the grey card, the
        // stamp, the redemption date and hiding the limit row.
        val isLunas = (status_transaksi in listOf("nonaktif"))

        holder.itemView.apply {
            // The row layout's root must be a MaterialCardView, otherwise this cast throws on
            // every bind.
            val cardView = this as MaterialCardView
            if (isLunas) {
                cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.gray_100))
            } else {
                cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
            }
            cardView.cardElevation = if (isLunas) 2f else 8f
        }

        // Both buttons start hidden with no listener; only the "aktif" branch further down shows
        // them again and rewires them.
        holder.btnAjukanPelunasan.visibility = View.GONE
        holder.btnAjukanPerpanjangan.visibility = View.GONE
        holder.btnAjukanPelunasan.setOnClickListener(null)
        holder.btnAjukanPerpanjangan.setOnClickListener(null)

        holder.tvNoSbg.text = context.getString(R.string.label_no_sbg, transaksi.no_sbg)

        holder.btnSbgDigital.setOnClickListener {
            downloadSbgPdf(context, transaksi.no_sbg)
        }

        holder.tvStatus.text = context.getString(R.string.label_status, transaksi.status ?: "-")
        holder.tvKolektibilitas.text = context.getString(R.string.label_kolektibilitas, kolekLabel)
        holder.tvKolektibilitas.chipBackgroundColor =
            ContextCompat.getColorStateList(context, kolekWarnaRes)
        holder.tvStatus.chipBackgroundColor = ContextCompat.getColorStateList(
            context,
            getWarnaStatus(transaksi.status)
        )
        holder.tvStatus.setTextColor(
            ContextCompat.getColor(
                context,
                android.R.color.white
            )
        )

        holder.tvBarangJaminan.text = transaksi.barang_jaminan

        val jenisScrollView =
            holder.itemView.findViewById<HorizontalScrollView>(R.id.scrollJenisBarang)
        // Runs on every bind, including rebinds of recycled holders.
        MarqueeHelper.applyHorizontalScroll(jenisScrollView, scrollSpeed = 20L, delay = 2000L, animationDelay = 3000L)

        holder.tvKategori.text = transaksi.kategori
        holder.tvTaksiran.text = formatCurrency(taksiran, locale)
        holder.tvPinjaman.text = formatCurrency(nilai, locale)

        holder.tvTanggalGadai.text = formatTanggal(transaksi.tanggal_gadai, locale)
        holder.tvJatuhTempo.text = formatTanggal(transaksi.jatuh_tempo, locale)

        holder.tvUmurPinjaman.text = tenor.toString()

        holder.imgStempelLunas.visibility = if (isLunas) View.VISIBLE else View.GONE

        // A transaction missing from the map, for example before loadSisaLimit has answered,
        // counts as zero and its limit row stays hidden.
        val sisaLimit = sisaLimitMap[transaksi.no_sbg] ?: 0.0

        if (isLunas || sisaLimit <= 0.0) {
            holder.rowSisaLimit.visibility = View.GONE
        } else {
            holder.rowSisaLimit.visibility = View.VISIBLE
            holder.tvSisaLimit.text = formatCurrency(sisaLimit, locale)
        }

        val tglTebusValue = transaksi.tanggal_tebus
        if (isLunas && !tglTebusValue.isNullOrEmpty()) {
            holder.tvTanggalTebus.text =
                context.getString(R.string.label_tgl_tebus, formatTanggal(tglTebusValue, locale))
            holder.tvTanggalTebus.visibility = View.VISIBLE
        } else {
            holder.tvTanggalTebus.visibility = View.GONE
        }

        holder.tvBiayaTitip.text = getFormattedBiayaTitip(
            kategori = transaksi.kategori,
            biayaTitip = biayaTitip,
            tenor = tenor,
            locale = locale
        )

        // The position is passed as the notification id argument.
        checkJatuhTempoNotifikasi(holder, transaksi, position)

        if (transaksi.verifikasi_perpanjang.equals(
                "Menunggu Konfirmasi",
                ignoreCase = true
            )
        ) {
            holder.tvVerifikasiPerpanjangan.text = context.getString(R.string.msg_confirm_perpanjangan)
            holder.tvVerifikasiPerpanjangan.visibility = View.VISIBLE
        } else {
            holder.tvVerifikasiPerpanjangan.visibility = View.GONE
        }

        // Perpanjangan hanya boleh diajukan bila belum ada pengajuan sebelumnya
        val boleh_perpanjang = transaksi.verifikasi_perpanjang.isNullOrEmpty()

        // Compares the raw status without trimming, unlike the normalized status used above. For
        // example, "Aktif" matches, but " aktif" with a leading space shows no buttons.
        if (transaksi.status.equals("aktif", ignoreCase = true)) {
            // Kontrol visibilitas tombol
            if (showBothButtons) {
                // Pelunasan selalu muncul, perpanjangan bila belum diajukan
                holder.btnAjukanPelunasan.visibility = View.VISIBLE
                // boleh_perpanjang is false once verifikasi_perpanjang has any value, so a pending
                // or finished extension request hides the extension button in both modes.
                holder.btnAjukanPerpanjangan.visibility = if (boleh_perpanjang) View.VISIBLE else View.GONE
            } else {
                // Hanya tombol sesuai mode yang muncul
                holder.btnAjukanPelunasan.visibility =
                    if (isPelunasanMode) View.VISIBLE else View.GONE
                holder.btnAjukanPerpanjangan.visibility =
                    if (!isPelunasanMode && boleh_perpanjang) View.VISIBLE else View.GONE
            }

            holder.btnAjukanPelunasan.setOnClickListener {
                onAjukanPelunasanClick?.invoke(transaksi)
            }
            holder.btnAjukanPerpanjangan.setOnClickListener {
                onAjukanPerpanjanganClick?.invoke(transaksi)
            }
        }
    }

    override fun getItemCount() = transaksiList.size

    /**
     * Drops decimals for both locales. For Indonesian it puts a space after the "Rp" symbol, so
     * 1500000 becomes roughly "Rp 1.500.000", while the US locale keeps its own symbol formatting.
     */
    private fun formatCurrency(value: Double, locale: Locale): String {
        val format = NumberFormat.getCurrencyInstance(locale)
        format.maximumFractionDigits = 0
        return if (locale == Locale("in", "ID")) {
            format.format(value).replace("Rp", "Rp ").trim()
        } else {
            format.format(value)
        }
    }

    /**
     * Null or empty input gives "-". A string that is not an ISO date, such as a value with a time
     * part, is returned unchanged by the catch, not dropped.
     */
    private fun formatTanggal(tanggal: String?, locale: Locale): String {
        return try {
            if (tanggal.isNullOrEmpty()) {
                return "-"
            }

            val date = LocalDate.parse(tanggal, DateTimeFormatter.ISO_DATE)
            // The Indonesian pattern gives day, full month name, year, and the English one gives
            // short month, day, year.
            val pattern = if (locale == Locale("in", "ID")) "dd MMMM yyyy" else "MMM dd, yyyy"
            val formatter = DateTimeFormatter.ofPattern(pattern, locale)
            date.format(formatter)
        } catch (e: Exception) {
            tanggal ?: "-"
        }
    }

    /**
     * The SBG number is put into the query string as-is, without URL encoding. The request runs
     * asynchronously on a new OkHttpClient, and the response is handled by DownloadSbgPdfCallback
     * with the same context and number.
     */
    fun downloadSbgPdf(context: Context, noSbg: String) {
        val url = "${ApiClient.BASE_URL}api_sbg_digital.php?no_sbg=$noSbg"

        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .addHeader("X-API-Key", "YOUR_API_KEY")
            .build()

        client.newCall(request).enqueue(DownloadSbgPdfCallback(context, noSbg))
    }

    /**
     * Entries are merged into the existing map, so a repeated no_sbg overwrites the earlier value.
     * A null body leaves the map unchanged but still triggers a full redraw.
     */
    fun loadSisaLimit(cif: String) {
        ApiClient.apiService.getSisaLimit(cif).enqueue(object : Callback<List<SisaLimitPerTransaksi>> {
            override fun onResponse(
                call: Call<List<SisaLimitPerTransaksi>>,
                response: Response<List<SisaLimitPerTransaksi>>
            ) {
                response.body()?.forEach {
                    sisaLimitMap[it.no_sbg] = it.sisa_limit
                }
                notifyDataSetChanged()
            }

            override fun onFailure(call: Call<List<SisaLimitPerTransaksi>>, t: Throwable) {
            }
        })
    }

    /**
     * Only "aktif", after trimming and lowercasing, is green; every other status, including null,
     * is red.
     */
    private fun getWarnaStatus(status: String?): Int {
        val normalized = status?.trim()?.lowercase(Locale.getDefault()) ?: ""
        return if (normalized == "aktif") {
            R.color.green_600
        } else {
            R.color.red_600
        }
    }

    /**
     * Returns the formatted fee followed by the category's percentage rate and the number of
     * 15-day periods. The rate is 0.0 for unknown or null categories.
     */
    private fun getFormattedBiayaTitip(
        kategori: String?,
        biayaTitip: Double,
        tenor: Int,
        locale: Locale
    ): String {
        val kategoriLower = kategori?.lowercase(Locale.ROOT)
        val persenTitip = when (kategoriLower) {
            "logam mulia" -> 1.2
            "elektronik" -> 1.5
            "perhiasan" -> 1.2
            "kendaraan" -> 1.5
            else -> 0.0
        }
        // Jumlah periode 15 hari, dibulatkan ke atas
        val tenorBaru = if (tenor == 0) 0 else (tenor + 14) / 15
        val formattedBiayaTitip = formatCurrency(biayaTitip, locale)
        return "$formattedBiayaTitip ($persenTitip% \u00d7 $tenorBaru)"
    }

    /**
     * Returns early when there is no due date. A malformed date is caught and only logged, so a
     * bad row never breaks binding.
     */
    private fun checkJatuhTempoNotifikasi(holder: ViewHolder, transaksi: Transaksi, notifId: Int) {
        val jatuhTempoStr = transaksi.jatuh_tempo ?: return

        try {
            val jatuhTempoDate = LocalDate.parse(jatuhTempoStr, DateTimeFormatter.ISO_DATE)
            val today = LocalDate.now()
            val selisihHari = ChronoUnit.DAYS.between(today, jatuhTempoDate).toInt()

            // The range covers due today up to three days ahead; overdue dates (negative) and
            // later dates post nothing.
            if (selisihHari in 0..3) {
                // Binding runs again on every scroll, so this per-SBG check, together with
                // markAsNotified right after showing, keeps one notification per SBG no matter how
                // often the row is bound.
                if (!NotificationTracker.hasNotified(
                        holder.itemView.context,
                        transaksi.no_sbg
                    )
                ) {
                    NotificationHelper.showJatuhTempo(
                        context = holder.itemView.context,
                        noSbg = transaksi.no_sbg,
                        namaBarang = transaksi.barang_jaminan,
                        tanggalTempo = Date.from(
                            jatuhTempoDate.atStartOfDay(TimeZone.getDefault().toZoneId())
                                .toInstant()
                        )
                    )
                    NotificationTracker.markAsNotified(
                        holder.itemView.context,
                        transaksi.no_sbg
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the label text and a colour resource. A missing or unparsable due date gives "-" in
     * grey.
     */
    private fun getKolektibilitas(transaksi: Transaksi, context: Context): Pair<String, Int> {
        val formatter = DateTimeFormatter.ISO_DATE
        val statusTrx = transaksi.status?.trim()?.lowercase(Locale.getDefault()) ?: ""
        val isLunas = statusTrx in listOf("nonaktif")
        val isDalamLelang = statusTrx == "proses lelang"

        return try {
            val jatuhTempo = transaksi.jatuh_tempo?.let { LocalDate.parse(it, formatter) }
                ?: return Pair("-", R.color.gray_700)

            // Sets the date lateness is measured against. A paid loan with a redemption date uses
            // that date. A loan at auction uses the due date plus umur_pinjaman days, so its label
            // no longer changes over time. Anything else uses today.
            val acuannya = if (isLunas && !transaksi.tanggal_tebus.isNullOrEmpty()) {
                // A paid row without a redemption date falls through to the last branch and is
                // measured against today.
                LocalDate.parse(transaksi.tanggal_tebus, formatter)
            } else if (isDalamLelang) {
                jatuhTempo.plusDays(transaksi.umur_pinjaman.toLong())
            } else {
                LocalDate.now()
            }

            // A positive value means the reference date is after the due date. For example, a due
            // date 10 days before the reference gives 10 and the yellow label; 15 or more gives
            // red.
            val hariTerlambat = ChronoUnit.DAYS.between(jatuhTempo, acuannya).toInt()

            when {
                // A loan is on time when the reference date is on or before the due date,
                // including settlements made early.
                hariTerlambat <= 0 -> Pair(context.getString(R.string.kol_lancar), R.color.green_600)
                hariTerlambat in 1..14 -> Pair(
                    context.getString(R.string.kol_lewat, hariTerlambat),
                    R.color.yellow_600
                )

                else -> Pair(context.getString(R.string.kol_macet), R.color.red_600)
            }
        } catch (e: Exception) {
            Pair("-", R.color.gray_700)
        }
    }
}
