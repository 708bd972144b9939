package com.example.GaberApp.models

/** One pawn loan (SBG) as the API sends it; the names are the JSON's. */
data class Transaksi(
    val no_sbg: String,
    val barang_jaminan: String,
    val kategori: String?,
    val taksiran: String,
    val pinjaman: String,
    val biaya_titip: Double?,
    val umur_pinjaman: Int,
    val status: String?,
    val tanggal_gadai: String?,
    val jatuh_tempo: String?,
    val tanggal_tebus: String?,
    val verifikasi_perpanjang: String?
)
